/*
 * Draws a FreeCell-style board through a sprite batch and switches the screen between game modes
 * by reconfiguring the menu bar and button bar. drawBoard paints back to front: slot art, shadows,
 * resting cascade cards, free cells and the top cards of each foundation, then every card flagged
 * inFlight so dragged cards sit above resting ones, then a temporary pile framed by a three-part
 * panel, then foundation sparkles and whichever dialogs their show flags enable. drawStatusMessage
 * draws the board and blinks a message chosen by dealMode. setMode resets timers and rebuilds the
 * button list for each mode, and pulse swings animSpeed between two bounds.
 */
package com.jaltebex.freecell;

import android.view.GestureDetector;
import android.view.View;

import app.display.EventQueue;
import app.display.SlotSet;
import app.display.StatisticsPanel;
import table.Assets;
import app.table.Card;
import app.table.ParticleEmitter;
import app.table.ValueTable;

import graphics.FontBatch;
import graphics.SpriteBatch;
import graphics.TextRenderer;

import engine.BaseRenderer;

public class BoardView extends BaseRenderer implements View.OnTouchListener, GestureDetector.OnGestureListener {
    /**
     * Amount pulse adds to or subtracts from animSpeed per unit of its argument; with an argument
     * of 1, one step from 1.0 reaches 1.037, which already passes PULSE_MAX and reverses
     * direction.
     */
    private static final float PULSE_STEP = 0.037f;
    private static final float PULSE_MAX = 1.02f;
    private static final float PULSE_MIN = 0.98f;

    /**
     * Static scale shared by all instances; only drawTitle uses it in this class, multiplied by
     * 1.15 for the title background.
     */
    public static float cardScale;
    /**
     * Static scale for every card, slot, shadow and panel size and offset in drawBoard, so
     * changing it resizes the whole table at once.
     */
    public static float cardScale2;
    public boolean dragActive;
    public int dealMode;
    public int disconnectTimer;
    public float elapsedTime;
    public int gameMode;
    public float centerX;
    public boolean showMenu;
    public boolean showEndGameDialog;
    public boolean showRestartButton;
    public boolean showLoading;
    private float touchX;
    public boolean showOverlay;
    GestureDetector gestureDetector;
    private float cardY;
    public boolean fading;
    private boolean touching;
    private boolean scrolling;
    String[] digitStrings;
    private float touchY;
    public float dragVelocityY;
    public int moveCount;
    private float scrollY;
    private float lastTouchY;
    private int touchedSlot;
    private boolean longPressed;
    private int bonusType;
    private int selectedColumn;
    private String statusText;
    /**
     * Read by setMode(5): when true it sets isHinting and offers the continue button instead of
     * pause, and isHinting then makes drawBoard draw the update dialog.
     */
    public boolean hintActive = false;
    public boolean isHinting = false;
    public boolean waiting = false;
    private float fadeAlpha = 0.0F;
    private float previousScale = 0.0F;
    public boolean boardReady = false;
    /**
     * Oscillated by pulse between roughly PULSE_MIN and PULSE_MAX; it starts at 1.0.
     */
    private float animSpeed = 1.0F;
    /**
     * Used by pulse as its direction flag: false means animSpeed is rising, true means it is
     * falling.
     */
    private boolean gameWon = false;
    public boolean gameOver = false;
    public boolean dealing = false;
    public boolean celebrating = false;
    GameActivity activity;
    FontBatch backdrop;
    SpriteBatch batch;
    FreecellGame gameModel;
    SlotSet buttonBar;
    EventQueue controls;
    public StatisticsPanel animator;
    private float[] columnOffsets;
    private boolean[] columnFlags;
    private boolean[] slotFlags;
    public final ValueTable background = new ValueTable();
    private final ParticleEmitter[] emitters = {new ParticleEmitter(), new ParticleEmitter(), new ParticleEmitter()};
    StringBuffer textBuffer;
    TextRenderer textRenderer;

