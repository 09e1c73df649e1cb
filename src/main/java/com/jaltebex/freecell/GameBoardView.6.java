package com.jaltebex.freecell;

import android.view.GestureDetector;
import android.view.View;

import core.ButtonLayout;
import core.EffectLayer;
import core.MatchState;
import core.Popup;
import core.RatingMath;
import core.SaveData;
import core.ScrollMenu;
import core.TouchButton;

import engine.Anchor;
import app.audio.Assets;
import engine.Viewport;

import graphics.SpriteBatch;
import graphics.TextRenderer;
import graphics.Textures;

import screen.BaseGameView;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * board screen: update clears the frame and runs the update and draw pair for the current mode,
 * then effects, the game-over bounce and the online opponent.
 */
public class GameBoardView extends BaseGameView implements View.OnTouchListener, GestureDetector.OnGestureListener {
    public static float dragOffsetY;
    public static float cardScale2;
    public static float screenScale;
    public boolean initialized;
    private String footerText;
    public int flipCount;
    public String[] captions;
    public String[] labels;
    public float dragOffset;
    public float dt;
    public float elapsedTime;
    public float spawnTimer;
    public float scrollOffset;
    public int dropIndex;
    public float cycleTimer;
    public int pendingAction;
    public float panelOffset;
    public boolean animating2;
    public int pileOffset;
    public int mode;
    public int selectedPile;
    public int idleCount;
    public float dragStartX;
    public int trailCount;
    public float dragStartY;
    public int hintCount;
    public short scoreValue;
    public boolean dealing;
    public boolean animateCards;
    public boolean hintsShown;
    public boolean menuOpen;
    public boolean flagged;
    public boolean autoMove;
    private float lastTouchX;
    public boolean resultShown;
    GestureDetector gestureDetector;
    private float lastTouchY;
    private float touchTime;
    private boolean hasSlots;
    public String playerName;
    private boolean touchHandled;
    String[] digitStrings;
    private float progressValue;
    public float scrollVelocity;
    private float stackHeight; // XP threshold before the gain
    public int selectedItem;
    private float altStackHeight; // XP threshold after the gain
    private int completedStacks; // level before the gain
    private int winnerIndex;
    public float boardWidth;
    private int cardStyle;
    private String xpText;
    public float boardHeight;
    private String lastText;
    public boolean locked = false;
    public boolean dragging3 = false;
    private float cardLift = 0.0F;
    private float animTimer = 0.0F;
    private float slideOffset = 0.0F;
    private boolean dragStarted = false;
    public boolean isLandscape = false;
    private int menuPage = 0;
    public boolean showHighlight = false;
    public boolean hintVisible = false;
    public int tapCount = 0;
    public float hintAlpha = 0.0F;
    public float hintTimer = 0.0F;
    public boolean hintRequested = false;
    public boolean undoRequested = false;
    public boolean menuRequested = false;
    private float boardScale = 1.0F;
    private boolean zoomed = false;
    public boolean paused = false;
    public boolean confirmVisible = false;
    public boolean exitRequested = false;
    public boolean needsRefresh = false;
    public boolean resultSaved = false;
    public int animCount = 0;
    public float scoreDelta = 0.0F;
    GameActivity activity;
    Textures drawer;
    SpriteBatch batch;
    GameState gameState;
    public ScrollMenu flingPhysics;
    ButtonLayout dragSource;
    Popup popup;
    private boolean[] slotFlags;
    private Anchor dragAnchor;
    public final Viewport viewport;
    public EffectLayer launcherPhysics;
    private final Anchor[] cellAnchors;
    private final Anchor[] foundationAnchors;
    StringBuffer bonusBuffer;
    TextRenderer renderer;

