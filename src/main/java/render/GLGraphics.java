/*
 * Holds the surface's GL10 and its size in pixels for the other render classes; setup() reads
 * both, so setGL and setSize must run first, as gl is null and the size zero until they do.
 */
package render;

import javax.microedition.khronos.opengles.GL10;

/**
 * The GL10 of the surface and the surface size in pixels. GLGame sets both from the renderer
 * callbacks.
 */
public class GLGraphics {

    private GL10 gl;
    private int width;
    private int height;

    public GL10 getGL() {
        return gl;
    }

    public void setGL(GL10 gl) {
        this.gl = gl;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The viewport covers the whole surface.
     */
    public void setup() {
        gl.glViewport(0, 0, width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