    /**
     * All card drawing shares one batch bound to the card texture, so draw order alone decides
     * what overlaps what; resting cards must come before inFlight cards or a drag would slide
     * underneath the table.
     */
    private void drawBoard() {
        /**
         *   Draw backdrop
         */
        this.drawBackground();

        this.batch.begin(Assets.cardTexture);
        // The table has 16 slots; indices 12 to 15 are the foundation slots, matching the b + 12
        // lookups used for the highlight and sparkles further down.
        for (int i = 0; i < 16; i++) {
            ParticleEmitter s = gameModel.table.slots[i];
            float posX = s.x;
            float posY = s.y;
            if (i > 11) {

                // Foundation slots also get a suit icon: slot 13, for example, uses
                // foundationIcons[1].
                batch.draw(posX, posY, cardScale2 * .9f, cardScale2 * .9f, Assets.foundationIcons[i - 12]);
            }
            // Card slot shadow
            batch.draw(posX, posY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.slotShadow);
        }

        /**
         *  Shadow for piled cards
         */
        for (int b = 0; b < 8; b++) {
            // Cascades are 8 columns of 39 positions; a card whose rank or suit is -1 counts as an
            // empty position and is skipped here and in every later loop.
            for (int c = 0; c < 39; c++) {
                Card m = gameModel.table.cascades[b][c];
                // Shadows get their own pass before any face is drawn, so a shadow never covers a
                // neighbouring card; inFlight cards are left for the drag passes below.
                if (!m.inFlight) {
                    int mx = m.rank;
                    int my = m.suit;
                    if (mx > -1 && my > -1) {
                        float posX = m.posX;
                        float posY = m.posY;
                        boolean inPile = m.inPile;
                        if (inPile) {
                            // The shadow is offset vertically by GameActivity.maxRetries times
                            // cardScale2 and drawn slightly narrower (1.05) than the face (1.12).
                            batch.draw(posX, posY + (GameActivity.maxRetries) * cardScale2, cardScale2 * 1.05f, cardScale2 * 1.07f, Assets.cardShadow);
                        }
                    }
                }
            }

        }

        /** *
         * Cascade cards
         */
        for (int b = 0; b < 8; b++) {
            for (int c = 0; c < 39; c++) {
                Card m = gameModel.table.cascades[b][c];
                if (!m.inFlight) {
                    int mx = m.rank;
                    int my = m.suit;
                    if (mx > -1 && my > -1) {
                        float posX = m.posX;
                        float posY = m.posY;
                        boolean inPile = m.inPile;
                        boolean select = m.selectable;
                        boolean s_remove = m.removable;
                        boolean hint = m.hinted;
                        if (inPile) {
                            // Faces are stored suit by suit, 13 per suit: rank 4 of suit 2 picks
                            // cardFaces[4 + 2 * 13] = cardFaces[30].
                            batch.draw(posX, posY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.cardFaces[mx + my * 13]);
                            if (hint) {
                                batch.draw(posX, posY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.hintOverlay);
                            }
                            // Mode 8 draws plain faces; other modes add the locked and removable
                            // overlays, and only when GameActivity.noneFaceActive is 1.
                            if (gameMode != 8) {
                                if (GameActivity.noneFaceActive == 1) {
                                    if (!select) {
                                        batch.draw(posX, posY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.lockedOverlay);
                                    }
                                    if (s_remove) {
                                        batch.draw(posX, posY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.removableOverlay);
                                    }
                                }
                            }


                        }
                    }
                }
            }
        }

        /** *
         * Free cells
         */
        for (int b = 0; b < 4; b++) {
            // Free cells hold at most one card each, so the shadow and face are drawn together
            // without a separate shadow pass.
            Card m = gameModel.table.freeCells[b];
            int mx = m.rank;
            int my = m.suit;
            boolean hint = m.hinted;
            if (!m.inFlight) {
                if (mx > -1 && my > -1) {
                    float posX = m.posX;
                    float posY = m.posY;
                    batch.draw(posX, posY + (GameActivity.maxRetries) * cardScale2, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.cardShadow);
                    batch.draw(posX, posY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.cardFaces[mx + my * 13]);
                    if (hint) {
                        batch.draw(posX, posY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.hintOverlay);
                    }
                }
            }
        }



        /**
         *  Foundations
         */
        for (int b = 0; b < 4; b++) {
            for (int c = 0; c < 13; c++) {
                Card m = gameModel.table.foundations[b][c];
                if (!m.inFlight) {
                    int mx = m.rank;
                    int my = m.suit;
                    // Only the cards at indices nextX - 2 through nextX are drawn, so with nextX =
                    // 5 the faces at 3, 4 and 5 appear and lower cards, fully hidden anyway, cost
                    // nothing.
                    int nextX = gameModel.table.foundationCount(b);
                    if (mx > -1 && my > -1 && c <= nextX && c >= nextX - 2) {

                        float posX = gameModel.table.foundations[b][c].posX;
                        float posY = gameModel.table.foundations[b][c].posY;
                        // Only the card at nextX gets a shadow; because c ascends, it is drawn
                        // after faces 3 and 4 and before face 5 in the example above.
                        if (c == nextX) {
                            batch.draw(posX, posY + (GameActivity.maxRetries) * cardScale2, cardScale2 * 1.05f, cardScale2 * 1.07f, Assets.cardShadow);
                        }
                        batch.draw(posX, posY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.cardFaces[mx + my * 13]);
                    }
                }
            }
            // lastSelectedSlot is compared with the foundation index b, and the matching table
            // slot is b + 12, so foundation 2 highlights slot 14.
            if (b == gameModel.lastSelectedSlot) {

                float p_X = gameModel.table.slots[b + 12].x;
                float p_Y = gameModel.table.slots[b + 12].y;
                batch.draw(p_X, p_Y, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.hintOverlay);
            }
        }
        /**
         *  Bottom Dragging pile
         */
        for (int b = 0; b < 8; b++) {
            // Second pass over the cascades for inFlight cards only; each card's shadow and face
            // are drawn together so the lifted stack sits above everything drawn so far.
            for (int c = 0; c < 39; c++) {
                Card m = gameModel.table.cascades[b][c];
                if (m.inFlight) {
                    int mx = m.rank;
                    int my = m.suit;
                    if (mx > -1 && my > -1) {
                        float posX = m.posX;
                        float posY = m.posY;
                        boolean inPile = m.inPile;
                        boolean s_remove = m.removable;
                        if (inPile) {
                            batch.draw(posX, posY + (GameActivity.maxRetries) * cardScale2, cardScale2 * 1.05f, cardScale2 * 1.07f, Assets.cardShadow);
                            batch.draw(posX, posY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.cardFaces[mx + my * 13]);
                            if (gameMode != 8) {
                                // Dragged cards show only the removable overlay, never the locked
                                // one, and still only outside mode 8.
                                if ((GameActivity.noneFaceActive == 1) && s_remove) {
                                    batch.draw(posX, posY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.removableOverlay);
                                }
                            }
                        }
                    }

                }
            }
        }
        /**
         *  Dragged free cell cards
         */
        for (int b = 0; b < 4; b++) {
            Card m = gameModel.table.freeCells[b];
            int mx = m.rank;
            int my = m.suit;
            if (m.inFlight) {
                if (mx > -1 && my > -1) {
                    float posX = m.posX;
                    float posY = m.posY;
                    batch.draw(posX, posY + (GameActivity.maxRetries) * cardScale2, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.cardShadow);
                    batch.draw(posX, posY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.cardFaces[mx + my * 13]);
                }
            }

        }
        /**
         *  Dragged foundation cards
         */
        for (int b = 0; b < 4; b++) {
            for (int c = 0; c < 13; c++) {
                Card m = gameModel.table.foundations[b][c];
                if (m.inFlight) {
                    int mx = m.rank;
                    int my = m.suit;
                    if (mx > -1 && my > -1) {
                        float posX = m.posX;
                        float posY = m.posY;
                        // Among dragged foundation cards only index 0 casts a shadow.
                        if (c == 0) {
                            batch.draw(posX, posY + (GameActivity.maxRetries) * cardScale2, cardScale2 * 1.05f, cardScale2 * 1.07f, Assets.cardShadow);
                        }
                        batch.draw(posX, posY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.cardFaces[mx + my * 13]);
                    }

                }
            }

        }

        /**
         * Temp area
         */
        int cardCount = 0;
        // Counts the occupied positions among the 13 in tempPile; the count sizes the frame drawn
        // behind them.
        for (int i = 0; i < 13; i++) {
            Card m = gameModel.table.tempPile[i];
            int mx = m.rank;
            int my = m.suit;
            if (mx > -1 && my > -1) {
                cardCount++;
            }
        }


        if (cardCount > 0) {

            // Every piece of the frame is anchored to tempPile[0], shifted by tempOffset; the
            // pile's centre moves down 23 units per extra card and its total height is 133.75 + 46
            // per extra card.
            float px1 = gameModel.table.tempPile[0].posX + gameModel.table.tempOffset * cardScale2;
            // Top cap sits half the total height above the centre, plus 3 units: with one card it
            // lands at posY - 66.875 + 3 units (times cardScale2, plus tempOffset).
            float py1 = gameModel.table.tempPile[0].posY + (23 * (cardCount - 1)) * cardScale2 - (133.75f + (46 * (cardCount - 1))) * cardScale2 * 0.5f + 3 * cardScale2 + (gameModel.table.tempOffset * cardScale2);

            batch.draw(px1, py1, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.tempPanelTop);

            float px2 = gameModel.table.tempPile[0].posX + gameModel.table.tempOffset * cardScale2;
            float py2 = gameModel.table.tempPile[0].posY + (23 * (cardCount - 1)) * cardScale2 + (gameModel.table.tempOffset * cardScale2);

            // The middle piece is stretched to the total height minus 20 * 1.07 and 6 units: with
            // one card, 133.75 - 21.4 - 6 = 106.35 units times cardScale2.
            batch.draw(px2, py2, cardScale2 * 1.12f, (133.75f + (46 * (cardCount - 1))) * cardScale2 - (20.0f * cardScale2) * 1.07f - cardScale2 * 6, Assets.tempPanelMiddle);

            float px3 = gameModel.table.tempPile[0].posX + gameModel.table.tempOffset * cardScale2;
            // Bottom cap mirrors the top one, half the total height below the centre minus 3
            // units, so with one card at posY + 63.875 units plus tempOffset.
            float py3 = gameModel.table.tempPile[0].posY + (23 * (cardCount - 1)) * cardScale2 + (133.75f + (46 * (cardCount - 1))) * cardScale2 * 0.5f - 3 * cardScale2 + (gameModel.table.tempOffset * cardScale2);

            batch.draw(px3, py3, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.tempPanelBottom);
        }

        for (int i = 0; i < 13; i++) {
            Card m = gameModel.table.tempPile[i];
            int mx = m.rank;
            int my = m.suit;
            boolean s_remove = m.removable;
            if (mx > -1 && my > -1) {
                float posX = m.posX;
                float posY = m.posY;
                batch.draw(posX, posY + (GameActivity.maxRetries) * cardScale2, cardScale2 * 1.05f, cardScale2 * 1.07f, Assets.cardShadow);
                batch.draw(posX, posY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.cardFaces[mx + my * 13]);
                if (GameActivity.noneFaceActive == 1) {
                    if (s_remove) {
                        batch.draw(posX, posY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.removableOverlay);
                    }
                }

            }

        }
        // The card batch is closed so drawStatusBar runs between batches, then reopened for the
        // sparkles.
        batch.end();
        this.drawStatusBar();
        this.batch.begin(Assets.cardTexture);

        for (int i = 0; i < 4; i++) {
            // Only foundation slots whose burst flag is set draw their 16 particles, each tinted
            // by its own alpha on all four colour channels and rotated by the slot's rotation
            // times 180.
            if (gameModel.table.slots[i + 12].burst) {
                for (int j = 0; j < 16; j++) {
                    float x_ = gameModel.table.slots[i + 12].particles[j].x;
                    float y_ = gameModel.table.slots[i + 12].particles[j].y;
                    float alphaa = gameModel.table.slots[i + 12].particles[j].alpha;
                    float rot = gameModel.table.slots[i + 12].rotation * 180;

                    GlContext.gl().glColor4f(alphaa, alphaa, alphaa, alphaa);
                    batch.drawRotated(x_, y_, 0.2f, 0.2f, rot, Assets.sparkle);
                    batch.end();
                }
            }
        }
        // Resets the tint to opaque white so the dialogs drawn next are not faded by the last
        // particle's alpha.
        GlContext.gl().glColor4f(1f, 1f, 1f, 1f);

        // Each overlay has its own flag and more than one can be on; later calls paint over
        // earlier ones, so the update dialog ends up on top.
        if (showLoading) {
            drawLoading();
        }

        if (showMenu) {
            drawMenu();
        }
        if (showEndGameDialog) {
            drawEndGameDialog();
        }
        if (showOverlay) {
            drawOverlay();
        }
        if (showRestartButton) {
            drawRestartButton();
        }

        if (isHinting) {
            drawUpdateDialog();

        }


    }