    public void finishGame(int result) {
        if (result == 0) {
            if (GameActivity.saveData.soundOn) {
                Assets.winSound.play(0.7f);
            }
            recordMove(0, 0);
            cardStyle = computeDifficulty();
            int base = computeBonus();
            if (gameState.gameMode == 0) {
                bonusBuffer.setLength(0);
                bonusBuffer.append(game.getResources().getString(2131755418));
                bonusBuffer.append(" Bouns! +");
                bonusBuffer.append((int) (base + cardStyle * 0.3f));
                footerText = bonusBuffer.toString();
            } else {
                footerText = "";
            }
            // in game mode 0 the XP is base * (cardStyle * 0.3 + 2); e.g. base 100 and cardStyle 2
            // give 260.
            addExperience(gameState.gameMode == 0 ? (int) (base * (cardStyle * 0.3f + 2.0f)) : base);
            winnerIndex = 0;
            needsRefresh = true;
            // a negative moveCount marks the game over: it starts the card bounce in update and
            // makes undo do nothing.
            gameState.moveCount = -1;
            refreshStats();
            refreshStatus();
            animCount = 0;
            if (hasPendingSave()) {
                saveProgress();
            }
        }
        // the game-over mode is entered for every result, not only a win.
        setMode(3);
    }

    /**
     * opening hides every button and shows only the sound panel; closing shows only the menu
     * button again.
     */
    public void toggleSound() {
        boolean wasOn = dragging3;
        dragging3 = !wasOn;
        if (!wasOn) {
            dragSource.group.hideAll();
            dragSource.group.show(dragSource.soundPanel);
            return;
        }
        dragSource.group.hide(dragSource.soundPanel);
        dragSource.group.show(dragSource.menuButton);
    }

    /**
     * codes 0 and 3 are a win, 1 and 2 a loss, 4 compares scores, and any other code takes the
     * draw branch with no rating change. winnerA is 1 only for code 1, and only then can a loss
     * lower cardStyle by one.
     */
    public void scoreMove(int winner) {
        int winnerA = 0, winningTeam = 0;
        switch (winner) {
            case 0:
                winningTeam = 0;
                winnerA = 0;
                break;
            case 1:
                winningTeam = 1;
                winnerA = 1;
                break;
            case 2:
                winningTeam = 1;
                winnerA = 0;
                break;
            case 3:
                winningTeam = 0;
                winnerA = 0;
                break;
            case 4:
                if (gameState.player.score > gameState.opponent.score) {
                    winningTeam = 0;
                    winnerA = 0;
                } else if (gameState.player.score < gameState.opponent.score) {
                    winningTeam = 1;
                    winnerA = 0;
                } else {
                    winningTeam = 2;
                    winnerA = 0;
                }
                break;
            default:
                winningTeam = -1;
                winnerA = 0;
                break;
        }

        SaveData data = GameActivity.saveData;
        data.roundCounter = 0;
        int maxCoins = data.getRating();

        // a win pays poolSize * (1 - coinRatio) and a loss costs poolSize * coinRatio; e.g. pool
        // 200 and ratio 0.25 give +150 or -50. Ratings are kept in tenths, so those show as +15
        // and -5.
        float coinRatio = RatingMath.winProbability(gameState.opponent.rating, maxCoins);

        float poolSize = RatingMath.stakeFor(GameActivity.saveData.getRating() / 10);

        cardStyle = computeDifficulty();

        if (winningTeam == 0) {
            int reward = (int) (poolSize * (1.0f - coinRatio));
            // the change is at least 10, one shown point, but a win pays 0 once the shown rating
            // is 5500 or more.
            if (reward < 10) {
                reward = 10;
            }
            if (GameActivity.saveData.getRating() / 10 >= 5500) {
                reward = 0;
            }
            GameActivity.saveData.rating += reward;
            // a ticket is spent only on an offline win, and tickets never go below 0.
            if (!MatchState.online) {
                GameActivity.saveData.tickets--;
            }
            if (GameActivity.saveData.tickets < 0) {
                GameActivity.saveData.tickets = 0;
            }
            bonusBuffer.setLength(0);
            bonusBuffer.append("+");
            bonusBuffer.append(reward / 10);
            // rating gained
            lastText = bonusBuffer.toString();
            recordMove(1, 0);
            int base = computeBonus();
            bonusBuffer.setLength(0);
            bonusBuffer.append("Winning Bouns! +");
            bonusBuffer.append((int) (base * (2.0f + cardStyle * 0.3f)));
            footerText = bonusBuffer.toString();
            addExperience((int) (base * (3.0f + cardStyle * 0.3f))); // xp gained
            winnerIndex = 0; // 0 = won
            if (GameActivity.saveData.soundOn) {
                Assets.winSound.play(0.7f);
            }
        } else if (winningTeam == 1) {
            int reward = (int) (poolSize * coinRatio);
            if (reward < 10) {
                reward = 10;
            }
            // a loss costs nothing while the shown rating is 700 or less.
            if (GameActivity.saveData.getRating() / 10 <= 700) {
                reward = 0;
            }
            GameActivity.saveData.rating -= reward;
            bonusBuffer.setLength(0);
            bonusBuffer.append("-");
            bonusBuffer.append(reward / 10);
            // rating lost
            lastText = bonusBuffer.toString();
            if (winnerA != 0 && cardStyle > 0) {
                cardStyle--;
            }
            recordMove(1, 1);
            int base = computeBonus();
            bonusBuffer.setLength(0);
            bonusBuffer.append("MultiPlayer Bonus! +");
            bonusBuffer.append((int) (base * (0.5f + cardStyle * 0.3f)));
            footerText = bonusBuffer.toString();
            addExperience((int) (base * (1.5f + cardStyle * 0.3f))); // smaller xp
            // reward
            winnerIndex = 1; // 1 = lost
            if (GameActivity.saveData.soundOn) {
                Assets.loseSound.play(0.5f);
            }
        } else {
            bonusBuffer.setLength(0);
            bonusBuffer.append("+");
            bonusBuffer.append(0);
            lastText = bonusBuffer.toString();
            footerText = "";
            recordMove(1, 2);
            addExperience(computeBonus() / 5);
            winnerIndex = 2; // 2 = draw
            if (GameActivity.saveData.soundOn) {
                Assets.winSound.play(0.7f);
            }
        }
        PlayerInfo slot = gameState.opponent;
        slot.ratingText = String.valueOf(slot.rating / 10);
        // summary string of wins-losses-draws-level-session id, taken from stats[1].
        playerName = GameActivity.saveData.stats[1].wins + "-" + GameActivity.saveData.stats[1].losses + "-"
                + GameActivity.saveData.stats[1].draws + "-" + GameActivity.saveData.getLevel() + "-"
                + Assets.session.id;
        refreshStats();
        needsRefresh = true;
        refreshStatus();
        setMessageCode(3);
        setMode(4);
    }

