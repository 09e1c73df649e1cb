/*
 * Runs the game flow and screen state for a FreeCell table. It starts, restores and finishes
 * deals, resets deal and win-animation counters, and shows or hides groups of bottom-bar buttons.
 * It also syncs option highlights and background music with saved settings, and clears or updates
 * per-mode statistics. Most methods read or write the static GameActivity.saveData and the
 * gameModel, so both must exist before any call. A three-slot animation keeps its state in four
 * parallel arrays indexed 0 to 2. resetAnimation fills those arrays and either updateSlideAnim
 * method then advances them once per frame by a time delta.
 */
package com.jaltebex.freecell;

import android.view.GestureDetector;
import android.view.View;

import java.util.Random;

import audio.MusicPlayer;

import app.table.GameAssets;
import app.table.GameStats;
import game.Sprite;
import app.table.ValueTable;

import render.BaseRenderer;

import text.TextRenderer;

import app.display.EventQueue;
import app.display.FloatingText;
import ui.MenuPanel;
import app.display.OptionsMenu;
import app.display.SaveData;
import app.display.ScreenUtil;
import app.display.StatisticsPanel;

public class BoardView extends BaseRenderer implements View.OnTouchListener, GestureDetector.OnGestureListener {
    /**
     * Static, so every instance shares one value. The slide animations multiply their horizontal
     * offsets and landscape vertical offsets by it.
     */
    public static float screenScale;
    public String[] labels;
    public int[] pileCounts;
    public String[] appLabels;
    public String[] appPackages;
    public int disconnectTimer;
    public float scrollX;
    public float scrollY;
    public float scrollVelocityX;
    public float scrollVelocityY;
    public float dealDelay;
    public float dealOffsetX;
    public int currentTab;
    public float dealOffsetY;
    public boolean paused;
    public int dealCount;
    public int gameMode;
    public int scrollStart;
    public int dealCounter;
    public float dragTime;
    public int dealIndex;
    public int dealStep;
    public boolean dealFinished;
    public boolean needsRedraw;
    private float centerX;
    public boolean canUndo2;
    GestureDetector gestureDetector;
    private float cardY;
    private float elapsedTime2;
    private float aspectRatio;
    private boolean canUndo3;
    private boolean hasWon;
    String[] digitStrings;
    private float gameTime;
    public float dealTime;
    private float moveDelay;
    public int moveCount;
    public int undoCount;
    private boolean animating;
    private boolean doubleTap;
    private int bonusType;
    private int activeSlots;
    public float dragX;
    private String statusText;
    public boolean isPressed = false;
    private float dragStartY = 0.0F;
    public boolean isPortrait = false;
    private boolean aniMoving = false;
    private int idleFrames = 0;
    public boolean autoPlayOn = false;
    public boolean helpShown = false;
    public boolean autoCompleteArmed = false;
    public int animFrame = 0;
    public float animTime = 0.0F;
    public boolean canDeal = false;
    public boolean canUndo = false;
    private float baseScale = 1.0F;
    private boolean confirmShown = false;
    public boolean gameWon = false;
    public boolean gameOver = false;
    GameActivity activity;
    FreecellGame gameModel;
    public OptionsMenu board;
    MenuPanel buttonBar;
    EventQueue controls;
    public StatisticsPanel statisticsPanel;
    /**
     * cardAlphas, cardAlphas2, cardFlags and buttonFlags are parallel per-slot arrays used at
     * indices 0 to 2. No method here allocates them, so they must hold at least three entries
     * before resetAnimation, resetCardSlot or either slide update runs.
     */
    private float[] cardAlphas;
    private float[] cardAlphas2;
    private boolean[] cardFlags;
    private boolean[] buttonFlags;
    public final ValueTable background = new ValueTable();
    public FloatingText messageBox;
    /**
     * Each array holds three sprites, one per animation slot. The shared index lets buttonSlots[i]
     * pair with cardAlphas[i] and cardFlags[i].
     */
    private final Sprite[] buttonSlots = {new Sprite(), new Sprite(), new Sprite()};
    private final Sprite[] bottomSlots = {new Sprite(), new Sprite(), new Sprite()};
    StringBuffer logBuffer;
    TextRenderer textRenderer;

