/*
 * Builds a real GameActivity under Robolectric with a stub GL, takes the private FreecellGame out
 * of the view, and records results in slot 0 to check the formatted statistics rows. Wins are
 * faked by writing the score, time and move count into the model before the result is recorded.
 */
package app.table;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.khronos.opengles.GL10;

import android.content.res.Resources;

import com.jaltebex.freecell.FreecellGame;
import com.jaltebex.freecell.GameActivity;
import com.jaltebex.freecell.GameBoardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import host.StubGL10;

/**
 * The statistics rows as the screen shows them (GameStats.formatLabels) after results recorded
 * through GameBoardView.recordResult(slot, 0 win / 1 loss / 2 draw). The game loop is never run.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStatsTest {

    private GameActivity activity;
    private GameBoardView view;
    private FreecellGame board;

    private void start() throws Exception {
        // Gives every media source an empty MediaInfo, which Robolectric's MediaPlayer shadow
        // expects before the activity's players are set up.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        GL10 gl = new StubGL10();
        activity.onSurfaceCreated(gl, null);
        // The surface callbacks are called by hand before the view is read.
        activity.onSurfaceChanged(gl, 720, 1280);
        view = activity.game;
        // gameState is private, so reflection reads it.
        Field f = GameBoardView.class.getDeclaredField("gameState");
        f.setAccessible(true);
        board = (FreecellGame) f.get(view);
        GameActivity.saveData.statistics[0] = new GameStats();
        GameActivity.saveData.statistics[1] = new GameStats();
    }

    private void win(int score, float seconds, int moves) {
        board.playerBoard.score = score;
        board.playerBoard.elapsedTime = seconds;
        board.moveCount = moves;
        board.undoCount = 1;
        view.recordResult(0, 0);
    }

    private String[] rows(Resources res) {
        GameStats s = GameActivity.saveData.statistics[0];
        s.formatLabels(res);
        // The copy keeps a snapshot, so later formatLabels calls cannot change rows already taken.
        return s.labels.clone();
    }

    @Test
    public void rowsAfterWinsALossAndADraw() throws Exception {
        start();
        Resources res = activity.getResources();

        view.recordResult(0, 2);
        // A draw alone gives 0.0%. Later rows show that draws do not count toward the rate, since
        // two wins and a draw read 100.0%.
        assertEquals("0.0%", rows(res)[0]);
        assertEquals("1", GameActivity.saveData.statistics[0].drawsLabel);

        win(120, 95.5f, 80);
        win(90, 65f, 100);
        // The rows are: win rate, wins, losses, current streak, best streak, best score, average
        // score (120 + 90) / 2 = 105, average time (95.5 + 65) / 2 = 80.25 s shown as 1:20, best
        // time 65 s shown as 1:05, fewest moves 80, and average moves 90.
        assertArrayEquals(new String[] {"100.0%", "2", "0", "2 wins", "2 wins", "120", "105",
                "1:20", "1:05", "80", "90"}, rows(res));

        view.recordResult(0, 1);
        view.recordResult(0, 1);
        String[] afterLosses = rows(res);
        assertEquals("50.0%", afterLosses[0]);
        assertEquals("2", afterLosses[2]);
        assertEquals("2 losses", afterLosses[3]);
        assertEquals("2 wins", afterLosses[4]);

        win(150, 120f, 90);
        String[] afterThirdWin = rows(res);
        // After two losses and a win, the streak restarts at 1, while the best time of 1:05 and
        // the fewest moves of 80 are kept despite the slower, longer third win.
        assertEquals("1 wins", afterThirdWin[3]);
        assertEquals("150", afterThirdWin[5]);
        assertEquals("1:05", afterThirdWin[8]);
        assertEquals("80", afterThirdWin[9]);
        view.recordResult(0, 2);
        String[] afterDraw = rows(res);
        assertEquals("0 wins", afterDraw[3]);
        assertEquals("2", GameActivity.saveData.statistics[0].drawsLabel);
        // The draw resets the streak to 0 but leaves the rate at 3 of 5, which is 60.0%.
        assertEquals("60.0%", afterDraw[0]);
        assertEquals(0, GameActivity.saveData.statistics[1].wins + GameActivity.saveData.statistics[1].draws);
    }
}
