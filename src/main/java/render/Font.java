/*
 * Sets up the orthographic projection the game draws in. The 800 board units span the surface's
 * height in portrait or its width in landscape, and the other axis stretches with the aspect
 * ratio. load resets the model-view matrix, and loadPortrait or loadLandscape loads the
 * projection. project leaves GL in model-view mode, so later transforms go there.
 */
package render;

import javax.microedition.khronos.opengles.GL10;

/**
 * The camera: an orthographic projection of the 800-unit board onto the surface, centred on (0, 0)
 * with y growing downwards, as the touch handling maps touches.
 */
public class Font {

    private final GLGraphics graphics;

    public Font(GLGraphics graphics) {
        this.graphics = graphics;
    }

    /**
     * The projections set only the projection matrix; the model-view matrix stays the identity.
     */
    public void load() {
        GL10 gl = graphics.getGL();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    /**
     * The board's 800 units fill the surface height.
     */
    public void loadPortrait() {
        // The multiplication happens in float before the division, so nothing is cut off by
        // integer division. For example, a 1080 x 1920 surface gives halfWidth 225, so x spans
        // -225 to 225.
        float halfWidth = 400.0f * graphics.getWidth() / graphics.getHeight();
        // Passing 400 as bottom and -400 as top puts the smaller y at the top of the screen.
        project(-halfWidth, halfWidth, 400.0f, -400.0f);
    }

    /**
     * The board's 800 units fill the surface width.
     */
    public void loadLandscape() {
        // For example, a 1920 x 1080 surface gives halfHeight 225, so y spans -225 to 225 with x
        // fixed at ±400.
        float halfHeight = 400.0f * graphics.getHeight() / graphics.getWidth();
        project(-400.0f, 400.0f, halfHeight, -halfHeight);
    }

    private void project(float left, float right, float bottom, float top) {
        GL10 gl = graphics.getGL();
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(left, right, bottom, top, 1, -1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }
}