    public void toggleAutoPlay() {
        autoMove = !autoMove;
        if (autoMove) {
            dragSource.group.hide(dragSource.menuButton);
            dragSource.group.show(dragSource.autoPlayPanel);
            dragSource.group.show(dragSource.autoPlayLabel);
        } else {
            dragSource.group.hide(dragSource.autoPlayPanel);
            dragSource.group.hide(dragSource.autoPlayLabel);
            dragSource.group.show(dragSource.menuButton);
        }
    }

    /**
     * at most one level per call: a gain reaching the threshold subtracts it once, and any excess
     * past the next threshold stays as xp. E.g. xp 80, amt 50 and threshold 100 leave xp 30.
     */
    public void addExperience(int amt) {
        // oldXP holds getLevel() from before the gain, not an xp amount.
        int oldXP = GameActivity.saveData.getLevel();
        hasSlots = false;
        int currentXp = GameActivity.saveData.xp;
        progressValue = currentXp;
        int gain = currentXp + amt;
        // the threshold before the gain goes to stackHeight and the one after to altStackHeight;
        // progressValue and completedStacks keep the xp and level from before.
        int threshold = computeReward();
        stackHeight = threshold;
        completedStacks = GameActivity.saveData.getLevel();
        if (gain >= threshold) {
            if (GameActivity.saveData.getLevel() < 1500) {
                GameActivity.saveData.levelCounter++;
                hasSlots = true;
            }
            gain -= threshold;
            // going from a level ending in 99 to one ending in 00 shows a milestone for the
            // current orientation and discards the leftover xp.
            if (GameActivity.saveData.getLevel() % 100 == 0 && oldXP % 100 == 99) {
                if (isLandscape) {
                    gameState.showLandscapeMilestone();
                } else {
                    gameState.showPortraitMilestone();
                }
                gain = 0;
            }
        }
        // at level 1500 levelCounter stops rising and xp is held at 0.
        if (GameActivity.saveData.getLevel() < 1500) {
            GameActivity.saveData.xp = gain;
        } else {
            GameActivity.saveData.xp = 0;
        }
        altStackHeight = computeReward();
        bonusBuffer.setLength(0);
        bonusBuffer.append("+");
        bonusBuffer.append(amt);
        bonusBuffer.append(" XP");
        xpText = bonusBuffer.toString();
    }

