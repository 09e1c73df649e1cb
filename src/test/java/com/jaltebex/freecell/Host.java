/*
 * Tests drive time themselves: the main looper moves only through idleFor, one 16.67 ms step
 * before each drawn frame, so posted work and frames interleave as they would at 60 fps. start
 * removes the game loop's posted callback right after setup, and loop runs one tick by hand and
 * then removes it again. touch turns board units into pixels for the 720×1280 surface, builds a
 * MotionEvent and feeds it to the view's listener.
 */
package com.jaltebex.freecell;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import host.StubGL10;

/**
 * The host's part for the tests: builds GameActivity, plays the GL thread with the GL10 stand-in
 * and passes touches to the screen's listener. The game loop (and its package check) is not run:
 * the tests drive the game behind it.
 */
final class Host {
    static final int WIDTH = 720;
    static final int HEIGHT = 1280;
    static final GL10 GL = new StubGL10();

    private Host() {
    }

    /** Started, with the loop stopped, and run until the title screen has handed over. */
    static GameActivity start() {
        // an hour of music: the shadow's looping restarts of a short track pile up on the looper
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The game loop is posted during setup; without this removal, every idle in frames or idle
        // would also run loop ticks and reach the package check.
        activity.handler.removeCallbacks(activity.gameLoop);
        activity.onSurfaceCreated(GL, null);
        activity.onSurfaceChanged(GL, WIDTH, HEIGHT);
        // The wait is at most 600 frames, 10 s. A start that leaves mode 0 sooner returns at once,
        // and one still in mode 0 after 10 s is returned as it is.
        for (int i = 0; i < 60 * 10 && activity.game.mode == 0; i++) {
            frames(activity, 1 / 60f);
        }
        return activity;
    }

    /** One tick of the game loop, where its package check is not reached; the loop stays stopped. */
    static void loop(GameActivity activity) {
        // elapsedTime counts seconds since the last mode change; past 3 s the tick would reach the
        // package check, so the test fails here instead.
        assertTrue("the package check would be reached", activity.game.elapsedTime <= 3);
        activity.runGameLoop();
        // The tick may post the next one, and removing it keeps later idles from running it.
        activity.handler.removeCallbacks(activity.gameLoop);
    }

    /** The main looper's posted work for that long, without frames. */
    static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Frames of 1/60 s, the main looper idled in step. */
    static void frames(GameActivity activity, float seconds) {
        // The frame count is rounded, with a floor of one: 1/60 s gives 1 frame, 1.1 s gives 66,
        // and 0 still draws one.
        for (int i = 0; i < Math.max(1, Math.round(seconds * 60)); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofNanos(16_666_667L));
            activity.onDrawFrame(GL);
        }
    }

    /** A touch at (x, y) on the 800-unit board, then a frame. */
    static void touch(GameActivity activity, int action, float x, float y) {
        GameBoardView view = activity.game;
        float px;
        float py;
        if (view.isPortrait) {
            // In portrait, 800 board units span the 1280 px height, 1.6 px each, and the half
            // width is 720*400/1280 = 225 units. So (200, 0) becomes (680, 640), and (0, 0)
            // becomes the centre (360, 640).
            px = (x + WIDTH * 400f / HEIGHT) * HEIGHT / 800f;
            py = (y + 400f) * HEIGHT / 800f;
        } else {
            px = (x + 400f) * WIDTH / 800f;
            // In landscape, 800 units span the width, and the board's half height is
            // HEIGHT*400/WIDTH units.
            py = (y + HEIGHT * 400f / WIDTH) * WIDTH / 800f;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, px, py, 0);
        view.onTouch(null, event);
        // The event goes back to MotionEvent's pool once the listener returns, so it must not be
        // kept past onTouch.
        event.recycle();
        frames(activity, 1 / 60f);
    }

    /**
     * A down and then an up at one point, each followed by its own frame.
     */
    static void tap(GameActivity activity, float x, float y) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
    }

    /** Taps the centre of a touch slot of the screen's button group. */
    static void tapSlot(GameActivity activity, int slot) {
        // The slot's centre is in board units, which touch converts to pixels.
        app.display.CardSlot s = activity.game.buttonGroup.touchInput.slots[slot];
        tap(activity, s.centerX, s.centerY);
    }
}
