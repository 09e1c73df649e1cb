package com.jaltebex.freecell;

import app.audio.Assets;
import core.Card;
import app.audio.MenuItem;
import app.audio.MenuItems;
import app.audio.Particle;

import android.view.GestureDetector;
import android.view.View;

import graphics.Font;
import graphics.SpriteBatch;
import graphics.TextRenderer;

import framework.BaseGameView;

import ui.AnimationController;
import ui.ButtonGroup;
import ui.Layout;
import ui.MoveHistory;

public class GameBoardView extends BaseGameView implements View.OnTouchListener, GestureDetector.OnGestureListener {
    GestureDetector gestureDetector;
    public boolean locked = false;
    public boolean dragging2;
    public boolean dragging3 = false;
    private float menuOffset;
    private float cardLift = 0.0f;
    private int completedStacks;
    private float progressValue;
    private int winnerIndex;
    private float downY = 0.0f;
    private float dragDistance = 0.0f;
    private String playerName;
    private boolean isReady;
    private String backgroundName;
    private int cardStyle;
    private boolean isBouncing;
    private float stackHeight;
    private boolean showHint;
    public float slideOffset;
    public boolean showHints = false;
    public boolean bouncing = false;
    private float cardZoom = 1.0f;
    private boolean confirmDialog = false;
    public boolean hasHint = false;
    private float[] cardScales;
    private float[] cardAlphas;
    private boolean[] pileFlags;
    public static float textScale;
    ButtonGroup dragSource;
    private MenuItem dragPoint;
    private final MenuItem[] columns;

    GameActivity activity;
    GameState game;
    public Layout dirty;
    public static float cardScale2;
    Font gl;
    TextRenderer textRenderer;
    SpriteBatch spriteBatch;
    AnimationController animator;
    public MoveHistory cardScroll;
    public final MenuItems palette;
    StringBuffer logBuffer;

    public int mode;
    public boolean scrolling;
    public boolean animating;
    public boolean dragging;
    public String lastText;
    public String statusText;
    public float dragStartY;
    public int flipCount;
    private float cardDrop;
    public float elapsedTime;
    public int activeSlot;
    public float cardSpacing;
    public boolean showDeckPreview;
    public int cardBack;
    public float flipAmount;