    public void toggleFlag() {
        flagged = !flagged;
        if (flagged) {
            dragSource.group.hide(dragSource.menuButton);
            dragSource.group.show(dragSource.flagPanel);
            dragSource.group.show(dragSource.flagLabel);
        } else {
            dragSource.group.hide(dragSource.flagPanel);
            dragSource.group.hide(dragSource.flagLabel);
            dragSource.group.show(dragSource.menuButton);
        }
    }

    /**
     * stats are published only when no game is in progress; the deal uses valueAt(dropIndex), kept
     * in pendingAction.
     */
    public void redraw() {
        if (!gameState.inProgress) {
            publishStats();
        }
        dragStartY = 0;
        dragStartX = 0;
        flagged = false;
        gameState.autoCompleteReady = false;
        pendingAction = valueAt(dropIndex);
        setMessageCode(2);
        dealGame(true, pendingAction);
    }

    /**
     * a press marks an item, a release over a pressed item acts on it, and any release clears
     * every pressed flag. The hit box reaches dragDistX + 10 left of the item x, 10 right, and 32
     * above and below; items must hold at least 20 entries.
     */
    public void handleTouchAt(float tx, float ty, boolean down) {
        ScrollMenu menu = flingPhysics;
        float offset = -menu.scroll + menu.top;
        // the widened hit width carries over to the following items
        float dragDistX = 40;
        float dragDistY = 32;

        for (int i = 0; i < 20; i++) {
            Anchor item = flingPhysics.items[i];

            float menuX = item.x;
            float btnY = item.y + offset;

            // items 6, 9, 13 and 16 are never hit but still lose their pressed flag on release.
            if (i != 6 && i != 9 && i != 13 && i != 16) {
                if (i == 0 || i == 10 || i == 11 || i == 12 || i == 14 || i == 15 || i == 17 || i == 18) {
                    // the wide box is 600 in portrait and 460 * screenScale in landscape.
                    dragDistX = isLandscape ? screenScale * 460 : 600;
                }

                if (tx >= menuX - dragDistX - 10 && tx <= menuX + 10 && ty >= btnY - dragDistY && ty <= btnY + dragDistY) {
                    if (down) {
                        // mark the item as pressed
                        item.pressed = true;
                    } else if (item.pressed) {
                        // act on release
                        handleButton(i);
                    }
                }
            }

            if (!down) {
                flingPhysics.items[i].pressed = false;
            }
        }
    }