    /**
     * Redraws the whole board and game layer before the text, so the message appears over the
     * current frame rather than over stale pixels.
     */
    public void drawStatusMessage() {
        drawBoard();
        this.drawGame();

        // Blink: show the message during the second half of each second
        float currentTime = elapsedTime - (int) elapsedTime;
        // With elapsedTime 3.7 the fraction is 0.7 and the text is drawn; at 3.2 it is not, giving
        // one half-second on and one off per second.
        if ((currentTime > .5f)) {

            // Only dealMode values 0, 4, 5 and 6 have a message; any other value draws no text.
            switch (dealMode) {
                case 0:

                    textRenderer.drawText(0, cardY - 50, context.getResources().getString(R.string.strOppLeft), 0, 25);
                    break;
                case 4:

                    textRenderer.drawText(0, cardY - 50, context.getResources().getString(R.string.strOppWaitingforRematch), 0, 25);
                    break;
                case 5:

                    textRenderer.drawText(0, cardY - 50, context.getResources().getString(R.string.strOppWantToRematch), 0, 25);
                    break;
                case 6:

                    // In case 6, bonusType 0 shows the opponent-disconnected string and 1 the
                    // self-disconnected one; any other value draws nothing.
                    if (bonusType == 0) {
                        textRenderer.drawText(0, cardY - 50, context.getResources().getString(R.string.strOppDisconnected), 0, 25);
                    } else if (bonusType == 1) {
                        textRenderer.drawText(0, cardY - 50, context.getResources().getString(R.string.strMeDisconnected), 0, 25);
                    }
                    break;
            }


        }
    }