    /**
     * Later draws cover earlier ones, so the pass order sets what lies on top: slots, then
     * shadows, then faces, then cells, then foundations, then flagged cards, then the waste.
     */
    private void drawBoard2() {
        drawBackground();
        this.spriteBatch.bind(Assets.boardBackground);
        for (int i = 0; i < 16; i++) {
            MenuItem cell = this.game.table.menuItems[i];
            float cellX = cell.x;
            float cellY = cell.y;
            // Slots 12..15 are the four foundations and get their own art, foundationSlots[0..3],
            // under the common slot frame.
            if (i > 11) {
                this.spriteBatch.draw(cellX, cellY, cardScale2 * 0.9f, cardScale2 * 0.9f, Assets.foundationSlots[i - 12]);
            }
            this.spriteBatch.draw(cellX, cellY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.cardSlot);
        }
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 39; row++) {
                Card card = this.game.table.tableau[col][row];
                if (!card.hidden) {
                    int rank = card.rank;
                    int suit = card.suit;
                    if (rank > -1 && suit > -1) {
                        float cardX = card.x;
                        float cardY = card.y;
                        if (card.faceUp) {
                            // Shadows get their own pass before any face is drawn, so in an
                            // overlapping column no shadow lands on a neighbouring card's face.
                            this.spriteBatch.draw(cardX, cardY + (cardScale2 * GameActivity.boardOffset), cardScale2 * 1.05f, cardScale2 * 1.07f, Assets.stackHighlight);
                        }
                    }
                }
            }
        }
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 39; row++) {
                Card card = this.game.table.tableau[col][row];
                if (!card.hidden) {
                    int rank = card.rank;
                    int suit = card.suit;
                    if (rank > -1 && suit > -1) {
                        float cardX = card.x;
                        float cardY = card.y;
                        boolean faceUp = card.faceUp;
                        boolean highlighted = card.highlighted;
                        boolean hinted = card.hinted;
                        boolean isMarked = card.bonus;
                        if (faceUp) {
                            // The face index is rank + suit*13, so rank 12 of suit 3 is 51. A
                            // negative rank or suit is never drawn.
                            this.spriteBatch.draw(cardX, cardY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.cardFaces[rank + (suit * 13)]);
                            if (isMarked) {
                                this.spriteBatch.draw(cardX, cardY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.kingMarker);
                            }
                            // Outlines and dots are skipped in mode 8. The outline goes on cards
                            // that are not highlighted.
                            if (this.mode != 8 && GameActivity.noneFaceActive == 1) {
                                if (!highlighted) {
                                    this.spriteBatch.draw(cardX, cardY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.hintOutline);
                                }
                                if (hinted) {
                                    this.spriteBatch.draw(cardX, cardY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.hintDot);
                                }
                            }
                        }
                    }
                }
            }
        }
        for (int col = 0; col < 4; col++) {
            Card cell = this.game.table.cells[col];
            if (!cell.hidden) {
                int rank = cell.rank;
                int suit = cell.suit;
                boolean isMarked = cell.bonus;
                if (rank > -1 && suit > -1) {
                    float cellX = cell.x;
                    float cellY = cell.y;
                    this.spriteBatch.draw(cellX, cellY + (cardScale2 * GameActivity.boardOffset), cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.stackHighlight);
                    this.spriteBatch.draw(cellX, cellY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.cardFaces[rank + (suit * 13)]);
                    if (isMarked) {
                        this.spriteBatch.draw(cellX, cellY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.kingMarker);
                    }
                }
            }
        }
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 13; row++) {
                Card card = this.game.table.stacks[col][row];
                if (!card.hidden) {
                    int rank = card.rank;
                    int suit = card.suit;
                    int topIndex = this.game.table.topIndex(col);
                    // only the top three cards of each foundation are drawn
                    if (rank > -1 && suit > -1 && row <= topIndex && row >= topIndex - 2) {
                        card = this.game.table.stacks[col][row];
                        float cardX = card.x;
                        float cardY = card.y;
                        // Of the three visible foundation cards, only the top one casts a shadow.
                        if (row == topIndex) {
                            this.spriteBatch.draw(cardX, cardY + (cardScale2 * GameActivity.boardOffset), cardScale2 * 1.05f, cardScale2 * 1.07f, Assets.stackHighlight);
                        }
                        this.spriteBatch.draw(cardX, cardY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.cardFaces[rank + (suit * 13)]);
                    }
                }
            }
            // When highlightIndex is outside 0..3, no foundation gets the marker.
            if (col == this.game.highlightIndex) {
                MenuItem foundation = this.game.table.menuItems[col + 12];
                float foundX = foundation.x;
                float foundY = foundation.y;
                this.spriteBatch.draw(foundX, foundY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.kingMarker);
            }
        }
        // This pass and the next two draw cards whose hidden flag is set. They come after every
        // other card, so these cards appear above the resting ones.
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 39; row++) {
                Card card = this.game.table.tableau[col][row];
                if (card.hidden) {
                    int rank = card.rank;
                    int suit = card.suit;
                    if (rank > -1 && suit > -1) {
                        float cardX = card.x;
                        float cardY = card.y;
                        boolean faceUp = card.faceUp;
                        boolean hinted = card.hinted;
                        if (faceUp) {
                            this.spriteBatch.draw(cardX, cardY + (cardScale2 * GameActivity.boardOffset), cardScale2 * 1.05f, cardScale2 * 1.07f, Assets.stackHighlight);
                            this.spriteBatch.draw(cardX, cardY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.cardFaces[rank + (suit * 13)]);
                            if (this.mode != 8 && GameActivity.noneFaceActive == 1 && hinted) {
                                this.spriteBatch.draw(cardX, cardY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.hintDot);
                            }
                        }
                    }
                }
            }
        }
        for (int col = 0; col < 4; col++) {
            Card cell = this.game.table.cells[col];
            if (cell.hidden) {
                int rank = cell.rank;
                int suit = cell.suit;
                if (rank > -1 && suit > -1) {
                    float cellX = cell.x;
                    float cellY = cell.y;
                    this.spriteBatch.draw(cellX, cellY + (cardScale2 * GameActivity.boardOffset), cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.stackHighlight);
                    this.spriteBatch.draw(cellX, cellY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.cardFaces[rank + (suit * 13)]);
                }
            }
        }
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 13; row++) {
                Card card = this.game.table.stacks[col][row];
                if (card.hidden) {
                    int rank = card.rank;
                    int suit = card.suit;
                    if (rank > -1 && suit > -1) {
                        float cardX = card.x;
                        float cardY = card.y;
                        // In this pass only row 0 casts a shadow.
                        if (row == 0) {
                            this.spriteBatch.draw(cardX, cardY + (cardScale2 * GameActivity.boardOffset), cardScale2 * 1.05f, cardScale2 * 1.07f, Assets.stackHighlight);
                        }
                        this.spriteBatch.draw(cardX, cardY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.cardFaces[rank + (suit * 13)]);
                    }
                }
            }
        }
        int wasteCount = 0;
        for (int i = 0; i < 13; i++) {
            Card card = this.game.table.waste[i];
            int rank = card.rank;
            int suit = card.suit;
            if (rank > -1 && suit > -1) {
                wasteCount++;
            }
        }
        if (wasteCount > 0) {
            // The waste frame is three pieces around one centre. The centre sits 23 units higher
            // per waste card, and the span grows by 46 units per card (46*(n-1)+133.75), so this
            // end stays at -63.875 units from waste[0].y whatever the count. For n=3 the centre is
            // at +46 and the other end at +155.875.
            this.spriteBatch.draw(this.game.table.waste[0].x + (this.game.table.spacing * cardScale2), this.game.table.waste[0].y + ((23 * (wasteCount - 1)) * cardScale2) - (((46 * (wasteCount - 1)) + 133.75f) * cardScale2 * 0.5f) + (cardScale2 * 3.0f) + (this.game.table.spacing * cardScale2), cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.deckBack);
            // The middle piece takes the span minus 21.4 and 6 units of end insets: 106.35 units
            // for one card, 198.35 for three.
            this.spriteBatch.draw(this.game.table.waste[0].x + (this.game.table.spacing * cardScale2), this.game.table.waste[0].y + (((wasteCount - 1) * 23) * cardScale2) + (this.game.table.spacing * cardScale2), cardScale2 * 1.12f, (((46 * (wasteCount - 1)) + 133.75f) * cardScale2) - (20.0f * cardScale2 * 1.07f) - (cardScale2 * 6.0f), Assets.deckLabel);
            this.spriteBatch.draw(this.game.table.waste[0].x + (this.game.table.spacing * cardScale2), this.game.table.waste[0].y + (((wasteCount - 1) * 23) * cardScale2) + (((46 * (wasteCount - 1)) + 133.75f) * cardScale2 * 0.5f) - (3.0f * cardScale2) + (this.game.table.spacing * cardScale2), cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.deckIcon);
        }
        for (int i = 0; i < 13; i++) {
            Card card = this.game.table.waste[i];
            int rank = card.rank;
            int suit = card.suit;
            boolean hinted = card.hinted;
            if (rank > -1 && suit > -1) {
                float cardX = card.x;
                float cardY = card.y;
                this.spriteBatch.draw(cardX, cardY + (cardScale2 * GameActivity.boardOffset), cardScale2 * 1.05f, cardScale2 * 1.07f, Assets.stackHighlight);
                this.spriteBatch.draw(cardX, cardY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.cardFaces[rank + (suit * 13)]);
                // Unlike the tableau, the waste shows hint dots in mode 8 too.
                if (GameActivity.noneFaceActive == 1 && hinted) {
                    this.spriteBatch.draw(cardX, cardY, cardScale2 * 1.12f, cardScale2 * 1.07f, Assets.hintDot);
                }
            }
        }
        // Pending sprites reach the screen before the status icon. The board texture is then bound
        // again, so the particles do not depend on what displayStatusIcon left bound.
        this.spriteBatch.flush();
        displayStatusIcon();
        this.spriteBatch.bind(Assets.boardBackground);
        for (int i = 0; i < 4; i++) {
            if (this.game.table.menuItems[i + 12].active) {
                for (int j = 0; j < 16; j++) {
                    MenuItem mi = this.game.table.menuItems[i + 12];
                    Particle p = mi.particles[j];
                    float px = p.x;
                    float py = p.y;
                    float alpha = p.alpha;
                    float size = 0.2f;
                    float rot = mi.angle * 180.0f;
                    // All four channels take the particle's alpha, so alpha 0.5 draws it at half
                    // brightness as well as half opacity.
                    GlHolder.current().glColor4f(alpha, alpha, alpha, alpha);
                    this.spriteBatch.drawRotated(px, py, size, size, rot, Assets.particleUnit);
                    // The flush after every particle ties each sprite to the colour set just
                    // before it.
                    this.spriteBatch.flush();
                }
            }
        }
        // The colour goes back to opaque white so the overlays below are not tinted by the last
        // particle's alpha.
        GlHolder.current().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        // Overlays are drawn last and in this order, so each one lies above the board and above
        // the overlays before it.
        if (this.scrolling) {
            boardLayout();
        }
        if (this.dragging) {
            drawMenuLabels();
        }
        if (this.showDeckPreview) {
            drawDeckPreview();
        }
        if (this.dragging2) {
            drawBoard6();
        }
        if (this.animating) {
            drawHintOverlay();
        }
        if (this.dragging3) {
            drawNextCard();
        }
    }

    /**
     * Levels rise every 200 points from 1000 to 2399, and 2400–2699 is a single 300-wide band. For
     * example, 1450 gives 3. Any score outside 0..2699, negative ones included, gives 9.
     */
    public static int scoreToLevel(int score) {
        if (score >= 0 && score <= 999) {
            return 0;
        }
        if (score >= 1000 && score <= 1199) {
            return 1;
        }
        if (score >= 1200 && score <= 1399) {
            return 2;
        }
        if (score >= 1400 && score <= 1599) {
            return 3;
        }
        if (score >= 1600 && score <= 1799) {
            return 4;
        }
        if (score >= 1800 && score <= 1999) {
            return 5;
        }
        if (score >= 2000 && score <= 2199) {
            return 6;
        }
        if (score >= 2200 && score <= 2399) {
            return 7;
        }
        if (score >= 2400 && score <= 2699) {
            return 8;
        }
        return 9;
    }

    // zoom swings back and forth between 0.98 and 1.02
    private void updatePulse(float deltaTime) {
        // confirmDialog is used here as the direction: false grows the zoom, true shrinks it. One
        // step can pass a bound by up to 0.037*deltaTime before the direction flips.
        if (!this.confirmDialog) {
            this.cardZoom += 0.037f * deltaTime;
            if (this.cardZoom >= 1.02f) {
                this.confirmDialog = true;
                return;
            }
            return;
        }
        this.cardZoom -= 0.037f * deltaTime;
        if (this.cardZoom <= 0.98f) {
            this.confirmDialog = false;
        }
    }

    private void drawTitle() {
        this.spriteBatch.bind(Assets.titleBackground);
        this.spriteBatch.draw(0.0f, 0.0f, textScale * 1.15f, textScale * 1.15f, Assets.titleLogo);
        this.spriteBatch.flush();
        this.textRenderer.drawText(-500.0f, 600.0f, "Examplesoft", 0, 20);
    }

    /**
     * The code is stored in flipCount, which drawMessage switches on.
     */
    public void setMessageCode(int messageCode) {
        this.flipCount = messageCode;
    }

    public void drawMessage() {
        drawBoard2();
        drawBoard5();
        // The message blinks. It is drawn only while the fractional part of elapsedTime is above
        // 0.5: 3.7 shows it, 3.2 and 3.5 do not. The board is drawn every frame.
        if (!(this.elapsedTime - ((float) ((int) this.elapsedTime)) > 0.5f)) {
            return;
        }
        // Only codes 0, 4, 5 and 6 show text.
        switch (this.flipCount) {
            case 0:
                this.textRenderer.drawText(0.0f, this.cardDrop - 50.0f, this.context.getResources().getString(R.string.dialog_prompt), 0, 25);
                return;
            case 4:
                this.textRenderer.drawText(0.0f, this.cardDrop - 50.0f, this.context.getResources().getString(R.string.dialog_continue), 0, 25);
                return;
            case 5:
                this.textRenderer.drawText(0.0f, this.cardDrop - 50.0f, this.context.getResources().getString(R.string.dialog_replay), 0, 25);
                return;
            case 6:
                // With code 6, a winnerIndex other than 0 or 1 shows no text.
                if (this.winnerIndex == 0) {
                    this.textRenderer.drawText(0.0f, this.cardDrop - 50.0f, this.context.getResources().getString(R.string.dialog_win), 0, 25);
                    return;
                } else if (this.winnerIndex == 1) {
                    this.textRenderer.drawText(0.0f, this.cardDrop - 50.0f, this.context.getResources().getString(R.string.dialog_lose), 0, 25);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Every mode restarts elapsedTime at 0, so a blinking message stays hidden for the first half
     * unit.
     */
    public void setMode(int mode) {
        this.mode = mode;
        this.elapsedTime = 0.0f;
        this.dragDistance = 0.0f;
        // playState is 2 for modes 1–4 and 8, 1 for mode 5 and 0 for modes 6 and 7. Looping is on
        // only in mode 8. Other values change only the three fields above.
        switch (mode) {
            case 1:
            case 2:
                this.game.audio.playState = 2;
                this.game.audio.setLooping(false);
                // In every branch the sequencer is reset before anything is played.
                this.dragSource.sequencer.reset();
                this.dragSource.sequencer.play(this.dragSource.idle);
                return;
            case 3:
            case 4:
                this.game.audio.playState = 2;
                resetState();
                this.dragging = false;
                this.game.audio.setLooping(false);
                this.dragSource.sequencer.reset();
                // Modes 3 and 4 queue five stages in this order.
                this.dragSource.sequencer.play(this.dragSource.stageOne);
                this.dragSource.sequencer.play(this.dragSource.stageTwo);
                this.dragSource.sequencer.play(this.dragSource.stageThree);
                this.dragSource.sequencer.play(this.dragSource.stageFour);
                this.dragSource.sequencer.play(this.dragSource.stageFive);
                return;
            case 5:
                this.game.audio.playState = 1;
                this.game.audio.setLooping(false);
                this.dragSource.sequencer.reset();
                // When locked, dragging3 is set, and drawBoard2 then draws the next card. No other
                // mode clears it here.
                if (!this.locked) {
                    this.dragSource.sequencer.play(this.dragSource.idle);
                    return;
                } else {
                    this.dragging3 = true;
                    this.dragSource.sequencer.play(this.dragSource.dialog);
                    return;
                }
            case 6:
            case 7:
                this.game.audio.playState = 0;
                this.game.audio.setLooping(false);
                // Modes 6 and 7 return cardScroll to position 0.
                this.cardScroll.position = 0;
                this.dragSource.sequencer.reset();
                this.dragSource.sequencer.play(this.dragSource.idle);
                return;
            case 8:
                this.game.audio.playState = 2;
                this.dragging = false;
                this.game.audio.setLooping(true);
                this.dragSource.sequencer.reset();
                this.dragSource.sequencer.play(this.dragSource.idle);
                return;
            default:
                return;
        }
    }

}
