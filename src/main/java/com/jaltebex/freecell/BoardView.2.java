/*
 * Draws a scrolling list of setting rows, a bordered menu panel and a clear-data confirmation
 * prompt, and applies numbered control commands to the shared settings. drawCards works in layered
 * passes over the same rows: faint separators, thicker section separators, per-row icons, then
 * text, and finally drawBoard and, when the toggle flag is set, drawTable. onSizeChanged sets the
 * static scale factors and asks buttonBar, gameModel, cardMover, board and animator to lay out for
 * the orientation. handleCommand and refreshStats change GameActivity.settings and flags read by
 * the drawing methods, and both end by calling updateMenuButtons.
 */
package com.jaltebex.freecell;

import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.View;

import app.display.CardSlot;
import app.display.EventQueue;
import app.display.FloatingText;
import display.MenuPanel;
import app.display.OptionsMenu;
import app.display.StatisticsPanel;
import app.display.Tween;

import engine.BaseRenderer;

import graphics.FontBatch;
import graphics.SpriteBatch;
import graphics.TextRenderer;

import app.table.AssetSet;
import app.table.GameAssets;
import app.table.GameStats;
import app.table.ParticleEmitter;
import app.table.ValueTable;

public class BoardView extends BaseRenderer implements View.OnTouchListener, GestureDetector.OnGestureListener {

    FreecellGame gameModel;

    public OptionsMenu board;

    SpriteBatch batch;
    TextRenderer textRenderer;
    public StatisticsPanel animator;
    public Tween cardMover;
    public FloatingText messageBox;
    EventQueue eventQueue;

    GameActivity activity;

    public boolean dragActive;
    public boolean isDragging;
    public boolean isEnabled = true;
    public boolean isHinting = false;
    public boolean isPressed = false;
    public boolean isPortrait = false;
    public boolean gameOver = false;
    public boolean blinkOn;
    public boolean autoPlayOn = false;
    public boolean canDeal = false;
    public boolean canUndo = false;
    public boolean canRedo = false;
    public boolean autoMoving;
    public boolean needsRedraw;
    public boolean dealRequested = false;
    public boolean connectRequested = false;
    public boolean needsRefresh;
    public boolean canUndo2;

    /**
     * Row 2 and command 2 are active only while this is 0, and only outside match mode and while
     * not dragging.
     */
    public int dealMode;

    private float[] cardAlphas2;
    private boolean[] cardFlags;

    private ParticleEmitter bgSprite;
    public String statusText;
    public int dealCount2;
    public int moveCount2;
    public int hintIndex = 0;

    public int moveCount;
    public float dealTimer;
    public float touchX;
    public float touchY;
    public String[] labels;


    private float fadeAlpha = 0;
    GestureDetector gestureDetector;
    private float dragVelocityY;
    private float dragStartX = 0;
    private float dragStartY = 0;
    private boolean fadingOut = false;
    /**
     * Flipped by toggleMenu; drawCards calls drawTable only while it is true.
     */
    private boolean hasMoved = false;
    private String message;

    /**
     * Set to 0, 1 or 2 by commands 10, 11 and 12.
     */
    private int idleFrames = 0;
    public float baseScale;
    /**
     * Base length from onSizeChanged, divided by 640 or 653 to get cardScale2.
     */
    public float dragStartX2;
    FontBatch backdrop;
    /**
     * Static, so every instance shares the values the last onSizeChanged call computed.
     */
    public static float cardScale, cardSize, leftSlotDistance,
            rightSlotDistance, cardScale2, screenScale;

    private final ParticleEmitter[] buttonSlots = {new ParticleEmitter(), new ParticleEmitter(), new ParticleEmitter()};
    private final ParticleEmitter[] bottomSlots = {new ParticleEmitter(), new ParticleEmitter(), new ParticleEmitter()};
    public final ValueTable background = new ValueTable();
    public final AssetSet animator2 = new AssetSet();

    StringBuffer textBuffer;
    MenuPanel buttonBar;