    /**
     * Builds a rating penalty. The player's rating divided by 10 (integer division) goes through
     * spacingForWidth, and the result is scaled by a sigmoid weight of the opponent's level
     * against the rating. The product is truncated to an int and floored at 10: a product of 7.6
     * becomes 7 and then 10, while 42.9 stays 42. It then marks the game over and sets the
     * opponent's tier from its level divided by 10, so levels 30 to 39 all give scoreTier(3).
     */
    public void updateLevelScale() {
        int rating = GameActivity.saveData.getRating();
        float weight = ScreenUtil.sigmoidWeight(this.gameModel.opponentBoard.level, rating);
        int penalty = (int) (ScreenUtil.spacingForWidth(GameActivity.saveData.getRating() / 10) * weight);
        int minusRating = penalty < 10 ? 10 : penalty;
        GameActivity.saveData.minusRating = minusRating;
        this.gameOver = true;
        PlayerBoard player = this.gameModel.opponentBoard;
        player.tier = scoreTier(player.level / 10);
    }

    /**
     * Puts every deal counter back to its start value: a 2.0 delay, a count of 540, and zero for
     * the step, index and offsets. Queued control events are cleared before refreshBoard so none
     * of them act on the board after it has been reset.
     */
    public void resetDeal() {
        this.dealFinished = false;
        this.dealTime = 0.0F;
        this.dealDelay = 2.0F;
        this.dealCount = 540;
        this.dealCounter = 0;
        this.dealStep = 0;
        this.dealIndex = 0;
        this.dealOffsetX = 0.0F;
        this.dealOffsetY = 0.0F;
        this.controls.clear();
        this.refreshBoard();
    }

    /**
     * Chooses between two start paths. A non-chosen deal uses mode 1, and a chosen deal number
     * uses mode 2. The third applyMove argument is false for the random path and true for a chosen
     * number.
     */
    public void startGame(boolean chosenDeal, int dealNumber) {
        if (!chosenDeal) {
            this.setMode(1);
            // Continue the saved game if there is one, else deal a random one.
            if (GameActivity.saveData.savedGame.index > -1) {
                this.restoreSavedGame();
            } else {
                // nextInt(stageNum) returns 0 to stageNum-1, so with stageStartNumber 1 and
                // stageNum 500 the deal falls in 1 to 500. A stageNum of zero or less makes
                // nextInt throw IllegalArgumentException.
                this.applyMove(chosenDeal, GameActivity.random.nextInt(GameActivity.stageNum) + GameActivity.stageStartNumber, false);
            }
        } else {
            this.setMode(2);
            // The seed is stored before applyMove so the model already holds the chosen number
            // when the deal is applied.
            this.gameModel.seed = dealNumber;
            this.applyMove(chosenDeal, dealNumber, true);
        }
    }

