/*
 * Owns the GLSurfaceView and a single Screen, and drives that screen from the GL thread's renderer
 * callbacks while the activity's lifecycle pauses and resumes the view. The one GLGraphics made in
 * onCreate lasts for the whole activity: each new surface hands it the new GL10 and size, and
 * GlHolder and every GameContext user share that same instance. The screen is created from
 * getStartScreen on the first surface size and resumed on every size change after that.
 */
package com.jaltebex.impl;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;

import com.jaltebex.freecell.GlHolder;

import core.GameContext;

import framework.Screen;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import render.GLGraphics;

/**
 * An activity that shows a GL surface and renders one screen on it. The GL thread calls the
 * renderer methods: the screen is created once the surface has its size, and every frame it is
 * updated and presented with the seconds since the last frame.
 */
public abstract class GLGame extends Activity implements GLSurfaceView.Renderer, GameContext {

    protected GLSurfaceView glView;
    private GLGraphics glGraphics;
    private Screen screen;
    private long lastFrameTime;

    public abstract Screen getStartScreen();

    @Override
    public GLGraphics getGLGraphics() {
        return glGraphics;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glView = new GLSurfaceView(this);
        glView.setRenderer(this);
        setContentView(glView);
        glGraphics = new GLGraphics();
        // Publishing the same object to GlHolder lets code without a GameContext reach the GL10
        // that setGL later stores.
        GlHolder.graphics = glGraphics;
    }

    /**
     * A new surface has a new GL context; the subclass loads its textures after this call.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        glGraphics.setGL(gl);
    }

    /**
     * Follows onSurfaceCreated, so the textures are loaded when the screen is created or resumed.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        glGraphics.setSize(width, height);
        glGraphics.setup();
        if (screen == null) {
            // Because screen stays set afterwards, getStartScreen is called only once per
            // activity.
            screen = getStartScreen();
        }
        // resume runs on every size change, including the first, so a screen returning from a lost
        // surface gets its resume here.
        screen.resume();
        // Resetting the clock stops the time spent paused from arriving as one huge delta in the
        // next frame.
        lastFrameTime = SystemClock.elapsedRealtimeNanos();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long now = SystemClock.elapsedRealtimeNanos();
        // Nanoseconds become seconds; a 16,666,667 ns gap gives about 0.0167.
        float deltaTime = (now - lastFrameTime) / 1000000000.0f;
        lastFrameTime = now;
        // Each frame is updated before it is presented, and both calls get the same delta.
        screen.update(deltaTime);
        screen.present(deltaTime);
    }

    /**
     * glView.onPause returns once the GL thread has stopped drawing, so the screen is paused with
     * no frame running. The screen resumes in onSurfaceChanged when the surface is back.
     */
    @Override
    public void onPause() {
        glView.onPause();
        if (screen != null) {
            screen.pause();
            // The screen is disposed only when the activity is finishing; a merely paused activity
            // keeps its screen for the next surface.
            if (isFinishing()) {
                screen.dispose();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The GL thread restarts only after the activity itself has resumed; the screen's own
        // resume comes later, in onSurfaceChanged.
        glView.onResume();
    }
}
