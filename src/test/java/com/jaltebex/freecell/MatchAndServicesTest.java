/*
 * Each test starts from Host.start with static state reset and reaches the table through the
 * first-run tutorial. It then drives the loop ticks, frames and looper idles that its feature
 * needs, and asserts on the view's flags, the save data and the recorded analytics events. The
 * game loop is never left running, so a loop branch runs only when a test calls Host.loop or an
 * activity method directly. Tests that restart the game call onStop and then Host.start again, and
 * rely on the save data reaching the new activity.
 */
package com.jaltebex.freecell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.audio.Assets;
import app.display.GameFlags;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

/**
 * The versus match, saving a game in progress, ads, consent, review, links and analytics, through
 * GameActivity and GameBoardView as the program joins them. The game loop (and its package check)
 * is stopped; its branches are called while the check is not reached (a mode changed less than
 * 3 s before), or called directly where the program's timing passes that point.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchAndServicesTest {

    private GameActivity activity;
    private GameBoardView game;

    @Before
    public void start() {
        // Sign-in, the online-match flag and the ad flag are static and outlive an activity, so
        // each test clears them before its start and again after it.
        FirebaseAuth.getInstance().signOut();
        GameFlags.onlineMatch = false;
        GameActivity.adShowing = false;
        activity = Host.start();
        game = activity.game;
        // The analytics object is a static shared by all activities. With its lists cleared here,
        // index 0 is the first event of this test.
        analytics().eventNames.clear();
        analytics().eventParams.clear();
    }

    @After
    public void restore() {
        FirebaseAuth.getInstance().signOut();
        // The profile's loaded flag is static too; clearing it keeps the next test from seeing
        // this test's profile as loaded.
        Assets.profile.loaded = false;
        GameFlags.onlineMatch = false;
        GameActivity.adShowing = false;
    }

    private static FirebaseAnalytics analytics() {
        return GameActivity.analytics;
    }

    // the six pages of a first run's tutorial (taps on the right half), then the deal
    private void toTable() {
        // Mode 8 is the tutorial that a first run shows. tap(200, 0) lands right of centre and
        // turns a page, and after six pages comes the deal (mode 1), with no moves yet.
        assertEquals(8, game.mode);
        for (int page = 0; page < 6; page++) {
            Host.tap(activity, 200, 0);
        }
        assertEquals(1, game.mode);
        assertEquals(0, game.gameState.moveLogIndex);
    }

    @Test
    public void versusMatchAgainstTheAiIsDealtPlayedAndSettled() throws Exception {
        toTable();
        // nanoTime gives each run its own user id.
        FirebaseAuth.signInForTest("t5-" + System.nanoTime(), "Tester");
        GameActivity.saveData.signInProvider = "Login_Google";
        Assets.profile.setImage("Tester", null, null);
        // the request: the countdown starts with the "connected" message
        game.matchRequested = true;
        Host.loop(activity);
        assertTrue(game.matchPending);
        // The countdown must lie between 5 and 14 s.
        assertTrue(game.matchCountdown >= 5 && game.matchCountdown <= 14);
        assertTrue(game.floatingText.active);
        // Waiting one second past the countdown makes matchWaitTime exceed it.
        Host.frames(activity, game.matchCountdown + 1);
        assertTrue(game.matchWaitTime > game.matchCountdown);
        // the loop's branch once the countdown has passed: the match is dealt
        int points = game.gameState.playerBoard.rating;
        // This is called directly because more than 3 s have passed since the mode change, so a
        // loop tick would reach the package check.
        activity.startOnlineMatch();
        assertEquals(2, game.mode);
        assertTrue(GameFlags.onlineMatch);
        assertEquals("OnlineMatch", analytics().eventNames.get(0));
        assertTrue(Arrays.asList(game.opponentNames).contains(Assets.remoteProfile.name));
        int rating = game.gameState.opponentBoard.rating;
        // The opponent's rating is within 140 of the player's and differs from it by a multiple of
        // 10; for 1000, that is one of 860, 870 … 1140.
        assertTrue(Math.abs(rating - points) <= 140 && (rating - points) % 10 == 0);
        // the AI steps every few seconds and scores as it goes
        Host.frames(activity, 120);
        assertTrue(game.opponentSteps > 10);
        assertTrue(game.gameState.opponentBoard.score > 0);
        // the score bars are unit strips that the drawing stretches to their length (full at 540 points)
        assertEquals(1f, Assets.barFillLeft.width, 0f);
        assertEquals(1f, Assets.barFillRight.width, 0f);
        assertEquals(1f, Assets.barTrack.width, 0f);
        // the player wins the match: rating, XP and the versus statistics, result mode 4
        int before = GameActivity.saveData.rating;
        int level = GameActivity.saveData.getPlayerLevel();
        int exp = GameActivity.saveData.playerExp;
        // The won flag is set directly rather than by playing; one frame later the game is in
        // result mode 4.
        game.gameState.gameWon = true;
        Host.frames(activity, 1 / 60f);
        assertEquals(4, game.mode);
        assertTrue(GameActivity.saveData.rating >= before + 10);
        // statistics[1] holds versus results and statistics[0] single games, so a match win counts
        // only in the former.
        assertEquals(1, GameActivity.saveData.statistics[1].wins);
        assertEquals(0, GameActivity.saveData.statistics[0].wins);
        assertTrue(GameActivity.saveData.getPlayerLevel() > level || GameActivity.saveData.playerExp > exp);
        // a won match's result slides in from the left, a lost one's from the right
        java.lang.reflect.Field spread = GameBoardView.class.getDeclaredField("resultX");
        spread.setAccessible(true);
        game.finishMatch(0);
        assertEquals(-500f, spread.getFloat(game), 0f);
        game.finishMatch(1);
        assertEquals(500f, spread.getFloat(game), 0f);
    }

    @Test
    public void aGameInProgressIsSavedAtStopAndRestoredByTheNextStart() {
        toTable();
        FreecellGame model = game.gameState;
        // two taps on the last cards of columns 0 and 1: the model picks their targets
        for (int column = 0; column < 2; column++) {
            // The column's last card is touched first, then (0, 0, 2); each pair ends as one
            // logged move.
            model.handleTouch(column, model.table.columnSize(column) - 1, 0);
            model.handleTouch(0, 0, 2);
        }
        assertEquals(2, model.moveLogIndex);
        String board = board(model);
        // onStop is where the game in progress is written to the save data.
        activity.onStop();

        // The second start finds the saved game and goes straight to the table, mode 1, with no
        // tutorial.
        GameActivity next = Host.start();
        assertEquals(1, next.game.mode);
        FreecellGame restored = next.game.gameState;
        assertEquals(model.seed, restored.seed);
        assertEquals(2, restored.moveLogIndex);
        // The board string compares every card position, so a restore with the right seed but a
        // different replay of the moves fails here.
        assertEquals(board, board(restored));
    }

    // the columns and free cells as suit/rank pairs
    private static String board(FreecellGame model) {
        // Columns are read up to columnSize and each one ends with '|', so a card shifted between
        // columns gives a different string.
        StringBuilder text = new StringBuilder();
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < model.table.columnSize(c); r++) {
                text.append(model.table.tableau[c][r].suit).append('/').append(model.table.tableau[c][r].rank).append(' ');
            }
            text.append('|');
        }
        // All four free cell entries are read, empty or not, so each must hold a card object.
        for (int i = 0; i < 4; i++) {
            text.append(model.table.freeCells[i].suit).append('/').append(model.table.freeCells[i].rank).append(' ');
        }
        return text.toString();
    }

    @Test
    public void adsStartAfterConsentAndAShownAdLetsTheGameGoOnAndBeSaved() {
        toTable();
        // consent was answered during the start: the loop initialises the ads and loads one
        Host.loop(activity);
        // After one tick the ads are initialised (phase 2), and no load request is left pending.
        assertEquals(2, game.adPhase);
        assertFalse(game.adLoadRequested);
        // 50 ms of looper time lets the posted ad load complete.
        Host.idle(50);
        assertFalse(game.adLoading);
        // a timed-out game's next deal with an ad due waits; the loop's tick shows the loaded ad,
        // whose dismissal lets the wait go and asks for the next ad, which the ad check (as a
        // versus result's continue asks for it) loads
        game.redealWithAd(1);
        // redrawAfterAd holds the next deal back until the ad is dismissed.
        assertTrue(game.redrawAfterAd);
        assertTrue(GameActivity.adShowing);
        assertTrue(game.interstitialRequested);
        game.adCheckRequested = true;
        Host.loop(activity);
        assertFalse(GameActivity.adShowing);
        Host.frames(activity, 1 / 60f);
        // The frame after the dismissal starts the next ad's load.
        assertTrue(game.adLoading);
        Host.idle(50);
        assertFalse(game.adLoading);
        // offline, the wait ends after a second with the next deal
        shadowOf((ConnectivityManager) activity.getSystemService("connectivity")).setActiveNetworkInfo(null);
        // 66 frames take the wait past its one-second limit, and the tick after them deals.
        Host.frames(activity, 1.1f);
        Host.loop(activity);
        assertFalse(game.redrawAfterAd);
        assertEquals(1, game.mode);
        // the third game won (two won before) has an ad due; the loop's tick shows it
        GameActivity.saveData.statistics[0].wins = 2;
        game.gameState.gameWon = true;
        Host.frames(activity, 1 / 60f);
        assertEquals(3, game.mode);
        assertTrue(GameActivity.adShowing);
        Host.loop(activity);
        assertFalse(game.interstitialRequested);
        assertFalse(GameActivity.adShowing);
        // the next deal and a move, then a stop: the next start restores the game and the win
        Host.tapSlot(activity, game.buttonGroup.resultSecondButton);
        // 3 s of frames follow the new deal before the model is read.
        Host.frames(activity, 3);
        FreecellGame model = game.gameState;
        model.handleTouch(0, model.table.columnSize(0) - 1, 0);
        model.handleTouch(0, 0, 2);
        assertEquals(1, model.moveLogIndex);
        activity.onStop();
        GameActivity next = Host.start();
        // The win and the one-move game were both saved at onStop and read back by the new
        // activity.
        assertEquals(3, GameActivity.saveData.statistics[0].wins);
        assertEquals(model.seed, next.game.gameState.seed);
        assertEquals(1, next.game.gameState.moveLogIndex);
    }

    @Test
    public void adsWaitForTheConsentAnswer() {
        // created, started and resumed, not yet shown: nothing posted has run
        GameActivity fresh = Robolectric.buildActivity(GameActivity.class).create().start().resume().get();
        fresh.handler.removeCallbacks(fresh.gameLoop);
        fresh.onSurfaceCreated(Host.GL, null);
        fresh.onSurfaceChanged(Host.GL, Host.WIDTH, Host.HEIGHT);
        // the consent form (none needed) has not answered yet: no ads
        Host.loop(fresh);
        assertEquals(0, fresh.game.adPhase);
        // answered: consent goes to each ad network and the ads start
        Host.idle(10);
        Host.loop(fresh);
        assertEquals(2, fresh.game.adPhase);
    }

    @Test
    public void theTenthGamePlayedAsksForAReview() {
        toTable();
        // Nine wins plus the game finished here make ten games, the count that asks for a review.
        GameActivity.saveData.statistics[0].wins = 9;
        game.finishGame(0);
        assertEquals(3, game.mode);
        assertEquals(10, GameActivity.saveData.getTotalGames());
        // The review manager is created only on the loop tick that handles the request.
        assertNull(activity.reviewManager);
        Host.loop(activity);
        assertNotNull(activity.reviewManager);
        assertFalse(game.reviewRequested);
        // The idle lets the review's posted work run before the test ends.
        Host.idle(10);
    }

    @Test
    public void storeAndFacebookRowsOpenTheirPages() {
        toTable();
        // Rows 17 and 18 of mode 6 ask for the store and Facebook pages, and each intent is only
        // started on the next loop tick.
        game.setMode(6);
        game.handleOptionRow(17);
        Host.loop(activity);
        // getNextStartedActivity removes the intent it returns, so each call sees the next one
        // started.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
        game.handleOptionRow(18);
        Host.loop(activity);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().contains("facebook.com/"));
        // the more-games panel's button opens the chosen game's store page
        game.promoIndex = 1;
        game.promoPageRequested = true;
        Host.loop(activity);
        // promoIndex picks the entry of promoPackages whose market link is opened.
        assertEquals("market://details?id=" + game.promoPackages[1],
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aWinLogsItsGameModeAndDealKind() {
        toTable();
        FreecellGame model = game.gameState;
        // dealType 0 logs RandomDeal and 1 logs WinningDeal.
        model.dealType = 0;
        model.gameWon = true;
        Host.frames(activity, 1 / 60f);
        assertEquals(3, game.mode);
        assertEquals("RandomDeal", analytics().eventNames.get(0));
        Bundle params = analytics().eventParams.get(0);
        // The parameter key is built from the game mode, such as Gamemode0_WIN for mode 0, and its
        // value is the deal's seed.
        assertEquals(model.seed, params.getInt("Gamemode" + model.gameMode + "_WIN"));
        // a winnable deal
        game.setMode(1);
        model.dealType = 1;
        model.gameWon = true;
        Host.frames(activity, 1 / 60f);
        assertEquals("WinningDeal", analytics().eventNames.get(1));
    }
}
