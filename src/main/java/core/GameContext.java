/*
 * Lets screens and atlases reach the activity without depending on its class. GLGame meets
 * getResources and getAssets with Activity's own methods and adds only getGLGraphics.
 */
package core;

import android.content.res.AssetManager;
import android.content.res.Resources;

import render.GLGraphics;

/**
 * What a screen needs from the activity that runs it: its resources, its assets and the GL
 * graphics of its surface.
 */
public interface GameContext {

    Resources getResources();

    AssetManager getAssets();

    GLGraphics getGLGraphics();
}
