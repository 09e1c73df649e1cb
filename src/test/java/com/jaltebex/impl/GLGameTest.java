/*
 * Checks GLGame through a minimal subclass whose start screen only records the deltas it is given.
 * Robolectric's clock moves only when the main looper is idled for a time, so the idles before
 * each onDrawFrame set that frame's delta exactly. The second test builds a TextureAtlas from an
 * asset with a StubGL10 subclass that records the pixel upload, and checks the texture ids given
 * out on load and on reload.
 */
package com.jaltebex.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import framework.Screen;

import graphics.TextureAtlas;

import host.StubGL10;

import java.nio.Buffer;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLGameTest {

    public static class TestGame extends GLGame {
        final RecordingScreen screen = new RecordingScreen();

        @Override
        public Screen getStartScreen() {
            return screen;
        }
    }

    /**
     * Keeps only the last delta passed to update and present; the other lifecycle calls do
     * nothing.
     */
    static class RecordingScreen extends Screen {
        float updated;
        float presented;

        @Override
        public void update(float deltaTime) {
            updated = deltaTime;
        }

        @Override
        public void present(float deltaTime) {
            presented = deltaTime;
        }

        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void dispose() {
        }
    }

    @Test
    public void aFrameHandsTheScreenTheSecondsSinceTheLastFrame() {
        TestGame game = Robolectric.buildActivity(TestGame.class).setup().get();
        StubGL10 gl = new StubGL10();
        game.onSurfaceCreated(gl, null);
        game.onSurfaceChanged(gl, 800, 480);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        game.onDrawFrame(gl);
        // 250 ms have passed since the surface was set up, so update and present both get 0.25 s.
        assertEquals(0.25f, game.screen.updated, 0.0001f);
        assertEquals(0.25f, game.screen.presented, 0.0001f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        game.onDrawFrame(gl);
        // The next delta counts only from the previous frame: 16 ms gives 0.016 s.
        assertEquals(0.016f, game.screen.updated, 0.0001f);
    }

    @Test
    public void anAtlasIsLoadedFromTheAssetsAndReloadedUnderANewName() {
        TestGame game = Robolectric.buildActivity(TestGame.class).setup().get();
        int[] uploaded = new int[3];
        // The anonymous StubGL10 keeps the width, height and byte count of the last glTexImage2D.
        game.onSurfaceCreated(new StubGL10() {
            @Override
            public void glTexImage2D(int target, int level, int internalformat, int width, int height,
                    int border, int format, int type, Buffer pixels) {
                uploaded[0] = width;
                uploaded[1] = height;
                uploaded[2] = pixels.remaining();
            }
        }, null);
        TextureAtlas atlas = new TextureAtlas(game, "textures/atlas.png");
        assertEquals(64, atlas.width);
        assertEquals(64, atlas.height);
        assertEquals(1, atlas.textureId);
        assertEquals(64, uploaded[0]);
        assertEquals(64, uploaded[1]);
        // 64 × 64 pixels at 4 bytes each is 16384 bytes, the whole image in one upload.
        assertEquals(64 * 64 * 4, uploaded[2]);
        atlas.reload();
        // reload uploads again under a new texture id: 2, after the first load's 1.
        assertEquals(2, atlas.textureId);
    }
}
