/*
 * Tests GameBoardView through the activity the way a player uses it: taps and drags go through
 * Host to the screen's listener on the 800-unit board, time passes with Host.frames, and the tests
 * check the table, the mode, and the settings and statistics in saveData. Most tests deal seed
 * 765, whose columns are known: column 0 ends in a 10, column 2 in an ace, column 3 in a 10 and
 * column 6 in a jack. Ranks are zero-based, so 0 is an ace and 9 a ten. The helpers build drags,
 * bar taps and option-row taps from live slot and item positions. Some values live in static
 * fields shared across tests, so semiAutoComplete and noneFaceActive are zeroed before and after
 * each test.
 */
package com.jaltebex.freecell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.MotionEvent;

import java.nio.Buffer;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.audio.Assets;
import app.display.SaveData;
import app.table.Card;
import app.table.GameBoard;
import app.table.ParticleEmitter;

import audio.SoundEffect;

import host.StubGL10;

import render.TextRenderer;

/**
 * The game's jobs as the screen runs them: frames, and touches through the screen's listener on
 * the 800-unit board (Host). Each test starts behind the title, on the tutorial of a first run.
 */
@RunWith(RobolectricTestRunner.class)
public class GameBoardViewTest {

    private GameActivity activity;
    private GameBoardView game;

    /**
     * Zeroed before Host.start so the first frames run without semi-auto completion or hint marks.
     */
    @Before
    public void start() {
        GameActivity.semiAutoComplete = 0;
        GameActivity.noneFaceActive = 0;
        activity = Host.start();
        game = activity.game;
    }

    @After
    public void restore() {
        GameActivity.semiAutoComplete = 0;
        GameActivity.noneFaceActive = 0;
    }

    /** Deals the given deal on the solo table (as a pending deal, the way restart deals it). */
    private GameBoard deal(int seed) {
        // Mode 1 first, then the seed is set as the pending deal that newRandomGame(0, false)
        // deals. Three seconds of frames let the deal settle so card positions are final.
        game.setMode(1);
        game.gameState.nextDeal = seed;
        game.newRandomGame(0, false);
        Host.frames(activity, 3);
        return game.gameState.table;
    }

    private static Card bottom(GameBoard table, int column) {
        // The bottom card sits at index columnSize - 1. An empty column would index -1 and throw.
        return table.tableau[column][table.columnSize(column) - 1];
    }

