/*
 * Holds the player's settings, rating and level, statistics for two modes and the current game's
 * move history, and keeps them in SharedPreferences as one encrypted JSON string. The constructor
 * calls load, which resets defaults and then decrypts and parses the stored text. toString builds
 * the JSON, encrypts it with CryptoUtil and caches the result, and save writes that string with
 * commit. rating and playerLevel carry GameActivity.userOffset while in memory: load adds it and
 * toString removes it.
 */
package app.display;

import android.content.SharedPreferences;
import android.os.SystemClock;

import app.table.GameStats;
import app.table.MoveHistory;

import com.jaltebex.freecell.GameActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class SaveData {
    public boolean music;
    public int gameMode;
    public int screenMode;
    public int styleCardFront;
    public int styleCardBack;
    public int styleBackground;
    public int rating;
    public int playerLevel;
    public int playerExp;
    public boolean effectSound;
    public int maxRank;
    public boolean rightHand;
    public int minusRating;
    public int disconnectWin;
    /**
     * Index 0 and 1 are the two modes; reset sets both to null, and load creates both.
     */
    public GameStats[] statistics = new GameStats[2];
    public MoveHistory notation = new MoveHistory();
    public String signInProvider = "";
    /**
     * Set when load finishes, including on empty, undecryptable or non-JSON input, so it does not
     * mean saved data was found.
     */
    public boolean loaded = false;
    /**
     * The last string built by toString; null until toString first runs.
     */
    public String encodedData = null;

    public SaveData(SharedPreferences prefs, String key) {
        // A missing key gives an empty string, which load treats as no save.
        load(prefs.getString(key, ""));
    }

    /**
     * rating and playerLevel are kept in memory offset by GameActivity.userOffset; read them
     * through these getters to get the real values.
     */
    public int getPlayerLevel() {
        return this.playerLevel - GameActivity.userOffset;
    }

    public int getRating() {
        return this.rating - GameActivity.userOffset;
    }

    public int getTotalGames() {
        // A null entry, as after reset, adds nothing, so before load fills them the total is 0.
        int total = 0;
        for (int i = 0; i < 2; i++) {
            if (statistics[i] != null) total += statistics[i].wins + statistics[i].losses + statistics[i].draws;
        }
        return total;
    }

    public int getTotalWins() {
        int total = 0;
        for (int i = 0; i < 2; i++) {
            // Mode 1 is skipped, so only mode 0's wins count: 5 wins in mode 0 and 3 in mode 1
            // return 5.
            if (i == 1) continue;
            if (this.statistics[i] != null) total += statistics[i].wins;
        }
        return total;
    }

    /**
     * Milliseconds of the system clock, wrapped at 100 s, so dividing by 1000 gives 0 to 99.
     */
    public int elapsedMillis() {
        return (int) (SystemClock.elapsedRealtime() % 100000);
    }

    public int getWins(int mode) {
        // A mode outside 0..1 throws ArrayIndexOutOfBoundsException.
        return statistics[mode] != null ? statistics[mode].wins : 0;
    }

    public void save(SharedPreferences prefs, String key) {
        SharedPreferences.Editor e = prefs.edit();
        // toString encrypts on the way, and commit writes synchronously.
        e.putString(key, toString());
        e.commit();
    }

    /**
     * Leaves disconnectWin, notation and signInProvider untouched, so load keeps whatever they
     * held before.
     */
    public void reset() {
        maxRank = -1;
        rating = GameActivity.userOffset + 8000;
        playerLevel = GameActivity.userOffset + 1;
        playerExp = 0;
        minusRating = 0;
        gameMode = 0;
        screenMode = 0;
        styleCardFront = 0;
        styleCardBack = 0;
        styleBackground = 0;
        effectSound = true;
        music = true;
        rightHand = true;
        for (int i = 0; i < 2; i++) {
            statistics[i] = null;
        }
    }

    public void load(String encryptedJson) {
        // Resetting first means every early return, and every reset field not reached before a
        // JSON error, ends with reset's values.
        reset();
        if (encryptedJson == null || encryptedJson.trim().equals("")) {
            loaded = true;
            return;
        }
        String plainJson = null;
        try {
            plainJson = CryptoUtil.decrypt("YOUR_SAVE_DATA_KEY", encryptedJson);
        } catch (Exception e) {
            // Any failure in hex parsing or decryption lands here and keeps the defaults.
            loaded = true;
            return;
        }

        if (plainJson == null || plainJson.trim().equals("")) {
            loaded = true;
            return;
        }

        JSONObject root = null;
        try {
            root = new JSONObject(plainJson);
        } catch (JSONException e) {
            loaded = true;
            return;
        }

        try {
            // A missing version key throws JSONException, which is caught below. A version other
            // than "1.0" throws a RuntimeException that no handler here catches, so it leaves load
            // and the constructor with loaded still false.
            String ver = root.getString("version");
            if (!ver.equals("1.0"))
                throw new RuntimeException("UnExpected look format : "+ ver);

            music = root.getBoolean("bMusic");
            gameMode = root.getInt("iGameMode");
            screenMode = root.getInt("iScreenMode");
            styleCardFront = root.getInt("iStyleCardFront");
            styleCardBack = root.getInt("iStyleCardBack");
            styleBackground = root.getInt("iStyleBackground");
            // The stored values are real ones; the offset is added so the getters subtract it
            // back.
            rating = root.getInt("iRating") + GameActivity.userOffset;
            playerLevel = root.getInt("iPlayerLevel") + GameActivity.userOffset;
            playerExp = root.getInt("iPlayerExp");
            effectSound = root.getBoolean("bEffectSound");
            maxRank = root.getInt("iMaxRank");
            rightHand = root.getBoolean("bRightHand");
            minusRating = root.getInt("iMinusRating");
            disconnectWin = root.getInt("iDisconnectWin");

            // Both entries exist from here on even if the JSON lacks them, so the pending-rating
            // code below can use statistics[1] without a null check.
            for (int i = 0; i < 2; i++) {
                if (this.statistics[i] == null) this.statistics[i] = new GameStats();
            }

            for (int i = 0; i < 2; i++) {
                // A missing block leaves that mode's fresh GameStats as constructed.
                if (!root.has("statistics" + i)) continue;
                JSONObject subObj = root.getJSONObject("statistics" + i);
                statistics[i].wins = subObj.getInt("iWin");
                statistics[i].losses = subObj.getInt("iLose");
                statistics[i].draws = subObj.getInt("iDraw");
                statistics[i].streak = subObj.getInt("iStreak");
                statistics[i].bestStreak = subObj.getInt("iWinStreakRecord");
                statistics[i].highScore = subObj.getInt("iScoreRecord");
                statistics[i].totalScore = subObj.getLong("lTotalScore");
                statistics[i].totalTime = subObj.getLong("lTotalTime");
                statistics[i].bestTime = (float) subObj.getDouble("fMinimalTime");
                statistics[i].fewestMoves = subObj.getInt("iMinimalMove");
                statistics[i].totalMoves = subObj.getInt("iTotalMove");
                statistics[i].totalUndos = subObj.getInt("iTotalUndoCnt");
            }

            // 未结算的扣分：计为一局失败并中断连胜
            if (minusRating != 0) {
                // A positive pending value counts one more loss in mode 1 and comes off the
                // rating: a real rating of 8100 with 50 pending ends at 8050. A negative one
                // changes only the streak.
                if (minusRating > 0) {
                    statistics[1].losses++;
                    rating -= minusRating;
                }
                // The streak goes negative: 4 becomes -1, -2 becomes -3, and 0 becomes -1.
                if (statistics[1].streak > 0) {
                    statistics[1].streak = -1;
                } else {
                    --statistics[1].streak;
                }
                // Cleared so the next toString stores 0 and the penalty is not applied again on
                // the next load.
                minusRating = 0;
            }

            // Fetched before notation is replaced, so a save without this block throws here and
            // keeps the previous MoveHistory.
            JSONObject subObj = root.getJSONObject("notation");
            notation = new MoveHistory();
            // The scalar move fields live at the root; only the four byte strings are inside the
            // block.
            notation.prevGameMode = root.getInt("iPrevGameMode");
            notation.dealType = root.getInt("iDealType");
            notation.moveIndex = root.getInt("iCurCard");
            notation.boardGameSeed = root.getInt("iBoardGameSeed");
            notation.moveCount = root.getInt("iCurDraw");
            notation.gameTime = (float) root.getDouble("fGameTime");
            notation.undoCount = root.getInt("iUndoCnt");
            // The byte arrays go through ISO-8859-1, which keeps every byte, -1 included.
            notation.pickupPiles = subObj.getString("ClickIdxX").getBytes(StandardCharsets.ISO_8859_1);
            notation.pickupRows = subObj.getString("ClickIdxY").getBytes(StandardCharsets.ISO_8859_1);
            notation.dragFlags = subObj.getString("Dragable").getBytes(StandardCharsets.ISO_8859_1);
            notation.dropTargets = subObj.getString("DragIdx").getBytes(StandardCharsets.ISO_8859_1);

            // Read last, so any missing key earlier leaves signInProvider at its previous value.
            signInProvider = root.getString("signinProvider");
        } catch (JSONException e) {
            // 缺少的字段保持已读取或默认的值
        }
        loaded = true;
    }

    /**
     * Copies only the first moveIndex moves, up to 1000; this notation's arrays must be at least
     * that long.
     */
    public void setNotation(MoveHistory histNotation) {
        // Each element is written into this notation's own arrays, so the source arrays are not
        // shared afterwards.
        for (int i = 0; i < 1000; i++) {
            if (i >= histNotation.moveIndex) break;
            this.notation.pickupPiles[i] = histNotation.pickupPiles[i];
            this.notation.pickupRows[i] = histNotation.pickupRows[i];
            this.notation.dragFlags[i] = histNotation.dragFlags[i];
            this.notation.dropTargets[i] = histNotation.dropTargets[i];
        }
        this.notation.dealType = histNotation.dealType;
        this.notation.prevGameMode = histNotation.prevGameMode;
        this.notation.undoCount = histNotation.undoCount;
        this.notation.moveIndex = histNotation.moveIndex;
        this.notation.boardGameSeed = histNotation.boardGameSeed;
        this.notation.moveCount = histNotation.moveCount;
        this.notation.gameTime = histNotation.gameTime;
    }

    @Override
    public String toString() {
        try {
            JSONObject root = new JSONObject();
            root.put("version", "1.0");
            root.put("bMusic", music);
            root.put("iGameMode", gameMode);
            root.put("iScreenMode", screenMode);
            root.put("iStyleCardFront", styleCardFront);
            root.put("iStyleCardBack", styleCardBack);
            root.put("iStyleBackground", styleBackground);
            root.put("bEffectSound", effectSound);
            // The offsets are removed so the stored numbers are the real ones, which load adds the
            // offset back to.
            root.put("iRating", rating - GameActivity.userOffset);
            root.put("iPlayerLevel", playerLevel - GameActivity.userOffset);
            root.put("iPlayerExp", playerExp);
            root.put("iMaxRank", maxRank);
            root.put("bRightHand", rightHand);
            root.put("iMinusRating", minusRating);
            root.put("iDisconnectWin", disconnectWin);

            for (int i = 0; i < 2; i++) {
                // Stops at the first null entry, so a null mode 0 also leaves out mode 1.
                if (statistics[i] == null) break;
                JSONObject so = new JSONObject();
                so.put("iWin", statistics[i].wins);
                so.put("iLose", statistics[i].losses);
                so.put("iDraw", statistics[i].draws);
                so.put("iStreak", statistics[i].streak);
                so.put("iWinStreakRecord", statistics[i].bestStreak);
                so.put("iScoreRecord", statistics[i].highScore);
                so.put("lTotalScore", statistics[i].totalScore);
                so.put("lTotalTime", statistics[i].totalTime);
                so.put("fMinimalTime", statistics[i].bestTime);
                so.put("iMinimalMove", statistics[i].fewestMoves);
                so.put("iTotalMove", statistics[i].totalMoves);
                so.put("iTotalUndoCnt", statistics[i].totalUndos);
                root.put("statistics" + i, so);
            }

            // When notation is null none of these keys are written, and load then stops at the
            // missing notation block before reading signinProvider.
            if (notation != null) {
                root.put("iPrevGameMode", notation.prevGameMode);
                root.put("iDealType", notation.dealType);
                root.put("iCurCard", notation.moveIndex);
                root.put("iBoardGameSeed", notation.boardGameSeed);
                root.put("iCurDraw", notation.moveCount);
                root.put("fGameTime", notation.gameTime);
                root.put("iUndoCnt", notation.undoCount);

                JSONObject histObj = new JSONObject();
                // Uses the same charset as load, so the strings decode back to the same arrays.
                histObj.put("ClickIdxX", new String(notation.pickupPiles, StandardCharsets.ISO_8859_1));
                histObj.put("ClickIdxY", new String(notation.pickupRows, StandardCharsets.ISO_8859_1));
                histObj.put("Dragable", new String(notation.dragFlags, StandardCharsets.ISO_8859_1));
                histObj.put("DragIdx", new String(notation.dropTargets, StandardCharsets.ISO_8859_1));
                root.put("notation", histObj);
            }

            root.put("signinProvider", signInProvider);
            // The encrypted hex is cached in encodedData and returned; save stores exactly this
            // string.
            encodedData = CryptoUtil.encrypt("YOUR_SAVE_DATA_KEY", root.toString());
            return encodedData;
        } catch (JSONException e) {
            e.printStackTrace();
            // Any failure, JSON or encryption, ends in a RuntimeException, so save and any other
            // caller of toString see it unchecked.
            throw new RuntimeException("Error converting save data to JSON.", e);
        } catch (Exception e) {
            throw new RuntimeException("Error converting save data to JSON.", e);
        }
    }
}
