/*
 * Reaches the GL state through one static GLGraphics field. Every getter reads that field, so each
 * call made before GLGame.onCreate assigns it throws a NullPointerException.
 */
package com.jaltebex.freecell;

import javax.microedition.khronos.opengles.GL10;

import render.GLGraphics;

/**
 * The current GL10 and surface size, for code that has no GLGraphics at hand. GLGame sets graphics
 * when it creates its surface.
 */
public class GlHolder {

    public static GLGraphics graphics;

    public static GL10 getGl() {
        return graphics.getGL();
    }

    public static int getWidth() {
        return graphics.getWidth();
    }

    public static int getHeight() {
        return graphics.getHeight();
    }
}
