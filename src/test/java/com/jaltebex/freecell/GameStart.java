/*
 * Boots the full game with Robolectric's default media info and runs frames until 30 simulated
 * seconds have passed or the activity finishes. Every frame goes through Host.frames, so looper
 * work and drawing stay in step. Each mode change is logged with its time, and at the end the
 * model's deal, move count and foundation total are printed.
 */
package com.jaltebex.freecell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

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
        activity.onSurfaceCreated(Host.GL, null);
        activity.onSurfaceChanged(Host.GL, Host.WIDTH, Host.HEIGHT);
        // -1 is not a mode, so the first frame always prints the starting mode.
        int mode = -1;
        int frame = 0;
        // 60 * 30 frames of 1/60 s is 30 s of simulated time; frame keeps its value after the
        // loop, so the last line gives the time reached.
        for (; frame < 60 * 30 && !activity.isFinishing(); frame++) {
            Host.frames(activity, 1 / 60f);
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