    public void drawCards() {
        // Offset added to every row's y; it is 0 when baseScrollY equals topY.
        float scrollPos = -board.baseScrollY + board.topY;
        drawBackground();
        float rowY;
        batch.bind(GameAssets.uiTexture);
        // Dim translucent gray tint for the thin separators; it stays in effect until the color is
        // reset below.
        GlContext.gl().glColor4f(0.37f, 0.37f, 0.37f, 0.37f);
        for (int row = 0; row < board.itemCount; row++) {

            // Rows sit 70 units apart with the line centered 35 in, so row 3 with no scroll is at
            // 3*70+35 = 245.
            rowY = row * 70 + 35 + scrollPos;
            // Section rows 1, 5, 8, 12, 15 and 19 are skipped here and get the thicker line in the
            // next pass.
            if (row != 1 && row != 5 && row != 8 && row != 12 && row != 15
                    && row != 19) {
                // Rows are culled outside ±400 in portrait and outside ±320*screenScale in
                // landscape; the same bounds are used in each later pass.
                if (isPortrait) {
                    if (!(rowY < -400.0f || rowY > 400.0f))
                        batch.draw(0.0f, rowY,
                                screenScale * 50.0f, 0.1f,
                                GameAssets.gridTexture);
                } else {
                    if (!(rowY < -320.0f * screenScale || rowY > screenScale * 320.0f))
                        batch.draw(0.0f, rowY, 64.0f, 0.1f,
                                GameAssets.gridTexture);
                }
            }
        }
        batch.end();
        // Reset to opaque white so icons and text drawn afterwards are not tinted.
        GlContext.gl().glColor4f(1f, 1f, 1f, 1f);
        for (int i = 0; i < board.itemCount; i++) {
            rowY = i * 70 + 35 + scrollPos;
            if (isPortrait) {
                if (!(rowY < -400.0f || rowY > 400.0f)) {
                    if (i == 1 || i == 5 || i == 8 || i == 12 || i == 15
                            || i == 19) {
                        batch.draw(0.0f, rowY,
                                screenScale * 64.0f, 0.2f,
                                GameAssets.gridTexture);
                    }
                }
            } else {
                if (!(rowY < screenScale * -320.0f || rowY > screenScale * 320.0f)) {
                    if (i == 1 || i == 5 || i == 8 || i == 12 || i == 15
                            || i == 19) {
                        batch.draw(0.0f, rowY, 80.0f, 0.2f,
                                GameAssets.gridTexture);
                    }
                }
            }
        }
        // Icons use each item's own x and y instead of the 70-unit spacing used for the lines.
        for (int rowIndex = 0; rowIndex < board.itemCount; rowIndex++) {
            ParticleEmitter entry = board.items[rowIndex];
            float texX = entry.x;
            rowY = entry.y + scrollPos;
            int faceIndex = entry.faceUp ? 1 : 0;
            if (isPortrait) {
                if (!(rowY < -400.0f || rowY > 400.0f)) {
                    // Of rows 0, 2, 6, 9, 13 and 16 only rows 0 and 2 draw anything, and row 2
                    // only under the same condition that lets command 2 act.
                    if (rowIndex == 0 || rowIndex == 2 || rowIndex == 6
                            || rowIndex == 9 || rowIndex == 13 || rowIndex == 16) {
                        if (rowIndex == 0) {
                            batch.drawRotated(texX, rowY, 0.5f, 0.5f, 2,
                                    90.0f, GameAssets.arrowTexture);
                        } else if (rowIndex == 2 && dealMode == 0 && !gameModel.matchMode && !isDragging)
                            batch.drawRotated(texX, rowY, 0.5f, 0.5f, 2,
                                    90.0f, GameAssets.arrowTexture);
                    } else if (rowIndex != 10 && rowIndex != 11 && rowIndex !=
                            12 && rowIndex != 17 && rowIndex != 18 &&
                            rowIndex != 19) {
                        // Rows below 13 use cardFrames at scale 0.4, the rest cardFrames2 at 0.5;
                        // row 15 is shifted by 2, so row 15 face up uses cardFrames2[3] and row 14
                        // face up uses cardFrames2[1].
                        batch.drawFrame(texX, rowY,
                                rowIndex < 13 ? 0.4f : 0.5f,
                                rowIndex < 13 ? 0.4f : 0.5f, 2,
                                rowIndex < 13 ? GameAssets.cardFrames[faceIndex]
                                        : GameAssets.cardFrames2[faceIndex
                                        + (rowIndex == 15 ? 2
                                        : 0)]);
                    } else
                        batch.drawRotated(texX, rowY, 0.5f, 0.5f, 2,
                                90.0f, GameAssets.arrowTexture);
                }
            } else {
                if (!(rowY < screenScale * -320.0f || rowY > screenScale * 320.0f)) {
                    // Same row selection as the portrait branch; only the culling bound differs.
                    if (rowIndex == 0 || rowIndex == 2 || rowIndex == 6
                            || rowIndex == 9 || rowIndex == 13 || rowIndex == 16) {
                        if (rowIndex == 0) {
                            batch.drawRotated(texX, rowY, 0.5f, 0.5f, 2,
                                    90.0f, GameAssets.arrowTexture);
                        } else if (rowIndex == 2 && dealMode == 0 && !gameModel.matchMode && !isDragging) {
                            batch.drawRotated(texX, rowY, 0.5f, 0.5f, 2,
                                    90.0f, GameAssets.arrowTexture);
                        }
                    } else if (rowIndex != 10 && rowIndex != 11 && rowIndex !=
                            12 && rowIndex != 17 && rowIndex != 18 &&
                            rowIndex != 19) {

                        batch.drawFrame(texX, rowY,
                                rowIndex < 13 ? 0.4f : 0.5f,
                                rowIndex < 13 ? 0.4f : 0.5f, 2,
                                rowIndex < 13 ? GameAssets.cardFrames[faceIndex]
                                        : GameAssets.cardFrames2[
                                        faceIndex + (rowIndex == 15 ? 2
                                                : 0)]);
                    } else
                        batch.drawRotated(texX, rowY, 0.5f, 0.5f, 2,
                                90.0f, GameAssets.arrowTexture);
                }
            }
        }
        batch.end();
        // Labels are placed at i*70 without the 35 offset, so each label's y is 35 lower than its
        // row's separator line.
        for (int i = 0; i < board.itemCount; i++) {
            rowY = i * 70 + scrollPos;
            if (isPortrait) {
                if (!(rowY < -400.0f || rowY > 400.0f)) {
                    float textX;
                    // Rows 0, 2 and 19 also get a value string beside the item; row 2's appears
                    // only when its arrow is drawn.
                    if (i == 0) {
                        textRenderer.drawText(board.items[i].x - 30.0f,
                                board.items[i].y + scrollPos, context.getResources().getString(R.string.strStatistics),
                                2, 17);
                    } else if (i == 2) {
                        if (dealMode == 0 && !gameModel.matchMode && !isDragging)
                            textRenderer.drawText(board.items[i].x - 30.0f,
                                    board.items[i].y + scrollPos, "How to Play?", 2, 17);
                    } else if (i == 19) {
                        textX = board.items[i].x - 30.0f;
                        // Connection status is shown in green when logged in and red otherwise,
                        // and the color is reset to white afterwards so the label is not tinted.
                        if(GameActivity.loggedIn) {
                            GlContext.gl().glColor4f(0.1f, 1.0f, 0.1f, 1.0f);
                            textRenderer.drawText(textX,
                                    board.items[i].y + scrollPos, context.getResources().getString(R.string.strConnected),
                                    2, 17);
                        } else{
                            GlContext.gl().glColor4f(1.0f, 0.2f, 0.2f, 1.0f);
                            textRenderer.drawText(textX,
                                    board.items[i].y + scrollPos, context.getResources().getString(R.string.strNotConnected),
                                    2, 17);
                        }
                        GlContext.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
                    }

                    // Labels are left-aligned at a screen-scaled x in portrait and at a fixed -300
                    // in landscape.
                    textX = screenScale * -230.0f;

                    textRenderer.drawText(textX, rowY,
                            board.labels[i], 1, 20);
                }

            } else {
                if (!(rowY < screenScale * -320.0f || rowY > screenScale * 320.0f)) {
                    float textX;
                    if (i == 0) {
                        textRenderer.drawText(board.items[i].x - 30.0f,
                                board.items[i].y + scrollPos,
                                context.getResources().getString(R.string.strStatistics),
                                2, 17);
                    } else if (i == 2) {
                        if (dealMode == 0 && !gameModel.matchMode && !isDragging)
                            textRenderer.drawText(board.items[i].x - 30.0f,
                                    board.items[i].y + scrollPos, "How to Play?", 2, 17);
                    } else if (i == 19) {
                        textX = board.items[i].x - 30.0f;
                        if(GameActivity.loggedIn) {
                            GlContext.gl().glColor4f(0.1f, 1.0f, 0.1f, 1.0f);
                            textRenderer.drawText(textX,
                                    board.items[i].y + scrollPos, context.getResources().getString(R.string.strConnected),
                                    2, 17);
                        } else{
                            GlContext.gl().glColor4f(1.0f, 0.2f, 0.2f, 1.0f);
                            textRenderer.drawText(textX,
                                    board.items[i].y + scrollPos, context.getResources().getString(R.string.strNotConnected),
                                    2, 17);
                        }
                        GlContext.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
                    }

                    textX = -300.0f;


                    textRenderer.drawText(textX, rowY,
                            board.labels[i], 1, 20);

                }

            }
        }
        // Drawn last so the board and the optional table appear over the list.
        drawBoard();
        if (hasMoved)
            drawTable();

    }

