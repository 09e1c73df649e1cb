package com.jaltebex.freecell;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import host.StubGL10;

/**
 * The start: plays the host's part under Robolectric. It builds GameActivity through its
 * lifecycle, plays the GL thread (surface created, a phone-sized surface, a frame every 1/60 s
 * with the GL10 stand-in), idles the main looper in step, and prints the screen's mode as it
 * changes. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        GL10 gl = new StubGL10();
        activity.onSurfaceCreated(gl, null);
        activity.onSurfaceChanged(gl, 720, 1280);
        int mode = -1;
        int frame = 0;
        for (; frame < 60 * 30 && !activity.isFinishing(); frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofNanos(16_666_667L));
            activity.onDrawFrame(gl);
            if (activity.game.mode != mode) {
                mode = activity.game.mode;
                System.out.printf("%6.2f s  mode %d%n", frame / 60f, mode);
            }
        }
        FreecellGame model = activity.game.gameState;
        System.out.printf("%6.2f s  finishing=%b  deal %d, moves %d, cards on the foundations %d%n",
                frame / 60f, activity.isFinishing(), model.seed, model.moveCount,
                model.table.foundationCount(0) + model.table.foundationCount(1)
                        + model.table.foundationCount(2) + model.table.foundationCount(3));
    }
}