    /**
     * Fills two parallel arrays of 104 entries each, pairing labels[i] with pileCounts[i]. Some
     * labels and many counts repeat, for example indices 6 and 8 share a label, so looking up an
     * entry by label is not unique.
     */
    public void initPlayerRanking() {
        this.labels = new String[104];
        this.pileCounts = new int[104];
        this.labels[0] = "Nebula4410";
        this.pileCounts[0] = 222;
        this.labels[1] = "RiverStone771";
        this.pileCounts[1] = 94;
        this.labels[2] = "QuietFox2208";
        this.pileCounts[2] = 97;
        this.labels[3] = "MapleLeaf3391";
        this.pileCounts[3] = 193;
        this.labels[4] = "BlueLantern";
        this.pileCounts[4] = 104;
        this.labels[5] = "CopperKite512";
        this.pileCounts[5] = 172;
        this.labels[6] = "AmberWave90";
        this.pileCounts[6] = 172;
        this.labels[7] = "GlassHarbor63";
        this.pileCounts[7] = 80;
        this.labels[8] = "AmberWave90";
        this.pileCounts[8] = 66;
        this.labels[9] = "TinSparrow448";
        this.pileCounts[9] = 104;
        this.labels[10] = "VelvetCanyon17";
        this.pileCounts[10] = 192;
        this.labels[11] = "OrbitPebble805";
        this.pileCounts[11] = 168;
        this.labels[12] = "LunarMoss";
        this.pileCounts[12] = 117;
        this.labels[13] = "CedarPond392";
        this.pileCounts[13] = 173;
        this.labels[14] = "SilentComet61";
        this.pileCounts[14] = 200;
        this.labels[15] = "NorthGale204";
        this.pileCounts[15] = 76;
        this.labels[16] = "FrostPine77";
        this.pileCounts[16] = 172;
        this.labels[17] = "ember5104";
        this.pileCounts[17] = 102;
        this.labels[18] = "Harbor3319";
        this.pileCounts[18] = 76;
        this.labels[19] = "Willow8813";
        this.pileCounts[19] = 76;
        this.labels[20] = "MarbleFinch26";
        this.pileCounts[20] = 193;
        this.labels[21] = "TidalBloom";
        this.pileCounts[21] = 104;
        this.labels[22] = "PaperCrane719";
        this.pileCounts[22] = 38;
        this.labels[23] = "StormOtter52";
        this.pileCounts[23] = 139;
        this.labels[24] = "HazelRidge308";
        this.pileCounts[24] = 168;
        this.labels[25] = "zzq48170";
        this.pileCounts[25] = 104;
        this.labels[26] = "Meadow90425";
        this.pileCounts[26] = 104;
        this.labels[27] = "Quartzline";
        this.pileCounts[27] = 76;
        this.labels[28] = "thistle5521";
        this.pileCounts[28] = 200;
        this.labels[29] = "Pebblecrest12";
        this.pileCounts[29] = 76;
        this.labels[30] = "Driftwood3307";
        this.pileCounts[30] = 76;
        this.labels[31] = "Saffron6602";
        this.pileCounts[31] = 95;
        this.labels[32] = "Wanderer";
        this.pileCounts[32] = 173;
        this.labels[33] = "Cobalt4418";
        this.pileCounts[33] = 173;
        this.labels[34] = "RedFalcon915";
        this.pileCounts[34] = 207;
        this.labels[35] = "Starling840";
        this.pileCounts[35] = 98;
        this.labels[36] = "Honeycomb";
        this.pileCounts[36] = 205;
        this.labels[37] = "Tundra881";
        this.pileCounts[37] = 167;
        this.labels[38] = "Bramblewick";
        this.pileCounts[38] = 192;
        this.labels[39] = "Juniper52177";
        this.pileCounts[39] = 222;
        this.labels[40] = "Citrine4090";
        this.pileCounts[40] = 222;
        this.labels[41] = "Larkspur6314";
        this.pileCounts[41] = 98;
        this.labels[42] = "GreenTorch";
        this.pileCounts[42] = 102;
        this.labels[43] = "KvRmola";
        this.pileCounts[43] = 165;
        this.labels[44] = "Lighthouse208";
        this.pileCounts[44] = 212;
        this.labels[45] = "Fennel29481";
        this.pileCounts[45] = 222;
        this.labels[46] = "Oakmist3371";
        this.pileCounts[46] = 31;
        this.labels[47] = "PrairieWind";
        this.pileCounts[47] = 125;
        this.labels[48] = "SilverBirch604";
        this.pileCounts[48] = 31;
        this.labels[49] = "MossyGate718";
        this.pileCounts[49] = 193;
        this.labels[50] = "Nomad";
        this.pileCounts[50] = 222;
        this.labels[51] = "CaptainOak";
        this.pileCounts[51] = 94;
        this.labels[52] = "pebble";
        this.pileCounts[52] = 97;
        this.labels[53] = "ourtvam";
        this.pileCounts[53] = 193;
        this.labels[54] = "pqlkzrtwxnbvm";
        this.pileCounts[54] = 104;
        this.labels[55] = "lanternfly";
        this.pileCounts[55] = 172;
        this.labels[56] = "Skyvault";
        this.pileCounts[56] = 172;
        this.labels[57] = "Riverlark";
        this.pileCounts[57] = 80;
        this.labels[58] = "glowworm8812406";
        this.pileCounts[58] = 66;
        this.labels[59] = "seabreeze4471";
        this.pileCounts[59] = 104;
        this.labels[60] = "Clovertop";
        this.pileCounts[60] = 192;
        this.labels[61] = "dewdrop30518";
        this.pileCounts[61] = 168;
        this.labels[62] = "Sunpatch";
        this.pileCounts[62] = 117;
        this.labels[63] = "hillcrest7730";
        this.pileCounts[63] = 173;
        this.labels[64] = "farmeadows";
        this.pileCounts[64] = 200;
        this.labels[65] = "canyonjr51903";
        this.pileCounts[65] = 76;
        this.labels[66] = "snowfield4112";
        this.pileCounts[66] = 172;
        this.labels[67] = "moonbrook";
        this.pileCounts[67] = 102;
        this.labels[68] = "Tallgrass";
        this.pileCounts[68] = 76;
        this.labels[69] = "Rainfern8267";
        this.pileCounts[69] = 76;
        this.labels[70] = "acorn2284";
        this.pileCounts[70] = 193;
        this.labels[71] = "windmill33";
        this.pileCounts[71] = 104;
        this.labels[72] = "bristle";
        this.pileCounts[72] = 38;
        this.labels[73] = "plumtree";
        this.pileCounts[73] = 139;
        this.labels[74] = "kestrel2045";
        this.pileCounts[74] = 168;
        this.labels[75] = "Graniteway607";
        this.pileCounts[75] = 104;
        this.labels[76] = "sorrel";
        this.pileCounts[76] = 104;
        this.labels[77] = "quillon";
        this.pileCounts[77] = 76;
        this.labels[78] = "cloudharp";
        this.pileCounts[78] = 200;
        this.labels[79] = "wildrose603";
        this.pileCounts[79] = 76;
        this.labels[80] = "ouiaxtr";
        this.pileCounts[80] = 76;
        this.labels[81] = "bluefinch8";
        this.pileCounts[81] = 95;
        this.labels[82] = "mellowbay7";
        this.pileCounts[82] = 173;
        this.labels[83] = "tovelin58";
        this.pileCounts[83] = 173;
        this.labels[84] = "Riverbend927";
        this.pileCounts[84] = 207;
        this.labels[85] = "pineloft44";
        this.pileCounts[85] = 98;
        this.labels[86] = "aqoruvn";
        this.pileCounts[86] = 205;
        this.labels[87] = "shoreline18";
        this.pileCounts[87] = 167;
        this.labels[88] = "fzulimbe";
        this.pileCounts[88] = 192;
        this.labels[89] = "OpalWren39";
        this.pileCounts[89] = 222;
        this.labels[90] = "tarnwick";
        this.pileCounts[90] = 222;
        this.labels[91] = "lanternkeep2916";
        this.pileCounts[91] = 98;
        this.labels[92] = "vostrela";
        this.pileCounts[92] = 222;
        this.labels[93] = "Yarro846";
        this.pileCounts[93] = 102;
        this.labels[94] = "gildmere";
        this.pileCounts[94] = 165;
        this.labels[95] = "hVonTed";
        this.pileCounts[95] = 212;
        this.labels[96] = "brightfen";
        this.pileCounts[96] = 222;
        this.labels[97] = "mintglacier93";
        this.pileCounts[97] = 31;
        this.labels[98] = "tolmira";
        this.pileCounts[98] = 125;
        this.labels[99] = "harvestmoon215";
        this.pileCounts[99] = 31;
        this.labels[100] = "ferncastle708";
        this.pileCounts[100] = 193;
        this.labels[101] = "stillwater62";
        this.pileCounts[101] = 193;
        this.labels[102] = "quiltmarsh";
        this.pileCounts[102] = 193;
        this.labels[103] = "Evergale390";
        this.pileCounts[103] = 222;
    }