    /**
     * undo: rebuilds the board, replays every recorded move but the last through pickUp and
     * release, then sends the last move's cards back toward its source slot as moving cards; the
     * board is left alone unless moveCount is above 0.
     */
    public void playMove() {
        if (gameState.moveCount > 0) {
            if (GameActivity.saveData.soundOn) {
                Assets.undoSound.play(1f);
            }

            refreshBoard(gameState.inProgress);
            // source slot and row are packed as row * 39 + slot
            int lastMove = gameState.board.lastMove;
            // e.g. lastMove 125 gives slot 125 % 39 = 8 and row 125 / 39 = 3.
            int startStack = lastMove % 39;
            int endStack = lastMove / 39;

            boolean updateSlot = true;
            for (int i = 0; i < gameState.moveCount; i++) {
                int pile = gameState.history.sources[i];
                byte index = gameState.history.indices[i];

                if (i < gameState.moveCount - 1) {

                    // the move replayed just before the undone one, and the undone one itself, are
                    // placed with instant set; instant is cleared again after the loop.
                    if (i == gameState.moveCount - 2) {
                        gameState.board.instant = true;
                    }
                    gameState.pickUp(pile, index, 0);

                    gameState.flipped = gameState.history.flipFlags[i] == 1;
                    gameState.targetPile = gameState.history.targets[i];

                    gameState.release(0, 0, 2);
                }

                // the last recorded move is put back at its source
                if (i == gameState.moveCount - 1) {
                    gameState.board.instant = true;

                    // piles 0 to 7 are columns and 8 to 11 are cells, indexed as pile - 8; slots 0
                    // to 7 are column slots.
                    if (pile > -1 && pile < 8) {

                        if (startStack > -1 && startStack < 8) {
                            if (endStack == 0 && index == 0) {
                                updateSlot = false;
                            }
                            // every card from index to the column end moves, each one 46 *
                            // cardScale2 lower than the last; e.g. with cardScale2 1, dragOffsetY
                            // 0 and endStack 2 the card at index lands at 80 + (2 - 6.5) * 46 =
                            // -127.
                            for (int row = index; row < 39; row++) {

                                gameState.board.columns[pile][row].x = gameState.board.slots[startStack].x;
                                gameState.board.columns[pile][row].y = 80 * cardScale2 + (endStack + row - index - 6.5f) * 46 * cardScale2
                                        - dragOffsetY;
                                gameState.board.columns[pile][row].moving = true;
                            }
                        } else {
                            gameState.board.columns[pile][index].x = gameState.board.slots[startStack].x;
                            gameState.board.columns[pile][index].y = gameState.board.slots[startStack].y;
                            gameState.board.columns[pile][index].moving = true;
                        }

                    } else if (pile > 7 && pile < 12) {

                        if (startStack > -1 && startStack < 8) {

                            gameState.board.cells[pile - 8].x = gameState.board.slots[startStack].x;
                            gameState.board.cells[pile - 8].y = 80 * cardScale2 + (endStack - 6.5f) * 46 * cardScale2
                                    - dragOffsetY;
                            gameState.board.cells[pile - 8].moving = true;

                        } else {
                            if (startStack > 7 && startStack < 12) { // cell to cell
                                updateSlot = false;
                            }
                            gameState.board.cells[pile - 8].x = gameState.board.slots[startStack].x;
                            gameState.board.cells[pile - 8].y = gameState.board.slots[startStack].y;
                            gameState.board.cells[pile - 8].moving = true;
                        }
                    }

                    gameState.board.instant = false;
                }
            }

            // moveCount never drops below 0, and undoCount counts each undo done.
            gameState.moveCount--;

            if (gameState.moveCount < 0) {
                gameState.moveCount = 0;
            }
            gameState.board.instant = false;

            gameState.undoCount++;

            // updateSlot is false for a cell-to-cell undo and for a run from card 0 back to row 0
            // of a column slot, so slots are not refreshed then.
            if (updateSlot) {
                gameState.refreshSlots(false);
            }

        }

        // busy is cleared even when there was nothing to undo.
        gameState.busy = false;

        // auto-complete is offered only while moves remain after the undo.
        if (gameState.canAutoComplete() && !gameState.autoCompleting && gameState.moveCount > 0) {
            gameState.autoCompleteReady = true;
        }
    }

    @Override
    public void dispose() {}