    public void handleCommand(int controlId) {
        // Copied into gameOver at the end; the cases that never set it (0, 2, 10, 11, 12, 17, 18,
        // 19) leave gameOver false.
        boolean autoCompleteChanged = false;
        switch (controlId) {
            case 0:
                setMode(7);
                break;
            case 1:
                GameActivity.settings.mode = 0;
                autoCompleteChanged = true;
                break;
            case 2:
                // Same guard as the visible row 2: the stats are pushed before the restart, the
                // counter is cleared, and mode 8 is entered.
                if (dealMode == 0 && !gameModel.matchMode && !isDragging) {
                    pushStats();
                    dealCount2 = 0;
                    gameModel.restartGame(0);
                    setMode(8);
                }
                break;
            case 3:
                GameActivity.settings.level = 0;
                // hintIndex is always level+1, giving 1 to 3 for levels 0 to 2, the same mapping
                // refreshStats uses.
                hintIndex = GameActivity.settings.level + 1;
                autoCompleteChanged = true;
                break;
            case 4:
                GameActivity.settings.level = 1;
                hintIndex = GameActivity.settings.level + 1;
                autoCompleteChanged = true;
                break;
            case 5:
                GameActivity.settings.level = 2;
                hintIndex = GameActivity.settings.level + 1;
                autoCompleteChanged = true;
                break;
            // Cases 7 and 8 differ only in the stored value; both show the table cards and menu
            // slots in portrait and hide them in landscape.
            case 7:
                GameActivity.settings.autoComplete = false;
                if (isPortrait) {
                    gameModel.table.showCards();
                    gameModel.menuBar.showSlots();
                } else {
                    gameModel.table.hideCards();
                    gameModel.menuBar.hideSlots();
                }
                autoCompleteChanged = true;
                break;
            case 8:
                GameActivity.settings.autoComplete = true;
                if (isPortrait) {
                    gameModel.table.showCards();
                    gameModel.menuBar.showSlots();
                } else {
                    gameModel.table.hideCards();
                    gameModel.menuBar.hideSlots();
                }
                autoCompleteChanged = true;
                break;
            case 10:
                // Commands 10 and 12 both toggle the menu and differ only in the idleFrames value;
                // 11 shows a message instead.
                idleFrames = 0;
                toggleMenu();
                break;
            case 11:
                idleFrames = 1;
                messageBox.start(0.0f, 1.2f, context.getResources().getString(R.string.Comingsoon));
                break;
            case 12:
                idleFrames = 2;
                toggleMenu();
                break;
            case 14:
                GameActivity.settings.musicOn = !GameActivity.settings.musicOn;
                // Mirrored into faceUp so drawCards picks the on or off frame for this row.
                board.items[14].faceUp = GameActivity.settings.musicOn;
                autoCompleteChanged = true;
                break;
            case 15:
                GameActivity.settings.soundOn = !GameActivity.settings.soundOn;
                board.items[15].faceUp = GameActivity.settings.soundOn;
                autoCompleteChanged = true;
                break;
            // Commands 17 to 19 only raise request flags for other code to act on and leave
            // gameOver false.
            case 17:
                canDeal = true;
                break;
            case 18:
                canRedo = true;
                break;
            case 19:
                // A logged-in player gets connectRequested; otherwise dealRequested is raised.
                if(GameActivity.loggedIn)
                    connectRequested = true;
                else
                    dealRequested = true;
                break;
            default:
                autoCompleteChanged = true;
                break;
        }
        // The volume is reapplied after every command while music is on.
        if (GameActivity.settings.musicOn)
            GameAssets.musicPlayer.setVolume(0.35f);
        updateMenuButtons();
        gameOver = autoCompleteChanged;
    }