    private void pulse(float a) {
        // Pulse the scale back and forth between the minimum and maximum
        if (!gameWon) {
            // Rising from 1.0 with a = 1: 1.037 is at least 1.02, so gameWon flips to true on this
            // very call.
            animSpeed += PULSE_STEP * a;
            if (animSpeed >= PULSE_MAX) {
                gameWon = true;
            }
        } else if ((animSpeed -= (PULSE_STEP * a)) <= PULSE_MIN) {
            gameWon = false;
        }
    }

    private void drawTitle() {
        // Title art uses its own texture, and its batch is ended before the text is drawn.
        this.batch.begin(Assets.titleTexture);

        batch.draw(0, 0, cardScale * 1.15f, cardScale * 1.15f, Assets.titleBackground);


        batch.end();

        textRenderer.drawText(-500, 600, "Example Games", 0, 20);
    }

    /**
     * Maps a score to a tier from 0 to 9: bands of 200 from 1000 to 2399, one band of 300 for 2400
     * to 2699, and everything else, negative scores included, falls to 9. For example 1350 gives
     * 2, 2500 gives 8 and -5 gives 9.
     */
    public static int scoreTier(int x) {
        int skillLevel = 0;
        if (x >= 0 && x <= 999) {
            skillLevel = 0;
        } else if (x >= 1000 && x <= 1199) {

            skillLevel = 1;
        } else if (x >= 1200 && x <= 1399) {

            skillLevel = 2;
        } else if (x >= 1400 && x <= 1599) {

            skillLevel = 3;
        } else if (x >= 1600 && x <= 1799) {

            skillLevel = 4;

        } else if (x >= 1800 && x <= 1999) {

            skillLevel = 5;
        } else if (x >= 2000 && x <= 2199) {

            skillLevel = 6;
        } else if (x >= 2200 && x <= 2399) {

            skillLevel = 7;
        } else if (x >= 2400 && x <= 2699) {

            skillLevel = 8;

        } else {

            skillLevel = 9;
        }
        return skillLevel;
    }