    /**
     * a release within 110 of the dial centre picks an option; in portrait the centre is offset by
     * -30 * screenScale in y. Menu pages other than 0 and 2 only click.
     */
    public void processFling() {
        TouchButton button = dragSource.group.buttons[dragSource.dialButton];
        if (button.released) {

            float h = isLandscape ? 0 : -30 * screenScale;
            float radius = 110;
            int index = 0;

            button.released = false;
            float x = button.offsetX;
            float y = button.offsetY;

            // a release inside the dial picks an option, outside it closes the dial
            if (x <= radius && x >= -radius && y <= radius + h && y >= -radius + h) {
                int menuState = menuPage;

                if (menuState == 0) {
                    // page 0 splits x into columns: x of -110 gives 0, 0 gives 1, 60 and above
                    // gives 2; inside the box the column is never below 0.
                    int column = (int) (x / 100 + 1.5f);
                    if (column >= 0) {
                        index = column;
                    }
                    GameActivity.saveData.selectedOption = index <= 2 ? index : 2;

                } else if (menuState == 2) {
                    int col = (int) (x / 60 + 0.5f);
                    int row = (int) (y + h / 60 + 0.5f);

                    if (col < 0) {
                        col = 0;
                    }
                    if (col > 1) {
                        col = 1;
                    }
                    if (row < 0) {
                        row = 0;
                    }
                    if (row > 1) {
                        row = 1;
                    }

                    // page 2 grid: col 0 row 0 gives 0, col 0 row 1 gives 2, col 1 row 0 gives 1,
                    // col 1 row 1 gives 3.
                    if (col == 0) {
                        if (row == 1) {
                            index = 2;
                        }
                    } else {
                        if (row == 0) {
                            index = 1;
                        } else if (row == 1) {
                            index = 3;
                        }
                    }

                    GameActivity.saveData.selectedGridOption = index;
                }

                if (GameActivity.saveData.soundOn) {
                    Assets.clickSound.play(0.35f);
                    return;
                }

            } else {
                if (GameActivity.saveData.soundOn) {
                    Assets.clickSound.play(0.35f);
                }
                toggleHelp();

                needsRefresh = true;
            }

        }
    }

    @Override
    public void pause() {
        if (renderer != null) {
            renderer.release();
        }
        if (batch != null) {
            batch.boundTexture = null;
        }
    }

    public void onConfirm() {
    }