    public void drawMenu() {
        // In landscape the whole panel shifts by -30*screenScale; in portrait it stays at 0.
        float yOffset = isPortrait ? 0 : -30 * screenScale;
        batch.bind(GameAssets.uiTexture);
        batch.draw(0, isPortrait ? 150: 210 * screenScale, 1.5f, 1.0f, GameAssets.panelTexture);
        // A 30x30 border center with four 1-unit edges at ±152; the corners reuse one texture and
        // mirror it with negative scales.
        batch.draw(0, yOffset, 30, 30, GameAssets.borderTexture);
        batch.draw(0, -152 + yOffset, 30, 1, GameAssets.borderTexture);
        batch.draw(-152, yOffset, 1, 30, GameAssets.borderTexture);
        batch.draw(0, +152 + yOffset, 30, 1, GameAssets.borderTexture);
        batch.draw(152, yOffset, 1, 30, GameAssets.borderTexture);
        batch.draw(-152, -152 + yOffset, 1, 1, GameAssets.cornerTexture);
        batch.draw(152, -152 + yOffset, -1, 1, GameAssets.cornerTexture);
        batch.draw(-152, 152 + yOffset, 1, -1, GameAssets.cornerTexture);
        batch.draw(152, 152 + yOffset, -1, -1, GameAssets.cornerTexture);
        // In normal mode lines go 50 above slots 5 and 6; in match mode only slot 6 gets one, at
        // 37.5.
        if (!gameModel.matchMode) {
            batch.draw(0, gameModel.menuBar.slots
                    [5].y + 50 + yOffset, 280, 0.5f, GameAssets.lineTexture);
            batch.draw(0, gameModel.menuBar.slots
                    [6].y + 50 + yOffset, 280, 0.5f, GameAssets.lineTexture);
        } else
            batch.draw(0, gameModel.menuBar.slots
                    [6].y + 37.5f + yOffset, 280, 0.5f, GameAssets.lineTexture);
        batch.end();

        if (!gameModel.matchMode) {
            textRenderer.drawText(gameModel.menuBar.slots
                    [5].x, gameModel.menuBar.slots
                    [5].y + yOffset, context.getResources().getString(R.string.strNewGame),
                    0, 30);

            textRenderer.drawText(gameModel.menuBar.slots
                    [6].x, gameModel.menuBar.slots
                    [6].y + yOffset, context.getResources().getString(R.string.strStatistics),
                    0, 30);

            textRenderer.drawText(gameModel.menuBar.slots
                    [7].x, gameModel.menuBar.slots
                    [7].y + yOffset, context.getResources().getString(R.string.strReplay),
                    0, 30);
        } else {
            // Match-mode labels use the button bar slot centers directly and, unlike the normal
            // labels, do not add yOffset.
            CardSlot endgameSlot1 = buttonBar.slotSet.slots[buttonBar.giveUpIndex];
            textRenderer.drawText(endgameSlot1.centerX, endgameSlot1.centerY, context.getResources().getString
                            (R.string.strGiveup), 0,
                    25);

            CardSlot endgameSlot2 = buttonBar.slotSet.slots[buttonBar.keepGoingIndex];
            textRenderer.drawText(endgameSlot2.centerX, endgameSlot2.centerY, context.getResources().getString
                            (R.string.strKeepgoing), 0,
                    25);
        }
    }