    /**
     * Stores the status that drawStatusMessage uses to pick which message to blink.
     */
    public void setStatus(int a) {
        dealMode = a;
    }

    public void setMode(int a) {

        gameMode = a;
        // Zeroing elapsedTime restarts the blink in drawStatusMessage, so a new message first
        // stays hidden for half a second.
        elapsedTime = 0f;
        fadeAlpha = 0f;
        // A mode not listed here only resets the timers and gameMode and leaves the menu bar and
        // buttons as they were.
        switch (a) {
            case 1:
            case 2:
                gameModel.menuBar.state = 2;
                gameModel.menuBar.setShown(false);
                // Each case clears the button list before adding, so the bar holds exactly the
                // buttons listed for the new mode.
                buttonBar.buttons.clear();
                buttonBar.buttons.add(buttonBar.pauseButton);


                break;

            case 6:
            case 7:
                gameModel.menuBar.state = 0;
                gameModel.menuBar.setShown(false);
                // Modes 6 and 7 also reset animator.page to 0.
                animator.page = 0;
                buttonBar.buttons.clear();
                buttonBar.buttons.add(buttonBar.pauseButton);

                break;

            // Modes 3 and 4 set up the same full button set and both call resetScale and hide the
            // menu.
            case 3:
                gameModel.menuBar.state = 2;
                resetScale();
                showMenu = false;
                gameModel.menuBar.setShown(false);
                buttonBar.buttons.clear();
                buttonBar.buttons.add(buttonBar.newGameButton);
                buttonBar.buttons.add(buttonBar.replayButton);
                buttonBar.buttons.add(buttonBar.statsButton);
                buttonBar.buttons.add(buttonBar.shareButton);
                buttonBar.buttons.add(buttonBar.menuButton);
                break;
            case 5:
                gameModel.menuBar.state = 1;
                gameModel.menuBar.setShown(false);
                buttonBar.buttons.clear();
                // With hintActive set, the continue button replaces pause and isHinting switches
                // on the update dialog in drawBoard.
                if (!hintActive) {
                    buttonBar.buttons.add(buttonBar.pauseButton);
                } else {
                    isHinting = true;
                    buttonBar.buttons.add(buttonBar.continueButton);
                }
                break;
            case 8:
                gameModel.menuBar.state = 2;
                showMenu = false;
                // Mode 8 is the only mode here that shows the menu bar.
                gameModel.menuBar.setShown(true);
                buttonBar.buttons.clear();
                buttonBar.buttons.add(buttonBar.pauseButton);
                break;

            case 4:
                gameModel.menuBar.state = 2;
                resetScale();
                showMenu = false;
                gameModel.menuBar.setShown(false);
                buttonBar.buttons.clear();
                buttonBar.buttons.add(buttonBar.newGameButton);
                buttonBar.buttons.add(buttonBar.replayButton);
                buttonBar.buttons.add(buttonBar.statsButton);
                buttonBar.buttons.add(buttonBar.shareButton);
                buttonBar.buttons.add(buttonBar.menuButton);
                break;

        }

    }

}