    /**
     * Returns the scale to its neutral 1.0 and clears the confirmation flag so the next
     * confirmation can show again.
     */
    public void resetScale() {
        this.baseScale = 1.0F;
        this.confirmShown = false;
    }

    /**
     * Does nothing until the options board exists. The board must hold at least 16 items, because
     * indices up to 15 are written.
     */
    public void updateMenuButtons() {
        if (this.board == null) {
            return;
        }
        // Clears every highlight first, so each later step only has to turn the chosen items on.
        for (int i = 0; i < 20; i++) {
            this.board.items[i].highlighted = false;
        }

        // Item index equals mode + 1, so saved mode -1 highlights item 0, mode 0 highlights item
        // 1, and any other mode leaves both off.
        for (int i = 0; i <= 1; i++) {
            Sprite item = this.board.items[i];
            item.highlighted = i == GameActivity.saveData.mode + 1;
        }

        // Item index equals scale + 3, so saved scales -1 to 2 map onto items 2 to 5. For example,
        // scale 0 lights item 3.
        for (int i = 2; i <= 5; i++) {
            this.board.items[i].highlighted = i == GameActivity.saveData.scale + 3;
        }

        SaveData saveData = GameActivity.saveData;
        // Exactly one of items 7 and 8 is lit, depending on the handedness flag.
        if (!saveData.rightHand) {
            this.board.items[7].highlighted = true;
        } else {
            this.board.items[8].highlighted = true;
        }

        if (saveData.soundEffects) {
            this.board.items[14].highlighted = true;
        }

        // Besides the highlight, the music flag resumes or pauses the shared background player.
        // Either call is skipped when no player is loaded.
        if (saveData.music) {
            this.board.items[15].highlighted = true;
            MusicPlayer music = GameAssets.backgroundMusic;
            if (music != null) {
                music.resume();
            }
        } else {
            MusicPlayer music = GameAssets.backgroundMusic;
            if (music != null) {
                music.pause();
            }
        }
    }