    public void toggleMenu() {
        // The assignment flips hasMoved and the branch tests the new value: true shows the
        // showIndex slots and hides the hideIndex slots, false does the reverse.
        if (hasMoved = !hasMoved) {
            buttonBar.slotSet.show(buttonBar.showIndex);
            buttonBar.slotSet.hide(buttonBar.hideIndex);
        } else {
            buttonBar.slotSet.hide(buttonBar.showIndex);
            buttonBar.slotSet.show(buttonBar.hideIndex);
        }

    }

    /**
     * Like drawMenu's frame but 40 wide, with edges at ±202 and ±152 scaled by cardScale; x is
     * added only to y coordinates, so it acts as a vertical offset.
     */
    public void drawPanel(float x) {

        batch.bind(GameAssets.uiTexture);
        batch.draw(0,isPortrait? 140f : x + 200 * screenScale , cardScale * 1.7f, 1.0f, GameAssets.panelTexture);
        batch.draw(0, x, cardScale * 40, cardScale * 30, GameAssets.borderTexture);
        batch.draw(0, -152 * cardScale + x, cardScale * 40, 1, GameAssets.borderTexture);
        batch.draw(-202 * cardScale, x, 1, cardScale * 30, GameAssets.borderTexture);
        batch.draw(0, + 152 * cardScale + x, cardScale * 40, 1, GameAssets.borderTexture);
        batch.draw(202 * cardScale, x, 1, cardScale * 30, GameAssets.borderTexture);
        batch.draw(-202* cardScale, -152 * cardScale + x, 1, 1, GameAssets.cornerTexture);
        batch.draw(202* cardScale, -152 * cardScale + x, -1, 1, GameAssets.cornerTexture);
        batch.draw(-202* cardScale, 152 * cardScale + x, 1, -1, GameAssets.cornerTexture);
        batch.draw(202* cardScale, 152 * cardScale + x, -1, -1, GameAssets.cornerTexture);
        batch.end();
    }

