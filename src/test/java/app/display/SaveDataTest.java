/*
 * Round-trips SaveData through Robolectric SharedPreferences. The constructor loads the data for a
 * key, save writes it under that key, and a second SaveData on the same key must read the same
 * values. The tests share one preferences file and stay apart by using different keys. They also
 * fix the defaults for missing or unreadable data and the pending rating penalty that is charged
 * on load.
 */
package app.display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.table.GameStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveDataTest {

    /**
     * Each call returns the same named preferences file of the test application.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE);
    }

    @Test
    public void settingsStatisticsAndGameInProgressLoadBackEqual() {
        SharedPreferences pref = prefs();
        SaveData data = new SaveData(pref, "savegame");
        data.music = false;
        data.effectSound = false;
        data.rightHand = false;
        data.gameMode = 1;
        data.screenMode = 2;
        data.styleCardFront = 1;
        data.styleCardBack = 2;
        data.styleBackground = 3;
        // These change the defaults: 8000 + 150 and 1 + 4 are checked below as 8150 and 5.
        data.rating += 150;
        data.playerLevel += 4;
        data.playerExp = 77;
        data.maxRank = 9;
        data.disconnectWin = 2;
        data.signInProvider = "Login_Google";
        // Both statistics slots get the same values except wins, which are 5 and 6, so a mix-up
        // between the slots would show.
        for (int i = 0; i < 2; i++) {
            GameStats s = data.statistics[i] = new GameStats();
            s.wins = 5 + i;
            s.losses = 3;
            s.draws = 1;
            s.streak = -2;
            s.bestStreak = 4;
            s.highScore = 130;
            s.totalScore = 600L;
            s.totalTime = 512L;
            s.bestTime = 93.5f;
            s.fewestMoves = 81;
            s.totalMoves = 450;
            s.totalUndos = 12;
        }
        data.notation.prevGameMode = 1;
        data.notation.dealType = 2;
        data.notation.moveIndex = 3;
        data.notation.boardGameSeed = 31999;
        data.notation.moveCount = 1;
        data.notation.gameTime = 42.25f;
        data.notation.undoCount = 2;
        data.notation.pickupPiles[0] = 7;
        // 200 does not fit a signed byte and is stored as -56, so the round trip also covers
        // negative bytes.
        data.notation.pickupRows[1] = (byte) 200;
        data.notation.dragFlags[2] = 3;
        data.notation.dropTargets[2] = -5;
        data.save(pref, "savegame");

        SaveData back = new SaveData(pref, "savegame");
        assertTrue(back.loaded);
        assertFalse(back.music);
        assertFalse(back.effectSound);
        assertFalse(back.rightHand);
        assertEquals(1, back.gameMode);
        assertEquals(2, back.screenMode);
        assertEquals(1, back.styleCardFront);
        assertEquals(2, back.styleCardBack);
        assertEquals(3, back.styleBackground);
        assertEquals(8150, back.getRating());
        assertEquals(5, back.getPlayerLevel());
        assertEquals(77, back.playerExp);
        assertEquals(9, back.maxRank);
        assertEquals(2, back.disconnectWin);
        assertEquals("Login_Google", back.signInProvider);
        for (int i = 0; i < 2; i++) {
            GameStats s = back.statistics[i];
            assertEquals(5 + i, s.wins);
            assertEquals(3, s.losses);
            assertEquals(1, s.draws);
            assertEquals(-2, s.streak);
            assertEquals(4, s.bestStreak);
            assertEquals(130, s.highScore);
            assertEquals(600L, s.totalScore);
            assertEquals(512L, s.totalTime);
            assertEquals(93.5f, s.bestTime, 0f);
            assertEquals(81, s.fewestMoves);
            assertEquals(450, s.totalMoves);
            assertEquals(12, s.totalUndos);
        }
        assertEquals(1, back.notation.prevGameMode);
        assertEquals(2, back.notation.dealType);
        assertEquals(3, back.notation.moveIndex);
        assertEquals(31999, back.notation.boardGameSeed);
        assertEquals(1, back.notation.moveCount);
        assertEquals(42.25f, back.notation.gameTime, 0f);
        assertEquals(2, back.notation.undoCount);
        // Whole arrays are compared, so every element must come back, not only the one that was
        // set.
        assertArrayEquals(data.notation.pickupPiles, back.notation.pickupPiles);
        assertArrayEquals(data.notation.pickupRows, back.notation.pickupRows);
        assertArrayEquals(data.notation.dragFlags, back.notation.dragFlags);
        assertArrayEquals(data.notation.dropTargets, back.notation.dropTargets);
    }

    @Test
    public void aNewPlayersGameInProgressLoadsBackWithoutStatistics() {
        SharedPreferences pref = prefs();
        // With no stored value, both statistics slots stay null when this is saved.
        SaveData data = new SaveData(pref, "newPlayer");
        data.signInProvider = "Login_Google";
        data.notation.moveIndex = 2;
        data.notation.boardGameSeed = 77;
        data.save(pref, "newPlayer");

        SaveData back = new SaveData(pref, "newPlayer");
        assertEquals(2, back.notation.moveIndex);
        assertEquals(77, back.notation.boardGameSeed);
        assertEquals("Login_Google", back.signInProvider);
        // After the round trip, slot 0 is a zeroed GameStats rather than null, even though none
        // was saved.
        assertEquals(0, back.statistics[0].wins);
    }

    @Test
    public void pendingPenaltyLoadsAsALossThatBreaksTheStreak() {
        SharedPreferences pref = prefs();
        SaveData data = new SaveData(pref, "penalty");
        data.statistics[0] = new GameStats();
        data.statistics[1] = new GameStats();
        data.statistics[1].losses = 2;
        data.statistics[1].streak = 3;
        // A penalty of 40 that has not been charged yet, saved along with the rest.
        data.minusRating = 40;
        data.save(pref, "penalty");

        SaveData back = new SaveData(pref, "penalty");
        // On load the penalty counts as a loss in slot 1: losses go from 2 to 3, the streak from 3
        // to -1, the rating from 8000 - 40 to 7960, and the pending amount to 0. Slot 0 is not
        // touched.
        assertEquals(3, back.statistics[1].losses);
        assertEquals(-1, back.statistics[1].streak);
        assertEquals(7960, back.getRating());
        assertEquals(0, back.minusRating);
        assertEquals(0, back.statistics[0].losses);
    }

    @Test
    public void missingOrUnreadableDataGivesTheDefaults() {
        SharedPreferences pref = prefs();
        // A value that is not a sealed save must load the same way as no value at all.
        pref.edit().putString("broken", "not a sealed save").commit();
        for (String key : new String[] {"absent", "broken"}) {
            SaveData data = new SaveData(pref, key);
            // loaded is true even when only the defaults were used.
            assertTrue(data.loaded);
            assertEquals(8000, data.getRating());
            assertEquals(1, data.getPlayerLevel());
            assertTrue(data.music && data.effectSound && data.rightHand);
            assertEquals(-1, data.maxRank);
            // With nothing loaded, the statistics stay null and moveIndex is -1.
            assertNull(data.statistics[0]);
            assertEquals(-1, data.notation.moveIndex);
        }
    }
}