    /**
     * A negative mode returns with nothing changed. Any other value indexes statistics directly,
     * so it must be below that array's length. Every counter, time and rate in the chosen record
     * goes back to zero.
     */
    public void resetStats(int mode) {
        if (mode > -1) {
            GameStats stats = GameActivity.saveData.statistics[mode];
            stats.wins = 0;
            stats.losses = 0;
            stats.draws = 0;
            stats.streak = 0;
            stats.bestStreak = 0;
            stats.bestMoves = 0;
            stats.bestTime = 0L;
            stats.totalTime = 0L;
            stats.winRate = 0.0F;
            stats.rankIndex = 0;
            stats.score = 0;
            stats.tier = 0;
        }
    }

    /**
     * Builds two parallel arrays of six entries. The display names come from string resources and
     * the package names are fixed text at the same index.
     */
    public void initPromoApps() {
        String[] names = this.appLabels = new String[6];
        this.appPackages = new String[6];
        names[0] = this.context.getResources().getString(R.string.str_app1);
        this.appPackages[0] = "com.jaltebex.solitaire";
        this.appLabels[1] = this.context.getResources().getString(R.string.str_app2);
        this.appPackages[1] = "com.jaltebex.spidersolitaire";
        this.appLabels[2] = this.context.getResources().getString(R.string.str_app3);
        this.appPackages[2] = "com.jaltebex.freecell";
        this.appLabels[3] = this.context.getResources().getString(R.string.str_app4);
        this.appPackages[3] = "com.jaltebex.projecto";
        this.appLabels[4] = this.context.getResources().getString(R.string.str_app5);
        this.appPackages[4] = "com.jaltebex.blockpuzzleultimate";
        this.appLabels[5] = this.context.getResources().getString(R.string.str_app6);
        this.appPackages[5] = "com.jaltebex.sweetcookiesaga";
        // nextInt(6) yields 0 to 5. The value is kept in disconnectTimer and works as an index
        // into appLabels and appPackages.
        int promoIndex = GameActivity.random.nextInt(6);
        this.disconnectTimer = promoIndex;
        // Entries 2 and 3 are never picked; they fall back to the first app.
        if (promoIndex == 2) {
            this.disconnectTimer = 0;
        } else if (promoIndex == 3) {
            this.disconnectTimer = 0;
        }
    }

    /**
     * Places the animation off-screen at x = -500 when bonusType is 0 and at x = 500 otherwise,
     * then clears the win and tap flags.
     */
    public void resetAnimation() {
        int type = this.bonusType;
        if (type == 0) {
            this.centerX = -500.0F;
        } else if (type == 1) {
            this.centerX = 500.0F;
        } else {
            this.centerX = 500.0F;
        }

        this.doubleTap = false;
        this.hasWon = false;
        this.canUndo3 = false;
        this.cardY = 0.0F;
        this.elapsedTime2 = 0.0F;

        // Each slot restarts at alpha 0.7 and secondary alpha 0.3. Its 16 particles gather at
        // centerX + (i - 1.5) * 90, which gives offsets of -135, -45 and +45 for slots 0, 1 and 2.
        for (int i = 0; i < 3; i++) {
            this.cardAlphas[i] = 0.7F;
            this.cardAlphas2[i] = 0.3F;
            this.cardFlags[i] = false;

            for (int j = 0; j < 16; j++) {
                this.bottomSlots[i].particles[j].setPosition(this.centerX + (i - 1.5F) * 90.0F, this.cardY);
                this.bottomSlots[i].particles[j].reset();
            }
        }

        // This is float division, so a zero moveDelay produces Infinity or NaN instead of
        // throwing. animating is set last, after every slot value is in place.
        this.aspectRatio = this.gameTime / this.moveDelay;
        this.animating = true;
    }