    public void onSizeChanged(boolean portrait, float width, float height) {
        if (portrait) {
            backdrop.prepare();

            float screenW = GlContext.width();
            float screenH = GlContext.height();

            // Uses the shorter relative side, e.g. 1080x1920 has ratio 1.78, so the base is
            // 1080*800/1920 = 450.
            if (screenH / screenW < 1.4)
                dragStartX2 = 400 * screenH / screenW;
            else
                dragStartX2 = screenW * 800 / screenH;
            // For the same 1080x1920 surface this gives 800*1080/1920/640 ≈ 0.703.
            screenScale = 800 * screenW / screenH / 640f;

            cardScale2 = dragStartX2 / 640f;


            // With cardScale2 = 450/640 ≈ 0.703, 445 < 573.7 holds, so cardScale2 becomes 445/816
            // ≈ 0.545.
            boolean adjustCards = cardScale2 * 640f - 5f < cardScale2 * 816f;

            if ( adjustCards )
                cardScale2 = (cardScale2 * 640f - 5f) / 816f;


            // Compares the GL surface's aspect with the passed width and height; cardSize is never
            // below 1 and cardScale is clamped to 0.87..1.1, so 0.95 gives 1 and 0.95 while 1.3
            // gives 1.3 and 1.1.
            float scale2 = screenW / width / (screenH / height) / 0.59998f;

            cardSize = Math.abs(scale2) >= 1 ? Math.abs(scale2) : 1;
            cardScale = Math.abs(scale2) >=1.1f ? 1.1f : Math.abs(scale2);

            if( cardScale <= 0.87f) cardScale = 0.87f;

            // bgSprite may be null, and its height depends on match mode.
            if(bgSprite != null )
                bgSprite.y = !gameModel.matchMode ? -100 : -90;

            buttonBar.layoutPortrait();

            gameModel.layoutNarrowScreen();

            cardMover.layoutDefault();
            board.layoutDefault();

            animator.layoutDefault();

        } else {
            backdrop.release();
            float screenW = GlContext.width();
            float screenH = GlContext.height();
            // Width over height here, the inverse of the portrait test.
            double ratio = screenW / screenH;

            if (ratio < 1.4)
                dragStartX2 = 400 * screenW / screenH;
            else
                dragStartX2 = screenH * 800 / screenW;

            screenScale = 800 * screenH / screenW / 640f;

            // For 1920x1080 the base is 450, so this is 450/653 ≈ 0.689; the ratio is 1.78, so the
            // else branch gives (441 - 35)/653 ≈ 0.622.
            cardScale2 = dragStartX2 / 653f;

            if (ratio < 1.4) {
                if (cardScale2 * 640f < cardScale2 * 700f)
                    cardScale2 = (cardScale2 * 640f - 35f) / 700f;
            } else if (cardScale2 * 640f - 35f < cardScale2 * 653f)
                cardScale2 = (cardScale2 * 640f - 35f) / 653f;



            // Same clamping as portrait with the sides swapped in the aspect comparison.
            float scale2 = screenH / height / (screenW / width) / 0.59998f;
            cardSize =Math.abs(scale2) >= 1 ? Math.abs(scale2) : 1;
            cardScale = Math.abs(scale2) >=1.1f ? 1.1f : Math.abs(scale2);
            if( cardScale <= 0.87f) cardScale = 0.87f;

            if(bgSprite != null ) {
                float offset = !gameModel.matchMode ? -15 : -5;
                bgSprite.y = offset * screenScale;
            }

            buttonBar.layoutLandscape();

            gameModel.layoutWideScreen();

            cardMover.layoutForScreen();
            board.layoutScaled();

            animator.layoutScaled();
        }

        // Assigned only after all the layout calls have run.
        this.isPortrait = portrait;
        // Distances from column 0's y to points 5.25 and -219 times cardScale2, so they follow the
        // card scale chosen above.
        rightSlotDistance = Math.abs((-74.75f * cardScale2 + 80 * cardScale2) - gameModel.table.columns[0].y);
        leftSlotDistance = Math.abs((-299 * cardScale2 + 80 * cardScale2) - gameModel.table.columns[0].y);
    }

