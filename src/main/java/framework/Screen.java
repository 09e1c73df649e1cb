/*
 * GLGame calls these methods on its GL thread. dispose comes only after pause, and only when the
 * activity is finishing.
 */
package framework;

/**
 * One screen of the game. GLGame calls update and present once a frame with the seconds since the
 * last frame, and pause and resume when the activity and its GL surface go away and come back.
 */
public abstract class Screen {

    public abstract void update(float deltaTime);

    public abstract void present(float deltaTime);

    public abstract void pause();

    public abstract void resume();

    public abstract void dispose();
}