    /**
     * Does nothing without a text renderer, and only does work on the first call. Once
     * digitStrings is filled, the null check skips both loops.
     */
    public void initNumberLabels() {
        if (this.textRenderer == null) {
            return;
        }
        if (this.digitStrings == null) {
            this.digitStrings = new String[60];
            int number = 0;
            // Pre-render two-digit strings so later draws hit the glyph cache.
            for (int i = 0; i < 60; i++) {
                // Values under 10 get a leading zero, so the array holds "00" to "59".
                if (i < 10) {
                    this.digitStrings[i] = "0" + i;
                } else {
                    this.digitStrings[i] = Integer.toString(i);
                }

                this.textRenderer.drawText(0.0F, -500.0F, this.digitStrings[i], 0, 20);
            }

            // number still starts at 0 here. This loop draws the unpadded strings "0" to "99",
            // also off-screen.
            for (; number < 100; number++) {
                this.textRenderer.drawText(-500.0F, -500.0F, Integer.toString(number), 0, 20);
            }
        }
    }

    /**
     * When recordLoss is set, it records a loss and refreshes stats. It logs an event only after
     * more than 35 moves in game mode 1, and uses the previous deal type to pick the "RandomDeal"
     * or "WinningDeal" category.
     */
    public void finishRound(int dealType, boolean recordLoss) {
        if (recordLoss) {
            this.recordStat(0, 1);
            this.refreshStats();
            FreecellGame game = this.gameModel;
            if (game.moveCount > 35 && this.gameMode == 1) {
                // The previous deal type must be read here, because the next deal's type
                // overwrites gameModel.dealType further down.
                int previousType = game.dealType;
                if (previousType == 0) {
                    if (GameActivity.analytics != null) {
                        // The shared buffer is cleared before each event so earlier text never
                        // leaks in. Example: gameMode 3 gives "Gamemode3_LOSE".
                        this.logBuffer.setLength(0);
                        this.logBuffer.append("Gamemode");
                        this.logBuffer.append(this.gameModel.gameMode);
                        this.logBuffer.append("_LOSE");
                        GameActivity.logIntegrityEvent("RandomDeal", this.logBuffer.toString(), this.gameModel.seed);
                    }
                } else if (previousType == 1 && GameActivity.analytics != null) {
                    this.logBuffer.setLength(0);
                    this.logBuffer.append("Gamemode");
                    this.logBuffer.append(this.gameModel.gameMode);
                    this.logBuffer.append("_LOSE");
                    GameActivity.logIntegrityEvent("WinningDeal", this.logBuffer.toString(), this.gameModel.seed);
                }
            }
        }

        this.gameModel.dealType = dealType;
        Random random = GameActivity.random;
        // The roll nextInt(100) + 1 lies in 1 to 100. Rolls of 30 or more (71 of 100 values) call
        // randomCard. Rolls of 1 to 29 pick from the stage range the same way startGame does. A
        // roll of 29, for example, takes the range path.
        int deal = random.nextInt(100) + 1 >= 30 ? this.randomCard() : random.nextInt(GameActivity.stageNum) + GameActivity.stageStartNumber;

        FreecellGame game = this.gameModel;
        // A pending deal (nextDeal above -1) overrides the random pick and is consumed by
        // resetting it to -1, so it applies only once.
        int pendingDeal = game.nextDeal;
        if (pendingDeal > -1) {
            game.nextDeal = -1;
            deal = pendingDeal;
        }

        // The redraw flag is cleared before the new deal is applied in mode 1.
        this.needsRedraw = false;
        this.applyMove(false, deal, true);
        this.setMode(1);
    }