    @Override
    public void update(float deltaTime) {
        this.dt = deltaTime;
        // dt is capped at 0.019 s, so a stalled frame of e.g. 0.1 s moves animations only one
        // capped step; elapsedTime and scoreDelta still take the full deltaTime.
        if (deltaTime > 0.019f) {
            this.dt = 0.019f;
        }
        this.elapsedTime += deltaTime;

        GL10 gl = glGraphics.getGL();

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        // the clear colour set here applies from the next glClear on.
        gl.glClearColor(0, 0, 0, 1);

        switch (mode) {
            case 0:
                updateStartup();
                drawTitle();
                break;
            case 1:
            case 2:
                updateFrame();
                drawBoard2();
                break;
            case 3:
                updateGameOver();
                drawGameOver();
                break;
            case 4:
                updateAndDraw();
                drawMessage();
                break;
            case 5:
                onConfirm();
                onIdle();
                break;
            case 6:
                processTouchEvents();
                drawBoard();
                break;
            case 7:
                handleTap();
                drawGrid();
                break;
            case 8:
                handleAutoPlay();
                drawTutorialPage();
                break;
            default:
                break;
        }

        if (launcherPhysics.active) {
            updateEffects();
            drawSelectedCard();
        }

        // card bounce while the game is over: cardLift eases toward -25 until it passes -17, then
        // toward 10 until it reaches 0; after two bounces it rests until animTimer passes 2 s.
        // E.g. from 0 with dt 0.019 the first step is -25 * 0.019 * 7 = -3.3.
        if (gameState.moveCount < 0) {
            this.animTimer += this.dt;
            if (slideOffset <= 1) {
                if (!dragStarted) {
                    this.cardLift += (-25 - this.cardLift) * this.dt * 7;

                    if (this.cardLift <= -17) {
                        dragStarted = true;
                    }
                } else {
                    this.cardLift += (10 - this.cardLift) * this.dt * 3;
                    if (this.cardLift >= 0) {
                        dragStarted = false;
                        this.cardLift = 0;
                        this.animTimer = 0;
                        slideOffset++;
                    }
                }
            } else {
                if (this.animTimer > 2) {
                    slideOffset = 0;
                }
            }
        }

        if (gameState.animating) {
            gameState.animate(this.dt, this.mode);

            // queued events are handled only while flipCount is 2 to 5 and a game is in progress.
            if (flipCount >= 2 && flipCount <= 5 && gameState.inProgress) {
                processQueuedEvents();
                resetSelection();
            }
        }

        // in online matches the opponent's score advances over time
        if (flipCount >= 2 && flipCount <= 5 && MatchState.online) {
            if (pileOffset > 0) {
                // cycleTimer only runs while pileOffset is above 0.
                cycleTimer += this.dt;
                if (gameState.opponent.score <= pileOffset - selectedPile) {
                    if (spawnTimer < scrollOffset + 1) {
                        spawnTimer += this.dt;
                    } else {
                        Random random = GameActivity.random;
                        boolean one = random.nextBoolean();
                        spawnTimer = 0;
                        // the wait between opponent steps is scrollOffset + 1 seconds: 2 s above a
                        // shown rating of 900, 2 to 4 s above 850, 3 to 5 s otherwise.
                        scrollOffset = random.nextInt(GameActivity.saveData.getRating() / 10 > 900 ? 1 : 3)
                                + (GameActivity.saveData.getRating() / 10 > 850 ? 1 : 2);

                        int callType = 0;

                        // for the first 50 steps the opponent gains 9 after every 7 to 12 idle
                        // steps; later after 3 to 8, as 9 or 4 by coin flip. hintCount caps
                        // 9-point gains at 52 and trailCount caps 4-point gains at 5.
                        if (selectedPile < 50) {
                            if (idleCount >= random.nextInt(6) + 7) {
                                if (hintCount < 52) {
                                    hintCount++;
                                    callType = 9;
                                } else {
                                    callType = 0;
                                }
                                idleCount = 0;
                            } else {
                                idleCount++;
                            }
                        } else if (idleCount >= random.nextInt(6) + 3) {
                            if (one) {
                                if (hintCount < 52) {
                                    hintCount++;
                                    callType = 9;
                                } else {
                                    callType = 0;
                                }
                            } else {
                                if (trailCount <= 4) {
                                    trailCount++;
                                    callType = 4;
                                } else {
                                    callType = 0;
                                }
                            }
                            idleCount = 0;
                        } else {
                            idleCount++;
                        }

                        scoreValue += callType;
                        setScore(scoreValue);
                        selectedPile++;
                    }
                } else {
                    spawnTimer = 0;
                    scoreValue += 9;
                    setScore(scoreValue);
                    PlayerInfo opponent = gameState.opponent;
                    int score = opponent.score;
                    if (score > 870) {
                        if (flipCount >= 2 && flipCount <= 5) {
                            boolean inProgress = gameState.inProgress;
                            if (inProgress && mode != 4) {
                                float progress = gameState.player.progress;
                                // inProgress is true here, so the bonus is (score - (540 -
                                // progress)) * 10, floored at 0; e.g. score 900 and progress 300
                                // add 6600.
                                int streakBonus = (score - (int) (inProgress ? 540 - progress : progress)) * 10;
                                opponent.score = score + (streakBonus < 0 ? 0 : streakBonus);
                                opponent.scoreText = String.valueOf(opponent.score);

                                // an opponent at or above the player's score ends the match as a
                                // loss, code 2, otherwise as a win, code 0.
                                int winner = gameState.opponent.score >= gameState.player.score ? 0 : 1;

                                spawnTimer = 0;
                                scoreMove(winner == 0 ? 2 : 0);
                            }
                        }
                    }
                }
            }
        }

        if (animateCards) {
            hintAlpha += this.dt;
        }

        scoreDelta += deltaTime;
    }

    @Override
    public void resume() {
        if (isLandscape) {
            drawer.loadLandscape();
        } else {
            drawer.loadPortrait();
        }
        glGraphics.getGL().glEnable(GL10.GL_TEXTURE_2D);
        glGraphics.getGL().glEnable(GL10.GL_BLEND);
        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends colours that are premultiplied by alpha.
        glGraphics.getGL().glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        drawFrame();
    }

    public void redrawCurrent() {
        applyLevel(gameState.gameMode, false);
    }

    @Override
    public void present(float deltaTime) {
    }
}