    public void drawClearDataPrompt() {

        // Same vertical shift as drawMenu, passed to drawPanel so the frame and the prompt line
        // up.
        float yOffset = isPortrait ? 0 : -30 * screenScale;
        drawPanel(yOffset);

        batch.bind(GameAssets.uiTexture);
        CardSlot slotA = buttonBar.slotSet.slots[buttonBar.yesIndex];
        // Each button is an icon frame with a face frame drawn over it at the same 0.75*cardScale
        // size.
        batch.draw(slotA.centerX, slotA.centerY, cardScale * 0.75f, cardScale * 0.75f, GameAssets.iconFrames[0]);
        batch.draw(slotA.centerX, slotA.centerY, cardScale * 0.75f, cardScale * 0.75f, GameAssets.faceFrames[4]);

        CardSlot slotB = buttonBar.slotSet.slots[buttonBar.noIndex];
        batch.draw(slotB.centerX, slotB.centerY, cardScale * 0.75f, cardScale * 0.75f, GameAssets.iconFrames[1]);
        batch.draw(slotB.centerX, slotB.centerY, cardScale * 0.75f, cardScale * 0.75f, GameAssets.faceFrames[3]);
        batch.end();
        // Prompt text is centered horizontally, 65.5*cardScale below the panel center plus the
        // shift.
        textRenderer.drawText(  0, -65.5f * cardScale+ yOffset,
                context.getResources().getString(R.string.strwanttocleardata),
                0, 25);

    }

    public void refreshStats() {
        Resources res = context.getResources();
        // Missing entries for indexes 0 and 1 are created before formatLabels so the summary below
        // never reads a null entry.
        for (int j = 0; j < 2; j++) {
            if (GameActivity.settings.stats[j] == null)
                GameActivity.settings.stats[j] = new
                        GameStats();
            GameActivity.settings.stats[j].formatLabels(res);
        }
        // The stats labels are refreshed even when no game model exists; only the player board
        // texts need it.
        if (gameModel != null) {
            gameModel.playerBoard.score = GameActivity.settings.getScore();

            gameModel.playerBoard.scoreText = String.valueOf(GameActivity.settings.getScore());

            // Integer division, so a score of 257 gives a rate of 25 before the tier lookup.
            int rate = GameActivity.settings.getScore() / 10;
            gameModel.playerBoard.tier = scoreTier(rate);

            // Built from stats[1] only: labels 1 and 2 follow the W and L strings, and label 0 is
            // in parentheses.
            gameModel.playerBoard.summary = res.getString(R.string.W) + " " + GameActivity.settings.stats[1].labels[1] + " " + res.getString(R.string.L) + " " +
                    GameActivity.settings.stats[1].labels[2] + "  " + "" + "(" + GameActivity.settings.stats[1].labels[0]
                    + ")";
        }

        // Keeps hintIndex in step with the stored level, as commands 3 to 5 do.
        hintIndex = GameActivity.settings.level + 1;

        dragVelocityY = getScoreIncrement();

        updateMenuButtons();

    }

}