    /**
     * The click plays at volume 0.35 only when sound effects are on.
     */
    public void toggleControls() {
        if (GameActivity.saveData.soundEffects) {
            GameAssets.clickSound.play(0.35F);
        }

        // The compound assignment flips canUndo2 and the if tests the new value. True shows hint,
        // undo and restart and hides the alternate button. False does the reverse, so the two sets
        // are never visible together.
        if (this.canUndo2 ^= true) {
            this.buttonBar.buttonGroup.hide(this.buttonBar.altButton);
            this.buttonBar.buttonGroup.show(this.buttonBar.hintButton);
            this.buttonBar.buttonGroup.show(this.buttonBar.undoButton);
            this.buttonBar.buttonGroup.show(this.buttonBar.restartButton);
        } else {
            this.buttonBar.buttonGroup.hide(this.buttonBar.hintButton);
            this.buttonBar.buttonGroup.hide(this.buttonBar.undoButton);
            this.buttonBar.buttonGroup.hide(this.buttonBar.restartButton);
            this.buttonBar.buttonGroup.show(this.buttonBar.altButton);
        }
    }

    /**
     * slot must be 0 to 2. Setting buttonFlags puts the slot back into updateSlideAnim. Alpha
     * restarts at 0.8, below the 0.95 trigger, so the slot rises again before it launches.
     */
    public void resetCardSlot(int slot) {
        this.cardAlphas2[slot] = 1.0F;
        this.cardAlphas[slot] = 0.8F;
        this.cardFlags[slot] = false;
        this.buttonFlags[slot] = true;
    }

    /**
     * Works as a two-phase cycle per flagged slot. In the rising phase, alpha grows by 1.9 × delta
     * until it passes 0.95, and then the slot's sprite launches and cardFlags is set. In the
     * falling phase, alpha drops back, clamps at 0.8 and clears buttonFlags so the slot stops
     * updating. With delta 1/60 starting from 0.8, alpha reaches about 0.958 on the fifth frame
     * and launches on the sixth.
     */
    public void updateSlideAnim(float delta) {
        for (int i = 0; i < 3; i++) {
            if (this.buttonFlags[i]) {
                if (!this.cardFlags[i]) {
                    float alpha = this.cardAlphas[i];
                    if (alpha <= 0.95F) {
                        this.cardAlphas[i] = alpha + 1.9F * delta;
                    } else {
                        float x;
                        float y = -230.0F;
                        // Launch points depend on orientation. In portrait, y is -230 for slots 0
                        // and 2 and -250 for slot 1. In landscape with screenScale 1, the slots
                        // land at (centerX - 200, -200), (centerX, -220) and (centerX + 220,
                        // -180).
                        switch (i) {
                            case 0:
                                x = this.centerX - 200.0F * screenScale;
                                if (!this.isPortrait) {
                                    y = screenScale * -220.0F + 20.0F;
                                }
                                break;
                            case 1:
                                x = this.centerX;
                                y = this.isPortrait ? -250.0F : screenScale * -220.0F;
                                break;
                            case 2:
                                x = this.centerX + 220.0F * screenScale;
                                if (!this.isPortrait) {
                                    y = screenScale * -200.0F + 20.0F;
                                }
                                break;
                            default:
                                x = 0.0F;
                                y = 0.0F;
                        }

                        if (GameActivity.saveData.soundEffects) {
                            GameAssets.moveSound.play(0.5F);
                        }

                        this.buttonSlots[i].startRandom(x, y);
                        this.cardFlags[i] = true;
                    }
                } else {
                    float alpha = this.cardAlphas[i];
                    if (alpha <= 0.8F) {
                        this.cardAlphas[i] = 0.8F;
                        // Only slot 2 settling sets hasWon, so the flag marks the end of the whole
                        // three-slot sequence.
                        if (i == 2) {
                            this.hasWon = true;
                        }

                        this.buttonFlags[i] = false;
                    } else {
                        this.cardAlphas[i] = alpha - 1.9F * delta;
                    }
                }
            }
        }
    }

    /**
     * Calls applyMoveScore(4) while the player's progress is below 0.1, unless the game mode is
     * already 4. It runs again on every call for as long as both conditions hold.
     */
    public void checkTimeout() {
        if (this.gameModel.playerBoard.progress < 0.1F && this.gameMode != 4) {
            this.applyMoveScore(4);
        }
    }

