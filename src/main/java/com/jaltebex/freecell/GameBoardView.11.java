package com.jaltebex.freecell;

import app.audio.Assets;
import app.audio.IntTable;
import app.audio.MenuItem;
import app.audio.MenuItems;
import app.audio.PlayerStats;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import graphics.SpriteBatch;

import graphics.TextRenderer;

import model.AnimationController;
import model.GameModel;
import model.MoveHistory;
import model.ButtonItem;
import model.ButtonGroup;

import view.BaseGameView;

public class GameBoardView extends BaseGameView implements View.OnTouchListener, GestureDetector.OnGestureListener {
    public static float textScale;
    private float cardLift = 0.0F;
    private float downY = 0.0F;
    public boolean isLandscape = false;
    public boolean hasHint = false;
    public float slideOffset;
    public float offsetY;
    public boolean animating2 = false;
    private boolean isBouncing;
    public int pendingIndex;
    public String[] labels;
    public String[] captions;
    public int activeSlot;
    public boolean animating;
    public boolean dragging2;
    public static float screenScale;

    GameActivity activity;
    AnimationController animationController;
    GameState gameState;
    SpriteBatch spriteBatch;
    TextRenderer textRenderer;
    public final IntTable dealOrder;

    private final MenuItem[] cellSprites;
    private boolean[] slotFlags;
    private String backgroundName;
    public MoveHistory cardScroll;
    StringBuffer textBuffer;
    public final MenuItems palette;
    ButtonGroup dragSource;
    public GameModel flingPhysics;
    String[] extraLabels;

    GestureDetector gestureDetector;

    public void drawOptionPanel() {
        // In portrait the text is drawn 30 units (scaled) higher; landscape keeps no offset.
        float topOffset = isLandscape ? 0F : -30F * screenScale;
        spriteBatch.begin(Assets.panelTexture);
        GlHolder.gl().glColor4f(0.7F, 0.7F, 0.7F, 0.7F);
        // Width and height swap with orientation, so the scaled 64 edge runs along the panel's
        // long side.
        spriteBatch.draw(0.0F, 0.0F, isLandscape ? 64F * screenScale : 80F, !isLandscape ? 64F * screenScale : 80F, Assets.panelBackground);
        spriteBatch.end();
        // Restores opaque white so the 0.7 dimming applies only to the panel background.
        GlHolder.gl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        drawStatsFrame(topOffset);
        ButtonItem card = dragSource.panel.items[dragSource.leftButton];
        spriteBatch.draw(card.x, card.y, 0.75F * textScale, 0.75F * textScale, Assets.arrowIcons[0]);
        spriteBatch.draw(card.x, card.y, 0.75F * textScale, 0.75F * textScale, Assets.icons[4]);
        card = dragSource.panel.items[dragSource.rightButton];
        spriteBatch.draw(card.x, card.y, 0.75F * textScale, 0.75F * textScale, Assets.arrowIcons[1]);
        spriteBatch.draw(card.x, card.y, 0.75F * textScale, 0.75F * textScale, Assets.icons[3]);
        card = dragSource.panel.items[dragSource.previewButton];
        spriteBatch.draw(card.x, card.y, 1.05F * textScale, 1.05F * textScale, Assets.frames[0]);
        spriteBatch.end();
        spriteBatch.begin(Assets.previewTexture);
        // activeSlot must be a valid index into both previews and captions.
        spriteBatch.draw(card.x, card.y, 1.0F * textScale, 1.0F * textScale, Assets.previews[activeSlot]);
        spriteBatch.end();
        textRenderer.drawText(0.0F, -75.5F * textScale + topOffset, context.getResources().getString(R.string.settings_int_duration), 0, Math.round(25));
        textRenderer.drawText(card.x, card.y + 60F * textScale, captions[activeSlot], 0, (int) (17 * textScale));
    }

    // Updates the statistics of the given slot: 0 counts a win, 1 a loss, 2 a draw.
    public void recordMove(int playerIndex, int actionType) {
        // Any other actionType leaves the statistics unchanged.
        switch (actionType) {
            case 1: // loss
            {
                PlayerStats stats1 = GameActivity.saveData.playerStats[playerIndex];
                stats1.losses = stats1.losses + 1;
                // A loss after a win run restarts the streak at -1; further losses make it more
                // negative, e.g. -2 becomes -3.
                if (stats1.streak > 0) {
                    stats1.streak = -1;
                } else {
                    stats1.streak = stats1.streak - 1;
                }
                break;
            }
            case 2: // draw
            {
                PlayerStats stats2 = GameActivity.saveData.playerStats[playerIndex];
                stats2.draws = stats2.draws + 1;
                // A draw breaks both a win run and a loss run.
                stats2.streak = 0;
                break;
            }
            case 0: // win
            {
                PlayerStats stats = GameActivity.saveData.playerStats[playerIndex];
                stats.wins = stats.wins + 1;
                // A positive streak counts consecutive wins and a negative one consecutive losses,
                // so a win after any loss restarts at 1 rather than adding to a negative count.
                if (stats.streak < 0) {
                    stats.streak = 1;
                } else {
                    stats.streak = stats.streak + 1;
                }
                if (stats.streak > stats.bestStreak) {
                    stats.bestStreak = stats.streak;
                }
                stats.totalScore += gameState.scoreBoard.score;
                float score;
                // Slots 2 and 3 store 540 minus the board time, e.g. a time of 400 is recorded as
                // 140; other slots store the time unchanged.
                if (playerIndex > 1 && playerIndex < 4) {
                    score = 540.0F - gameState.scoreBoard.time;
                } else {
                    score = gameState.scoreBoard.time;
                }
                stats.totalTime += score;
                stats.totalBonus += gameState.bonus;
                stats.totalMoves += gameState.moveCount;
                // A value of 0 or less means no record yet, so the first win always sets it. Fewer
                // moves counts as better.
                if (stats.fewestMoves > 0) {
                    if (stats.fewestMoves > gameState.moveCount) {
                        stats.fewestMoves = gameState.moveCount;
                    }
                } else {
                    stats.fewestMoves = gameState.moveCount;
                }
                // As with fewestMoves, 0 or less means unset, and a lower time replaces the stored
                // best.
                if (stats.bestTime > 0) {
                    if (stats.bestTime > score) {
                        stats.bestTime = score;
                    }
                } else {
                    stats.bestTime = score;
                }
                if (gameState.scoreBoard.score > stats.bestScore) {
                    stats.bestScore = gameState.scoreBoard.score;
                }
                break;
            }
        }
    }

    public void resetBoard() {
        clearSelection();
        layoutBoard();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false reports the event as unhandled.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e, MotionEvent e1, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

}