    /** Press on (x0, y0), drag in steps to (x1, y1), release there. */
    private void drag(float x0, float y0, float x1, float y1) {
        Host.touch(activity, MotionEvent.ACTION_DOWN, x0, y0);
        // Four equal steps: from x0 = 0 to x1 = 100 the moves go to 25, 50, 75 and 100, so the
        // last move ends where the release happens.
        for (int i = 1; i <= 4; i++) {
            Host.touch(activity, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
        }
        Host.touch(activity, MotionEvent.ACTION_UP, x1, y1);
        // Half a second of frames lets the dropped card finish moving.
        Host.frames(activity, 0.5f);
    }

    /** Drags the bottom card of a column onto a pile's slot. */
    private void dragToSlot(int column, int slot) {
        // posX and posY are where the card is drawn now, so the press lands on it.
        Card card = bottom(game.gameState.table, column);
        ParticleEmitter target = game.gameState.table.slots[slot];
        drag(card.posX, card.posY, target.x, target.y);
    }

    /** Taps an item of the button bar; the menu's items 5 to 7 sit 30 scaled units higher in landscape. */
    private void tapItem(int i) {
        ParticleEmitter item = game.gameState.menuBar.items[i];
        // Example: item 6 in landscape is tapped at item.y - 30 * screenScale. Portrait taps, and
        // items 0 to 4 in any orientation, use item.y unchanged.
        Host.tap(activity, item.x, item.y + (i > 4 && !game.isPortrait ? -30 * GameBoardView.screenScale : 0));
        Host.frames(activity, 0.1f);
    }

    @Test
    public void firstRunHandsTheTitleToTheTutorialAndALaterRunToADeal() {
        // A first run has no games counted and shows tutorial page 0 in mode 8.
        assertEquals(8, game.mode);
        assertEquals(0, GameActivity.saveData.getTotalGames());
        assertEquals(0, game.tutorialPage);
        // with a game counted and none saved, the title deals a random game
        GameActivity.saveData.statistics[0].wins = 1;
        // The title waits: after 5 s of frames it is still mode 0, and one more second deals a
        // game (mode 1) with all 52 cards in the columns.
        game.setMode(0);
        Host.frames(activity, 5);
        assertEquals(0, game.mode);
        Host.frames(activity, 1);
        assertEquals(1, game.mode);
        assertEquals(0, game.gameState.moveLogIndex);
        assertEquals(52, cardsOnTable(game.gameState.table));
    }

    @Test
    public void tutorialStepsOnTheRightAndBackOnTheLeftThenDeals() {
        // The board is centred on 0, so x = 200 is the right half (next page) and x = -200 is the
        // left half (previous page).
        Host.tap(activity, 200, 0);
        Host.tap(activity, 200, 0);
        assertEquals(2, game.tutorialPage);
        Host.tap(activity, -200, 0);
        assertEquals(1, game.tutorialPage);
        for (int page = 2; page <= 5; page++) {
            Host.tap(activity, 200, 0);
            assertEquals(8, game.mode);
            assertEquals(page, game.tutorialPage);
            if (page == 2 || page == 3) {
                // the pages that show runs lay them out face up
                assertTrue(game.gameState.table.tableau[0][0].faceUp);
                assertTrue(game.gameState.table.tableau[1][0].faceUp);
            }
        }
        // A tap past page 5 leaves the tutorial and deals a game with an empty move log.
        Host.tap(activity, 200, 0);
        assertEquals(1, game.mode);
        assertEquals(0, game.gameState.moveLogIndex);
        Host.frames(activity, 3);
        assertEquals(52, cardsOnTable(game.gameState.table));
        // "how to play" in the options starts it again from its first page
        tapItem(0);
        tapRow(2);
        assertEquals(8, game.mode);
        assertEquals(0, game.tutorialPage);
    }

    /**
     * Counts only the columns, so 52 means no card is in a free cell or on a foundation.
     */
    private static int cardsOnTable(GameBoard table) {
        int n = 0;
        for (int c = 0; c < 8; c++) {
            n += table.columnSize(c);
        }
        return n;
    }

    @Test
    public void aCardDraggedOntoAValidColumnMovesThereAndAWrongDropReturnsIt() {
        GameBoard table = deal(765);
        // column 0 ends in a 10 of suit 1, column 7 in a king: no place for it
        Card card = bottom(table, 0);
        assertEquals(9, card.rank);
        // Dragging over column 7 lifts the 10 into heldCards, so column 0 already shows 6 cards
        // before the release.
        Host.touch(activity, MotionEvent.ACTION_DOWN, card.posX, card.posY);
        Host.touch(activity, MotionEvent.ACTION_MOVE, table.slots[7].x, table.slots[7].y);
        assertEquals(6, table.columnSize(0));
        assertEquals(9, table.heldCards[0].rank);
        // Dropped on column 7's king, the 10 goes back: column 0 has 7 cards again and no move is
        // counted.
        Host.touch(activity, MotionEvent.ACTION_UP, table.slots[7].x, table.slots[7].y);
        Host.frames(activity, 0.5f);
        assertEquals(7, table.columnSize(0));
        assertEquals(9, bottom(table, 0).rank);
        assertEquals(0, game.gameState.moveCount);
        // column 3's 10 of suit 2 goes onto column 6's jack of suit 1
        assertEquals(9, bottom(table, 3).rank);
        assertEquals(10, bottom(table, 6).rank);
        // A valid drop counts one move and adds one move-log entry.
        dragToSlot(3, 6);
        assertEquals(6, table.columnSize(3));
        assertEquals(7, table.columnSize(6));
        assertEquals(9, bottom(table, 6).rank);
        assertEquals(2, bottom(table, 6).suit);
        assertEquals(1, game.gameState.moveCount);
        assertEquals(1, game.gameState.moveLogIndex);
        // a press that trembles by 2 units is still a tap: column 2's ace goes to a foundation
        float x = bottom(table, 2).posX;
        float y = bottom(table, 2).posY;
        // A 2-unit move between press and release is still treated as a tap, which sends column
        // 2's ace to a foundation.
        Host.touch(activity, MotionEvent.ACTION_DOWN, x, y);
        Host.touch(activity, MotionEvent.ACTION_MOVE, x + 2, y);
        Host.touch(activity, MotionEvent.ACTION_UP, x + 2, y);
        Host.frames(activity, 0.5f);
        assertEquals(6, table.columnSize(2));
    }

    @Test
    public void afterAMoveCardsGoToTheFoundationsOnlyWithSemiAutoComplete() {
        GameBoard table = deal(765);
        // deal 765 has an ace at the bottom of column 2
        assertEquals(0, bottom(table, 2).rank);
        // Column 0's bottom card goes to free cell slot 8. With semiAutoComplete 0 the ace stays
        // in column 2.
        dragToSlot(0, 8);
        Host.frames(activity, 1);
        assertEquals(7, table.columnSize(2));
        // With semiAutoComplete set, the next move (column 3 to free cell 9) is followed by the
        // ace going to a foundation.
        GameActivity.semiAutoComplete = 2;
        dragToSlot(3, 9);
        Host.frames(activity, 1);
        assertEquals(6, table.columnSize(2));
        int onFoundations = 0;
        for (int f = 0; f < 4; f++) {
            onFoundations += table.foundationCount(f);
        }
        assertTrue(onFoundations >= 1);
    }

    @Test
    public void undoTakesTheLastMoveBack() {
        GameBoard table = deal(765);
        int rank = bottom(table, 0).rank;
        dragToSlot(0, 8);
        assertEquals(1, game.gameState.moveLogIndex);
        // Item 4 is undo. It returns the card to column 0, counts one undo, and leaves free cell 0
        // empty, which the suit -1 shows.
        tapItem(4);
        Host.frames(activity, 1);
        assertEquals(0, game.gameState.moveLogIndex);
        assertEquals(1, game.gameState.undoCount);
        assertEquals(7, table.columnSize(0));
        assertEquals(rank, bottom(table, 0).rank);
        assertEquals(-1, table.freeCells[0].suit);
        // the bar's labels stand on the items that do what they say
        Map<String, ParticleEmitter> labels = new HashMap<>();
        // The renderer is replaced so each bar label drawn 23 units above an item's centre is
        // recorded against that item. This lets the test check which label stands on which item.
        game.textRenderer = new TextRenderer(activity, game.spriteBatch, 1) {
            @Override
            public void drawText(float x, float y, String text, int align, int size) {
                for (ParticleEmitter item : game.gameState.menuBar.items) {
                    if (item.x == x && item.y + 23 == y) {
                        labels.put(text, item);
                    }
                }
            }
        };
        activity.onDrawFrame(Host.GL);
        ParticleEmitter[] items = game.gameState.menuBar.items;
        assertEquals(items[4], labels.get(activity.getString(R.string.undo)));
        assertEquals(items[2], labels.get(activity.getString(R.string.newgame)));
        assertEquals(items[0], labels.get(activity.getString(R.string.settings)));
    }

    @Test
    public void hintMarksAreDrawnOnlyWithNoneFaceActive() {
        GameBoard table = deal(765);
        CountingGL gl = new CountingGL();
        // Drawing goes through the counting GL, so gl.sprites is the number of sprites in one
        // frame. Host.GL is put back at the end.
        GlHolder.graphics.setGL(gl);
        activity.onDrawFrame(gl);
        int plain = gl.sprites;
        GameActivity.noneFaceActive = 1;
        gl.sprites = 0;
        activity.onDrawFrame(gl);
        // an outline on every face-up card that cannot move, a dot on every one that needs space
        int marks = 0;
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < table.columnSize(c); r++) {
                Card card = table.tableau[c][r];
                marks += (card.movable ? 0 : 1) + (card.needsSpace ? 1 : 0);
            }
        }
        assertTrue(marks > 0);
        assertEquals(plain + marks, gl.sprites);
        // a tapped foundation is marked, and so is the card that goes on it next (an ace)
        GameActivity.noneFaceActive = 0;
        // Tapping foundation slot 12 adds two sprites: a mark on the foundation and one on the ace
        // that goes there next.
        Host.tap(activity, table.slots[12].x, table.slots[12].y);
        gl.sprites = 0;
        activity.onDrawFrame(gl);
        assertEquals(plain + 2, gl.sprites);
        GlHolder.graphics.setGL(Host.GL);
    }

    /** Counts the sprites drawn (six indices each). */
    private static final class CountingGL extends StubGL10 {
        int sprites;

        @Override
        public void glDrawElements(int mode, int count, int type, Buffer indices) {
            // Each sprite is a quad of two triangles, six indices, so a count of 12 is two
            // sprites.
            sprites += count / 6;
        }
    }

    @Test
    public void newGameFromTheMenuAsksFirstAndCountsTheAbandonedGameAsALoss() {
        deal(765);
        // One move is made so the game has been played before it is abandoned.
        dragToSlot(0, 8);
        // Item 2 opens the side menu, item 5 asks to confirm a new game, and the confirm counts
        // the abandoned game as a loss.
        tapItem(2);
        assertTrue(game.sideMenuOpen);
        tapItem(5);
        assertTrue(game.newGameConfirmOpen);
        Host.tapSlot(activity, game.buttonGroup.newGameConfirm);
        Host.frames(activity, 0.1f);
        assertFalse(game.newGameConfirmOpen);
        assertEquals(1, GameActivity.saveData.statistics[0].losses);
        // the statistics screen shows the loss at once
        assertEquals("1", GameActivity.saveData.statistics[0].labels[2]);
        assertNotEquals(765, game.gameState.seed);
        assertEquals(0, game.gameState.moveCount);
        assertEquals(1, game.mode);
    }

    @Test
    public void restartFromTheMenuDealsTheSameCardsAgain() {
        GameBoard table = deal(765);
        int rank = bottom(table, 0).rank;
        dragToSlot(0, 8);
        // Item 7 in the side menu asks to confirm a restart. The confirm deals seed 765 again with
        // the move undone and the free cell empty.
        tapItem(2);
        tapItem(7);
        assertTrue(game.restartConfirmOpen);
        Host.tapSlot(activity, game.buttonGroup.restartConfirm);
        Host.frames(activity, 3);
        assertFalse(game.restartConfirmOpen);
        assertEquals(765, game.gameState.seed);
        assertEquals(0, game.gameState.moveCount);
        assertEquals(7, table.columnSize(0));
        assertEquals(rank, bottom(table, 0).rank);
        assertEquals(-1, table.freeCells[0].suit);
    }

    @Test
    public void orderedColumnsOfferTheCompletionWhoseButtonWinsAndShowsTheResult() throws Exception {
        GameBoard table = deal(765);
        // ace to queen of every suit on the foundations, the four kings in columns 0 to 3
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 39; r++) {
                table.tableau[c][r].reset(0, 0);
            }
        }
        for (int f = 0; f < 4; f++) {
            for (int r = 0; r < 13; r++) {
                // For suit f, ranks 0 to 11 (ace to queen) go on foundations[f] at slot 12+f, and
                // rank 12, the king, goes to the top of column f at slot f.
                Card card = r < 12 ? table.foundations[f][r] : table.tableau[f][0];
                card.reset(table.slots[r < 12 ? 12 + f : f].x, table.slots[r < 12 ? 12 + f : f].y);
                card.suit = f;
                card.rank = r;
                card.faceUp = true;
                card.inPile = true;
            }
        }
        // The flags are recomputed because the cards were placed by hand rather than moved.
        game.gameState.markMovableRuns();
        Host.frames(activity, 1);
        // Moving column 3's king to the empty column 4 leaves ordered columns, which sets
        // autoFinishing while the game stays in mode 1.
        dragToSlot(3, 4);
        assertEquals(1, table.columnSize(4));
        assertTrue(game.gameState.autoFinishing);
        assertEquals(1, game.mode);
        game.gameState.moveLogIndex = 10; // stars are earned from the tenth move on
        // Item 9 is the completion button. It puts all 52 cards on the foundations, counts a win,
        // opens the result (mode 3) and sets moveLogIndex to -1.
        tapItem(9);
        Host.frames(activity, 1);
        for (int f = 0; f < 4; f++) {
            assertEquals(13, table.foundationCount(f));
        }
        assertEquals(3, game.mode);
        assertEquals(1, GameActivity.saveData.statistics[0].wins);
        assertEquals(-1, game.gameState.moveLogIndex);
        // the earned stars light up: a player under level 10 earns all three
        Host.frames(activity, 3);
        // After 3 s the third star's alpha has reached 1, and the result buttons are shown.
        java.lang.reflect.Field stars = GameBoardView.class.getDeclaredField("starAlphas");
        stars.setAccessible(true);
        assertEquals(1f, ((float[]) stars.get(game))[2], 0f);
        java.lang.reflect.Field panel = GameBoardView.class.getDeclaredField("resultButtonsShown");
        panel.setAccessible(true);
        assertTrue(panel.getBoolean(game));
        // the result screen's next button deals a new game
        Host.tapSlot(activity, game.buttonGroup.resultSecondButton);
        Host.frames(activity, 3);
        assertEquals(1, game.mode);
        assertEquals(0, game.gameState.moveLogIndex);
        assertEquals(52, cardsOnTable(table));
        // the next win runs the result's timeline from its start: no panel at first
        game.gameState.moveLogIndex = 10;
        // finishGame starts the result's timeline again, so the panel is hidden at first.
        game.finishGame(0);
        assertFalse(panel.getBoolean(game));
        // from level 10 a slow game earns one star, or three during a foundation streak
        GameActivity.saveData.playerLevel = GameActivity.userOffset + 10;
        game.gameState.moveLogIndex = 40;
        game.gameState.playerBoard.elapsedTime = 1000;
        game.gameState.playerBoard.score = 0;
        game.gameState.chainCount = 0;
        assertEquals(1, game.computeStars());
        game.gameState.chainCount = 1;
        assertEquals(3, game.computeStars());
    }

    @Test
    public void statisticsOpenFromTheMenuAndResetAfterTheConfirm() {
        deal(765);
        GameActivity.saveData.statistics[0].wins = 4;
        GameActivity.saveData.statistics[0].losses = 2;
        GameActivity.saveData.statistics[0].totalScore = 300;
        GameActivity.saveData.statistics[0].totalUndos = 7;
        // Item 2 opens the side menu and item 6 the statistics, mode 7. Item 3 there asks to
        // confirm the reset.
        tapItem(2);
        tapItem(6);
        assertEquals(7, game.mode);
        tapItem(3);
        assertTrue(game.resetConfirmOpen);
        Host.tapSlot(activity, game.buttonGroup.confirmButton);
        Host.frames(activity, 0.1f);
        assertFalse(game.resetConfirmOpen);
        assertEquals(0, GameActivity.saveData.statistics[0].wins);
        assertEquals(0, GameActivity.saveData.statistics[0].losses);
        assertEquals(0, GameActivity.saveData.statistics[0].totalScore);
        assertEquals(0, GameActivity.saveData.statistics[0].totalUndos);
        // The confirm zeroes wins, losses, total score and undos, and asks for a sync.
        assertTrue(game.syncRequested);
    }

    @Test
    public void optionRowsChangeTheSettingsAndTheLoopSavesThem() throws Exception {
        deal(765);
        tapItem(0);
        assertEquals(6, game.mode);
        boolean sound = GameActivity.saveData.effectSound;
        // Row 14 toggles the sound effects.
        tapRow(14);
        assertEquals(!sound, GameActivity.saveData.effectSound);
        // left hand puts the free cells on the other side
        float cellX = game.gameState.table.slots[8].x;
        // Row 7 switches to left hand, which mirrors the free cells: slot 8's x changes sign.
        tapRow(7);
        assertFalse(GameActivity.saveData.rightHand);
        assertEquals(-cellX, game.gameState.table.slots[8].x, 0.01f);
        // landscape: its row is marked, the game mode's row stays marked
        tapRow(4);
        assertEquals(1, GameActivity.saveData.screenMode);
        assertTrue(game.optionsMenu.items[4].checked);
        assertFalse(game.optionsMenu.items[3].checked);
        assertTrue(game.optionsMenu.items[1].checked);
        // the game loop saves what changed and turns the screen
        assertTrue(game.syncRequested);
        // One loop pass writes the changes to the preferences under saveKey and requests the
        // sensor-landscape orientation. A fresh SaveData read back from the preferences shows
        // them.
        Host.loop(activity);
        SaveData saved = new SaveData(activity.getPreferences(Context.MODE_PRIVATE), activity.saveKey);
        assertEquals(!sound, saved.effectSound);
        assertFalse(saved.rightHand);
        assertEquals(1, saved.screenMode);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // turning the sound effects back on clicks
        int[] clicks = new int[1];
        // The click sound is replaced so the test can count plays. Turning the effects back on
        // plays exactly one click.
        Assets.clickSound = new SoundEffect(new SoundPool.Builder().build(), activity.getAssets(), "sounds/silence.wav") {
            @Override
            public void play(float volume) {
                clicks[0]++;
            }
        };
        tapRow(14);
        assertTrue(GameActivity.saveData.effectSound);
        assertEquals(1, clicks[0]);
        // card backs: the dial, then its third option; a tap outside closes it
        tapRow(10);
        assertTrue(game.stylePanelOpen);
        // Row 10 opens the card-back dial. A tap at (80, -30 * screenScale) picks the third back
        // (index 2), and a tap at (380, 600), outside the dial, closes it.
        Host.tap(activity, 80, -30 * GameBoardView.screenScale);
        assertEquals(2, GameActivity.saveData.styleCardBack);
        Host.tap(activity, 380, 600);
        assertFalse(game.stylePanelOpen);
        // backgrounds: a 2 x 2 dial; its lower left is the third
        tapRow(12);
        // Row 12 opens a 2 x 2 background dial. Its lower left cell, at (-60, 60 - 30 *
        // screenScale), is the third background.
        Host.tap(activity, -60, 60 - 30 * GameBoardView.screenScale);
        assertEquals(2, GameActivity.saveData.styleBackground);
        // the music, paused with the activity, follows its setting again when the screen resumes
        java.lang.reflect.Field field = audio.MusicPlayer.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(Assets.music);
        assertTrue(GameActivity.saveData.music);
        activity.onPause();
        assertFalse(player.isPlaying());
        activity.onResume();
        activity.onSurfaceChanged(Host.GL, Host.WIDTH, Host.HEIGHT);
        assertTrue(player.isPlaying());
    }

    /** Taps a row of the options list. */
    private void tapRow(int row) {
        // A row's place on screen is its list y minus the scroll plus the list's top. Rows more
        // than 250 units from the centre are dragged into view first.
        float y = game.optionsMenu.items[row].y - game.optionsMenu.scrollY + game.optionsMenu.listTopY;
        if (Math.abs(y) > 250) {
            // outside the visible band: the list is dragged first, as a finger would
            Host.touch(activity, MotionEvent.ACTION_DOWN, 0, 0);
            // Dragging by -y from the centre moves the row to about y = 0. Its position is then
            // recomputed after the scroll.
            Host.touch(activity, MotionEvent.ACTION_MOVE, 0, -y);
            Host.touch(activity, MotionEvent.ACTION_UP, 0, -y);
            Host.frames(activity, 0.1f);
            y = game.optionsMenu.items[row].y - game.optionsMenu.scrollY + game.optionsMenu.listTopY;
        }
        // The tap lands 50 units left of the row's x, inside the row.
        Host.tap(activity, game.optionsMenu.items[row].x - 50, y);
        Host.frames(activity, 0.1f);
    }
}