    /**
     * Uses the same rise, launch and settle cycle as updateSlideAnim, with two differences. It
     * also sets cardAlphas2 to 1.0 at launch, and it never clears buttonFlags, so a settled slot
     * keeps being clamped to 0.8 on every call.
     */
    public void updateSlideAnimTouch(float delta, float elapsed, float start) {
        // Slots are timed from start. With start 1.0 and elapsed 1.9, progress is 0.9, so slots 0
        // (above 0.4) and 1 (above 0.8) run while slot 2 waits for more than 1.2. When activeSlots
        // is 2, slot 2 never runs and this method never sets hasWon.
        float progress = elapsed - start;

        for (int i = 0; i < 3; i++) {
            // Each slot starts once the progress passes its own 0.4 step.
            if (i < this.activeSlots && progress > (i + 1) * 0.4F) {
                if (!this.cardFlags[i]) {
                    float alpha = this.cardAlphas[i];
                    if (alpha <= 0.95F) {
                        this.cardAlphas[i] = alpha + 1.9F * delta;
                    } else {
                        float x;
                        float y = -230.0F;
                        switch (i) {
                            case 0:
                                x = this.centerX - 200.0F * screenScale;
                                if (!this.isPortrait) {
                                    y = screenScale * -220.0F + 20.0F;
                                }
                                break;
                            case 1:
                                x = this.centerX;
                                y = this.isPortrait ? -250.0F : screenScale * -220.0F;
                                break;
                            case 2:
                                x = this.centerX + 220.0F * screenScale;
                                if (!this.isPortrait) {
                                    y = screenScale * -200.0F + 20.0F;
                                }
                                break;
                            default:
                                x = 0.0F;
                                y = 0.0F;
                        }

                        if (GameActivity.saveData.soundEffects) {
                            GameAssets.moveSound.play(0.5F);
                        }

                        this.buttonSlots[i].startRandom(x, y);
                        this.cardAlphas2[i] = 1.0F;
                        this.cardFlags[i] = true;
                    }
                } else {
                    float alpha = this.cardAlphas[i];
                    if (alpha <= 0.8F) {
                        this.cardAlphas[i] = 0.8F;
                        // hasWon is set again on each call after slot 2 settles, because nothing
                        // here stops the slot.
                        if (i == 2) {
                            this.hasWon = true;
                        }
                    } else {
                        this.cardAlphas[i] = alpha - 1.9F * delta;
                    }
                }
            }
        }
    }

    /**
     * Flips the model's auto-finish flag. Calling it twice restores the original value.
     */
    public void toggleAutoPlay() {
        this.gameModel.autoFinishing ^= true;
    }

    /**
     * Sets the ad flag from the total win count. At 1 to 9 wins, only multiples of 3 (3, 6, 9) set
     * it, together with autoPlayOn. At 10 to 20, only even counts set it: exactly 10 sets canUndo,
     * and 12 to 20 set autoPlayOn. A total of 0 or anything above 20 falls to the last branch,
     * which sets both flags every time.
     */
    public void checkRewardTier() {
        int totalWins = GameActivity.saveData.getTotalWins();
        if (totalWins > 0 && totalWins < 10) {
            if (totalWins % 3 == 0) {
                GameActivity.adShowing = true;
                this.autoPlayOn = true;
            }
        } else if (totalWins >= 10 && totalWins <= 20) {
            if (totalWins % 2 == 0) {
                GameActivity.adShowing = true;
                if (totalWins == 10) {
                    this.canUndo = true;
                } else {
                    this.autoPlayOn = true;
                }
            }
        } else {
            GameActivity.adShowing = true;
            this.autoPlayOn = true;
        }
    }

    /**
     * Flips isPressed and tests the new value, in the same way as toggleControls. True shows the
     * auto-play and sound buttons in place of the alternate button. False swaps them back, and no
     * click sound plays.
     */
    public void toggleSoundButton() {
        if (this.isPressed ^= true) {
            this.buttonBar.buttonGroup.hide(this.buttonBar.altButton);
            this.buttonBar.buttonGroup.show(this.buttonBar.autoPlayButton);
            this.buttonBar.buttonGroup.show(this.buttonBar.soundButton);
        } else {
            this.buttonBar.buttonGroup.hide(this.buttonBar.autoPlayButton);
            this.buttonBar.buttonGroup.hide(this.buttonBar.soundButton);
            this.buttonBar.buttonGroup.show(this.buttonBar.altButton);
        }
    }
}
