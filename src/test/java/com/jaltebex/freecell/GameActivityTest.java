/*
 * Exercises GameActivity end to end under Robolectric: saving and merging the player's record in
 * the cloud store, where back leads from each screen mode, how the board is laid out after the
 * device turns, how remote config values reach their fields, and how a newer remote version forces
 * the update. Each test starts from Host.start() with every remote key zeroed and no user signed
 * in. The activity's settings are static fields that outlive each activity, so restore() puts them
 * back. Store and config calls finish asynchronously, so the tests run Host.idle before reading
 * their results.
 */
package com.jaltebex.freecell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.content.res.Configuration;

import app.display.GameFlags;
import app.display.SaveData;
import app.table.GameStats;
import app.table.ParticleEmitter;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;


/**
 * GameActivity as the program runs it, with the stand-ins: cloud save through the Firestore
 * stand-in, back by mode, remote config and the forced update. The game loop (and its package
 * check) is stopped; its branches are called where the check is not reached.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * The order matters: remoteConfigValuesReachTheirFields pairs REMOTE_KEYS[i] with values[i],
     * so "stage_num" at index 1 gets 1000 and is checked against stageNum.
     */
    private static final String[] REMOTE_KEYS = {"app_vercode", "stage_num", "stage_startnumber", "iMiddleAdTime",
            "iMiddleAdCount", "iNoneFaceActive", "iSemiAutoComplete", "iAppPowerType"};
    private GameActivity activity;

    /**
     * Zeroes the remote keys, signs out and clears lastConnectTime before the activity starts, so
     * every test begins with the same config, no user and no earlier connect time for loadUserData
     * to compare.
     */
    @Before
    public void start() {
        for (String key : REMOTE_KEYS) {
            FirebaseRemoteConfig.getInstance().setValue(key, 0);
        }
        FirebaseAuth.getInstance().signOut();
        GameFlags.levelIndex = GameFlags.moveIndex = 0;
        GameActivity.lastConnectTime = null;
        // the title screen hands over to the tutorial on a first run
        activity = Host.start();
    }

    /**
     * These statics are not owned by any one activity and survive into the next test, so they are
     * set back to fixed values here even when a test has changed them.
     */
    @After
    public void restore() {
        for (String key : REMOTE_KEYS) {
            FirebaseRemoteConfig.getInstance().setValue(key, 0);
        }
        FirebaseAuth.getInstance().signOut();
        GameActivity.stageNum = 500000;
        GameActivity.stageStartNumber = 0;
        GameActivity.middleAdTime = 30;
        GameActivity.middleAdCount = 35;
        GameActivity.noneFaceActive = GameActivity.semiAutoComplete = GameActivity.appPowerType = 0;
    }

    private static GameStats stats(int win, int lose, int draw) {
        GameStats stats = new GameStats();
        stats.wins = win;
        stats.losses = lose;
        stats.draws = draw;
        return stats;
    }

    /**
     * Reads the task's result directly without waiting, so the get must already be complete when
     * it returns.
     */
    private static Map<String, Object> read(DocumentReference document) {
        return document.get().getResult().getData();
    }

    @Test
    public void cloudRecordIsWrittenReadBackAndAppliedByGameCount() {
        // The nanoTime suffix gives each run its own document, so an earlier run's record cannot
        // count as "already there".
        String uid = "t3-" + System.nanoTime();
        FirebaseAuth.signInForTest(uid, "Tester");
        SaveData save = GameActivity.saveData;
        save.signInProvider = "Login_Google";
        save.statistics[0] = stats(3, 1, 0);
        save.statistics[1] = stats(0, 2, 0);
        DocumentReference document = FirebaseFirestore.getInstance().collection(GameActivity.usersCollection).document(uid);

        // no record yet: loadUserData uploads one, then reads it back
        activity.loadUserData();
        // Gives the upload and the read that follows it time to finish before the document is
        // checked.
        Host.idle(100);
        Map<String, Object> record = read(document);
        assertEquals(uid, record.get("author_uid"));
        assertEquals("Android", record.get("Os"));
        // The store returns whole numbers as Long, so the expected values are written as 3L and
        // 2L.
        assertEquals(3L, ((Map) record.get("statistics0")).get("iWin"));
        assertEquals(2L, ((Map) record.get("statistics1")).get("iLose"));
        // assertSame rather than assertEquals: the activity keeps the very Timestamp object from
        // the record it read back.
        assertSame(record.get("LastConnectTime"), GameActivity.lastConnectTime);

        // more local games: the local copy stays
        save.statistics[0].wins = 10;
        // The local record now counts 10+1+0 plus 0+2+0 = 13 games against the cloud's 4+2 = 6, so
        // the local copy is kept.
        activity.checkCloudStats(record);
        assertEquals(10, save.statistics[0].wins);
        // as many local games: the cloud copy is applied
        save.statistics[0] = stats(0, 1, 3);
        // Local is now 0+1+3 plus 2 = 6 games, the same as the cloud's 6. A tie applies the cloud
        // copy, so wins become 3 and draws 0.
        activity.checkCloudStats(record);
        assertEquals(3, save.statistics[0].wins);
        assertEquals(0, save.statistics[0].draws);
        // a cloud record without its second slot counts no games
        save.statistics[0].wins = 1;
        record.remove("statistics1");
        // Without "statistics1" the cloud record counts as zero games. The local 1+1+0 plus 2 = 4
        // games is more, so wins stays 1.
        activity.checkCloudStats(record);
        assertEquals(1, save.statistics[0].wins);

        // a stale record with more games is applied and written back with a fresh time
        Map<String, Object> stale = new HashMap<>();
        // Puts the connect time 200 s in the past and the slot 0 wins at 7; merge leaves the
        // record's other fields in place.
        stale.put("LastConnectTime", new Timestamp(Timestamp.now().getSeconds() - 200, 0));
        stale.put("statistics0", new HashMap<>(Map.of("iWin", 7)));
        document.set(stale, SetOptions.merge());
        // Reset so the assertion below counts only the write-back that this loadUserData makes.
        activity.connectCount = 0;
        activity.loadUserData();
        Host.idle(100);
        assertEquals(7, save.statistics[0].wins);
        assertEquals(1, activity.connectCount);
        // The write-back stamps the current time, so the stored time is within a second of now.
        assertTrue(((Timestamp) read(document).get("LastConnectTime")).getSeconds() >= Timestamp.now().getSeconds() - 1);
    }

    @Test
    public void userDataCarriesSettingsAndStatisticsWithTheOffset() {
        SaveData save = GameActivity.saveData;
        save.music = false;
        save.gameMode = 1;
        save.screenMode = 2;
        save.styleCardFront = 3;
        save.styleCardBack = 4;
        save.styleBackground = 5;
        // Rating and level are held locally with userOffset added. buildUserData takes it off
        // (1234 and 12 in the map), and applyUserData adds it back.
        save.rating = GameActivity.userOffset + 1234;
        save.playerLevel = GameActivity.userOffset + 12;
        save.playerExp = 56;
        save.effectSound = false;
        save.maxRank = 7;
        save.rightHand = false;
        save.minusRating = 8;
        save.disconnectWin = 9;
        for (int slot = 0; slot < 2; slot++) {
            GameStats stats = stats(11 + slot, 12, 13);
            stats.streak = -2;
            stats.bestStreak = 14;
            stats.highScore = 15;
            // Larger than an int can hold, so the round trip shows the total score is carried as a
            // long.
            stats.totalScore = 16_000_000_000L;
            stats.totalTime = 17;
            stats.bestTime = 18.5f;
            stats.fewestMoves = 19;
            stats.totalMoves = 20;
            stats.totalUndos = 21;
            save.statistics[slot] = stats;
        }
        // Every setting above differs from the defaults restored by save.reset(), so the final map
        // comparison catches any field that is dropped.
        Map built = activity.buildUserData();
        assertEquals(1234, built.get("iRating"));
        assertEquals(12, built.get("iPlayerLevel"));

        // through the store (numbers come back as Long and Double), onto fresh settings
        DocumentReference document = FirebaseFirestore.getInstance().collection("t3").document("user-" + System.nanoTime());
        // Writing and reading through the store turns ints into Long and the float into Double.
        // applyUserData must convert them back for the rebuilt map to equal the first one.
        document.set(built, SetOptions.merge());
        save.reset();
        activity.applyUserData(read(document));
        assertEquals(GameActivity.userOffset + 1234, save.rating);
        assertEquals(GameActivity.userOffset + 12, save.playerLevel);
        assertEquals(built, activity.buildUserData());
    }

    @Test
    public void backGoesWhereEachModeSendsIt() {
        GameBoardView game = activity.game;
        // A first run starts in the tutorial, mode 8.
        assertEquals(8, game.mode);
        // 8: leaves the tutorial for a deal
        activity.onBackPressed();
        assertEquals(1, game.mode);
        // 1: closes the open panel (new game confirm, restart confirm, menu), else opens the menu
        game.newGameConfirmOpen = true;
        activity.onBackPressed();
        assertFalse(game.newGameConfirmOpen);
        game.restartConfirmOpen = true;
        activity.onBackPressed();
        assertFalse(game.restartConfirmOpen);
        game.sideMenuOpen = true;
        activity.onBackPressed();
        assertFalse(game.sideMenuOpen);
        // With appPowerType 1, back with nothing open opens the side menu. With 0 (the last case
        // below) it finishes the activity instead.
        GameActivity.appPowerType = 1;
        activity.onBackPressed();
        assertTrue(game.sideMenuOpen);
        // 2: toggles the menu
        game.setMode(2);
        activity.onBackPressed();
        assertFalse(game.sideMenuOpen);
        // 3: the next deal; with no game counted yet it is an ad round
        game.setMode(3);
        // Keeps the current deal's seed so the test can check that back deals a different one.
        int deal = game.gameState.moveLog.boardGameSeed;
        activity.onBackPressed();
        assertEquals(1, game.mode);
        assertNotEquals(deal, game.gameState.moveLog.boardGameSeed);
        // The new deal is recorded both as the move log's seed and as the game state's seed.
        assertEquals(game.gameState.moveLog.boardGameSeed, game.gameState.seed);
        assertTrue(game.interstitialRequested);
        // 4: a new deal, and the ad check is asked for
        game.setMode(4);
        activity.onBackPressed();
        assertEquals(1, game.mode);
        assertTrue(game.adCheckRequested);
        // 5 and 6: close the update dialog, else back to the table of the game played
        game.setMode(6);
        game.updateDialogOpen = true;
        activity.onBackPressed();
        assertFalse(game.updateDialogOpen);
        assertEquals(6, game.mode);
        // With messageCode 2, back from mode 6 returns to mode 2. From mode 5 with messageCode 0
        // it returns to mode 1.
        game.messageCode = 2;
        activity.onBackPressed();
        assertEquals(2, game.mode);
        game.setMode(5);
        game.messageCode = 0;
        activity.onBackPressed();
        assertEquals(1, game.mode);
        // 7: closes the reset confirm, else back to the options
        game.setMode(7);
        // The reset confirm closes first and keeps mode 7. The next back press goes to the
        // options, mode 6.
        game.openResetConfirm();
        activity.onBackPressed();
        assertFalse(game.resetConfirmOpen);
        assertEquals(7, game.mode);
        activity.onBackPressed();
        assertEquals(6, game.mode);
        // 1 with nothing open and appPowerType 0 closes the game
        game.setMode(1);
        GameActivity.appPowerType = 0;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningTheDeviceLaysTheBoardOutForTheSurface() {
        // slots 0 to 7 are the columns and 8 to 15 the free cells and foundations, so portrait
        // places 8 and 15 on one row above column 0, more than 300 units apart.
        ParticleEmitter[] slots = activity.game.gameState.table.slots;
        // portrait: free cells and foundations in one row above the columns, the row filling the width
        assertEquals(slots[8].y, slots[15].y, 0.01f);
        assertTrue(slots[8].y < slots[0].y);
        assertTrue(Math.abs(slots[8].x - slots[15].x) > 300);
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The layout follows the surface, so the configuration change is followed by
        // onSurfaceChanged with landscape sizes before the slots are checked.
        activity.onConfigurationChanged(turned);
        activity.onSurfaceChanged(Host.GL, 1280, 720);
        // landscape: the cells stacked in fours at the sides of the columns
        assertEquals(slots[8].x, slots[9].x, 0.01f);
        assertTrue(slots[9].y > slots[8].y);
        assertTrue(Math.abs(slots[8].x) > Math.abs(slots[7].x));
        // a start on a landscape device lays the board out for landscape from the first surface
        RuntimeEnvironment.setQualifiers("+land");
        GameActivity landscape = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Removing the loop's callback stops the game loop, so the surface calls below drive the
        // layout alone, created first and then changed.
        landscape.handler.removeCallbacks(landscape.gameLoop);
        landscape.onSurfaceCreated(Host.GL, null);
        landscape.onSurfaceChanged(Host.GL, 1280, 720);
        slots = landscape.game.gameState.table.slots;
        assertEquals(slots[8].x, slots[9].x, 0.01f);
        assertTrue(slots[9].y > slots[8].y);
    }

    @Test
    public void remoteConfigValuesReachTheirFields() {
        // Each value differs from the defaults in restore(), so each assertion shows that its key
        // was applied.
        long[] values = {70, 1000, 20, 40, 50, 1, 2, 3};
        for (int i = 0; i < REMOTE_KEYS.length; i++) {
            FirebaseRemoteConfig.getInstance().setValue(REMOTE_KEYS[i], values[i]);
        }
        activity.fetchRemoteConfig();
        Host.idle(10);
        assertEquals(70, activity.minVersion);
        assertEquals(1000, GameActivity.stageNum);
        assertEquals(20, GameActivity.stageStartNumber);
        assertEquals(40, GameActivity.middleAdTime);
        assertEquals(50, GameActivity.middleAdCount);
        assertEquals(1, GameActivity.noneFaceActive);
        assertEquals(2, GameActivity.semiAutoComplete);
        assertEquals(3, GameActivity.appPowerType);
        // zero or below falls back
        FirebaseRemoteConfig.getInstance().setValue("stage_num", 0);
        FirebaseRemoteConfig.getInstance().setValue("iMiddleAdTime", -1);
        FirebaseRemoteConfig.getInstance().setValue("iMiddleAdCount", 0);
        activity.fetchRemoteConfig();
        Host.idle(10);
        assertEquals(500000, GameActivity.stageNum);
        assertEquals(1, GameActivity.middleAdTime);
        assertEquals(100, GameActivity.middleAdCount);
    }

    @Test
    public void newerRemoteVersionLocksTheGameBehindTheUpdateDialog() {
        GameBoardView game = activity.game;
        // One above the running version is enough to count as newer.
        FirebaseRemoteConfig.getInstance().setValue("app_vercode", activity.currentVersion + 1);
        activity.fetchRemoteConfig();
        Host.idle(10);
        // the tutorial waits; the check is not reached within 3 s of a mode change
        assertTrue(game.elapsedTime < 3);
        Host.loop(activity);
        assertFalse(game.updateRequired);
        // Back leaves the tutorial for a deal. After that, the next loop pass finds the newer
        // version, locks the game and opens the update dialog.
        activity.onBackPressed();
        Host.loop(activity);
        assertTrue(game.updateRequired);
        assertTrue(game.updateDialogOpen);
        // back on the update dialog asks for the store page and closes the game
        activity.onBackPressed();
        Host.loop(activity);
        assertTrue(activity.isFinishing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertNotNull(store);
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }
}
