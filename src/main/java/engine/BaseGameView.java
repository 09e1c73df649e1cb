/*
 * Captures the GLGraphics once, in the constructor. GLGame keeps that same instance across
 * surfaces and only swaps the GL10 inside it, so the cached reference stays current.
 */
package engine;

import core.GameContext;

import framework.Screen;

import render.GLGraphics;

/**
 * Base of the game's screen: keeps the context it runs in and the GL graphics of its surface.
 */
public abstract class BaseGameView extends Screen {

    protected final GameContext context;
    protected final GLGraphics graphics;

    public BaseGameView(GameContext context) {
        this.context = context;
        this.graphics = context.getGLGraphics();
    }
}
