/*
 * Runs the FreeCell board screen: onTouch maps Android touches onto a virtual board spanning 800
 * units along one screen axis and queues them in buttonBar.queue as press, drag or release. The
 * per-frame handlers (handleDragUpdate, handleMenuInput, handleTutorialInput, requestUndo) read
 * and clear the pressed/dragged/released flags of one queue slot. They route each touch to list
 * scrolling, page turns, tutorial paging or the board's touch handlers, then advance the model's
 * menu bar and animations. Fling speed caught by the GestureDetector is clamped into x and y, and
 * the scroll handlers decay y a little each frame. Other helpers derive bonus, score and hint
 * values from the saved level, timer and score.
 */
package com.jaltebex.freecell;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.display.CardSlot;
import app.display.EventQueue;
import app.display.FloatingText;
import app.display.GameFlags;
import app.display.OptionsMenu;
import app.display.SlotSet;
import app.display.StatisticsPanel;
import app.display.Tween;
import app.table.AssetSet;
import app.table.GameAssets;
import app.table.ParticleEmitter;
import app.table.ValueTable;

import s2.FontBatch;
import s2.SpriteBatch;
import s2.TextRenderer;

import t2.BaseRenderer;

/**
 * Acts as its own touch and gesture listener; gestureDetector is only built on the first onTouch
 * call, so attachTo needs no Context.
 */
public class BoardView extends BaseRenderer implements View.OnTouchListener, GestureDetector.OnGestureListener {
    /**
     * gameMode values in which onTouch also feeds events to the GestureDetector, so flings are
     * only recorded in these three modes.
     */
    public static final int MODE_RELOAD = 5;
    private static final int MODE_CANCEL = 6;
    private static final int MODE_CONTINUE = 7;
    /**
     * Used as both width and height of the full-screen background sprite in drawBackground.
     */
    public static float cardSize;
    public static float SCALE;
    public float frameDelta;
    public float elapsedTime;
    public int hintIndex2;
    public boolean ready;
    public int gameMode;
    public int overlayState;
    public boolean dragging;
    public boolean needsRedraw;
    public boolean canUndo3;
    public boolean hintShown;
    public boolean autoPlaying;
    private float startX;
    public boolean menuOpen;
    GestureDetector gestureDetector;
    private float startY;
    public boolean dialogOpen;
    private float lastX;
    private boolean touching;
    private boolean longPressed;
    private boolean flinging;
    private float lastY;
    public float fadeAlpha;
    private float velocityX;
    public int clickCount;
    private float velocityY;
    private float dragDistance;
    public int tutorialPage;
    /**
     * Fling velocity from onFling, clamped to ±1500 (x) and ±23 (y); y also serves as the decaying
     * scroll speed of the lists.
     */
    public float x;
    public float y;
    public boolean isLoaded = false;
    public boolean hasWon = false;
    private float offsetX = 0.0F;
    private float offsetY = 0.0F;
    public boolean isPortrait = false;
    private boolean hasMoved = false;
    public boolean moving = false;
    public boolean restarting = false;
    public boolean loading = false;
    public boolean animating = false;
    public boolean gameOver = false;
    public int frameCount = 0;
    public float timeAccumulator = 0.0F;
    GameActivity activity;
    FontBatch fontBatch;
    SpriteBatch batch;
    FreecellGame gameModel;
    public StatisticsPanel board;
    SlotSet buttonBar;
    Tween tween;
    public final AssetSet animator2 = new AssetSet();
    public EventQueue eventQueue;
    public OptionsMenu animator;
    public final ValueTable valueTable = new ValueTable();
    public FloatingText messageBox;
    private final ParticleEmitter[] emitters = {new ParticleEmitter(), new ParticleEmitter(), new ParticleEmitter()};
    StringBuffer textBuffer;
    TextRenderer textRenderer;

    /**
     * Input is taken before state, menu bar and animations advance, and automatic moves run last
     * on the updated state.
     */
    public void updateFrame() {
        handleInput();
        updateState();
        gameModel.menuBar.update(frameDelta);
        gameModel.updateAnimations(frameDelta);
        updateAnimation(frameDelta);
        updateAutoMoves();
    }

    /**
     * Only registers the touch listener; the gesture detector is created lazily in onTouch.
     */
    public void attachTo(View view) {
        view.setOnTouchListener(this);
    }

    /**
     * True once either limit is reached: the player timer at middleAdTime * 60 (e.g. 5 gives 300)
     * or the move count at middleAdCount.
     */
    public boolean isTimeUp()
    {
        return gameModel.playerBoard.timer >= GameActivity.middleAdTime * 60 || gameModel.moveCount >= GameActivity.middleAdCount;
    }

    /**
     * Acts on the menu and deal slots of the button queue; during an online match each also sends
     * a status (4 for menu, 0 for deal). A deal also sets needsRedraw and calls handleDeal.
     */
    public void processPendingMoves() {
        if(buttonBar.queue.isSlotActive(buttonBar.menuSlot)) {
            if(GameFlags.onlineMatch)
                setStatus(4);
        }
        if(buttonBar.queue.isSlotActive(buttonBar.dealSlot)) {
            needsRedraw = true;
            if(GameFlags.onlineMatch)
                setStatus(0);
            handleDeal(false, hintIndex2);
        }
    }

    /**
     * Traced by range: rounds 1–9 are special when divisible by 3 (3, 6, 9); rounds 10–20 when
     * even (12 yes, 13 no); rounds 0 or below and above 20 always are.
     */
    public boolean isSpecialRound()
    {
        int level = GameActivity.settings.getRound();
        if(level <= 0 || level >= 10)
            return level < 10 || level > 20 || level % 2 == 0;
        return level % 3 == 0;
    }

    public void updateFrame2() {

        handleInput();
        // The online-match flag is dropped, with status 0 sent, once more than 3.5 of elapsed time
        // has passed.
        if(GameFlags.onlineMatch && elapsedTime > 3.5f) {
            if(GameFlags.onlineMatch)
                setStatus(0);
            GameFlags.onlineMatch = false;
        }
        processPendingMoves();
        gameModel.updateAnimations(frameDelta);
        // In match mode both the player's and the opponent's boards animate.
        if(gameModel.matchMode) {
            gameModel.playerBoard.spriteBatch.update(frameDelta);
            gameModel.opponentBoard.spriteBatch.update(frameDelta);
        }
        gameModel.menuBar.update(frameDelta);
        updateAnimation(frameDelta);
        updateAutoMoves();
    }

    /**
     * Bonus by tens of level % 100: 0–9 gives 3, 10–19 gives 6, then 12 rising by 6 per ten up to
     * 54 for 90–99. A negative level makes the remainder negative and falls to 60.
     */
    public int getBonusPoints() {
        int levelModulo = GameActivity.settings.getLevel() % 100;
        int baseBonus;
        if(levelModulo > -1 && levelModulo < 10)
            baseBonus = 3;
        else
        if(levelModulo >= 10 && levelModulo < 20)
            baseBonus = 6;
        else
        if(levelModulo >= 20 && levelModulo < 30)
            baseBonus = 12;
        else
        if(levelModulo >= 30 && levelModulo < 40)
            baseBonus = 18;
        else
        if(levelModulo >= 40 && levelModulo < 50)
            baseBonus = 24;
        else
        if(levelModulo >= 50 && levelModulo < 60)
            baseBonus = 30;
        else
        if(levelModulo >= 60 && levelModulo < 70)
            baseBonus = 36;
        else
        if(levelModulo >= 70 && levelModulo < 80)
            baseBonus = 42;
        else
        if(levelModulo >= 80 && levelModulo < 90)
            baseBonus = 48;
        else
        if(levelModulo >= 90 && levelModulo < 100)
            baseBonus = 54;
        else
            baseBonus = 60;
        // Multiplied by one more for each full 500 levels: level 523 has remainder 23, so 12 * 2 =
        // 24.
        return baseBonus * (GameActivity.settings.getLevel() / 500 + 1);
    }

    /**
     * Handles touches on the scrolling statistics list: a press inside the list band starts a
     * scroll, moves drag it, and a release without real movement counts as a tap on an entry.
     */
    public void handleDragUpdate() {
        gameModel.menuBar.update(frameDelta);
        CardSlot slot;

        slot = buttonBar.queue.slots[buttonBar.index];
        if(slot.pressed) {
            slot.pressed = false;
            float touchX = slot.touchX;
            float touchY = slot.touchY;
            // A press inside the band board.listCenterY ± listHalfHeight grabs the list. Zeroing y stops any
            // running fling so the list follows the finger.
            if(touchY < board.listCenterY + board.listHalfHeight && touchY > board.listCenterY - board.listHalfHeight) {
                y = 0.0f;
                board.scrolling = true;
                board.dragged = false;
                handleStackTouch(touchX, touchY, true);
            } else {
                handleTouch(touchX, touchY, true);
            }
        }
        // A drag of more than 5 units marks the gesture as a drag, so its release is not taken as
        // a tap.
        slot = buttonBar.queue.slots[buttonBar.index];
        if(slot.dragged) {
            slot.dragged = false;
            if (board.scrolling) {
                float dragDelta = slot.endY - slot.touchY;
                if (Math.abs(dragDelta) > 5f)
                    board.dragged = true;
                // The list follows the finger from the scroll position held when the press began.
                board.scrollY = board.baseScrollY + dragDelta;
            }
        }
        slot = buttonBar.queue.slots[buttonBar.index];
        if(slot.released) {
            slot.released = false;
            float touchX = slot.touchX;
            float touchY = slot.touchY;
            // On release the current position becomes the new base; handleStackTouch with false
            // only runs when the finger did not drag.
            if (board.scrolling) {
                board.scrolling = false;
                board.baseScrollY = board.scrollY;
                if(!board.dragged)
                    handleStackTouch(touchX, touchY, false);
                board.dragged = false;
            } else {
                // A release outside a scroll gesture cancels any running fling.
                y = 0.0f;
            }
            // Any result other than 1 from handleTouch clears canUndo3.
            if (handleTouch(touchX, touchY, false) != 1)
                canUndo3 = false;
        }
        if (!board.scrolling) {
            // Ease the list back inside its bounds, then apply the decaying fling speed.
            float scroll = board.scrollY;
            // Overshoot shrinks by frameDelta * 25 of itself per frame (0.4 at a 0.016 step). Rows
            // are 70 units tall, so the upper bound is (itemCount - visibleRows) * 70, and a list
            // shorter than the view eases back to 0.
            if(scroll < 0.0f)
                board.scrollY = scroll + -scroll * frameDelta * 25f;
            else if(board.itemCount < board.visibleRows)
                board.scrollY = scroll + -scroll * frameDelta * 25f;
            else if(scroll > (board.itemCount - board.visibleRows) * 70f)
                board.scrollY = scroll + ((board.itemCount - board.visibleRows) * 70f - scroll) * frameDelta * 25f;
            // Fling speed keeps 92% each frame and moves the list by a third less than its value:
            // y = 23 becomes 21.16 and scrolls by about 14.1.
            float fling = y *= 0.92f;
            board.baseScrollY = board.scrollY -= fling / 1.5f;
        }
        if(hasMoved) {
            handleDragRelease();
        }
    }

    /**
     * Hint level from 0 to 3 built from a time score and a score factor. In match mode the time is
     * what remains of a 540-unit (9 * 60) budget.
     */
    public int computeHintLevel() {
        float time;
        if (!gameModel.matchMode)
            time = gameModel.playerBoard.timer;
        else
            time = (9 * 60) - gameModel.playerBoard.timer;

        int timeScore = 0;
        // Time only scores after more than 30 logged moves. Thresholds are 540/660 up to level 20
        // and 300/420 above: within the first gives 3, within the second 2, beyond 1.
        if(gameModel.moveLogIndex > 30)
            if (time >= 0f && time <= (GameActivity.settings.getLevel() <= 20 ? 540 : 300))
                timeScore = 3;
            else if (time > (GameActivity.settings.getLevel() <= 20 ? 540 : 300) && time <= (GameActivity.settings.getLevel() <= 20 ? 660 : 420))
                timeScore = 2;
            else
                timeScore = 1;
        int score = gameModel.playerBoard.score;
        int scoreFactor = 0;
        // Scores up to 350 give 1, up to 500 give 2, and anything else, including negatives, gives
        // 3.
        if(score >= 0 && score <= 200)
            scoreFactor = 1;
        else if(score > 200 && score <= 350)
            scoreFactor = 1;
        else if(score > 350 && score <= 500)
            scoreFactor = 2;
        else
            scoreFactor = 3;
        // The sums 1 to 6 give 16, 33, 50, 66, 83 and 100, so sums of 1–2 map to level 1, 3 to
        // level 2, and 4 or more to level 3 (e.g. 3 + 2 = 5 → 83 → 3).
        int cumulativeScore = (int) (((float)(timeScore + scoreFactor) / 6.0f) * 100.0f);
        int hintLevel;
        if(cumulativeScore >= 0 && cumulativeScore <= 19 || cumulativeScore > 19 && cumulativeScore <= 42 )
            hintLevel = 1;
        else if(cumulativeScore >= 42 && cumulativeScore <= 65)
            hintLevel = 2;
        else
            hintLevel = 3;
        // Low levels and a positive padCount force full hints, but fewer than 10 logged moves
        // override both with 0, since that check runs last.
        if (GameActivity.settings.getLevel() < 10)
            hintLevel = 3;
        if (gameModel.padCount > 0)
            hintLevel = 3;
        if(gameModel.moveLogIndex < 10)
            hintLevel = 0;
        return hintLevel;
    }

    /**
     * After a win, only the reset and cancel buttons are read. Otherwise touches page or scroll
     * the options panel, with the same drag, release and easing rules as the statistics list.
     */
    public void handleMenuInput() {
        gameModel.menuBar.update(frameDelta);
        CardSlot slot;

        if(hasWon) {
            slot = buttonBar.queue.slots[buttonBar.resetSlot];
            if(slot.released) {
                slot.released = false;
                if (GameActivity.settings.soundOn)
                    GameAssets.clickSound.play(0.35f);
                // Reset shows the message, applies the selected option as the mode, refreshes the
                // stats and flags the game as over; cancel only toggles the sound button.
                messageBox.start(0f, 1.2f, context.getResources().getString(R.string.strReset));
                setMode(animator.selectedIndex);
                refreshStats();
                toggleSoundButton();
                gameOver = true;
                return;
            }
            slot = buttonBar.queue.slots[buttonBar.cancelSlot];
            if(slot.released) {
                slot.released = false;
                if (GameActivity.settings.soundOn)
                    GameAssets.clickSound.play(0.35f);
                toggleSoundButton();
                return;
            }
        } else {
            slot = buttonBar.queue.slots[buttonBar.index];
            if (slot.pressed) {
                slot.pressed = false;
                float touchX = slot.touchX;
                float touchY = slot.touchY;
                if(touchY < animator.listCenterY + animator.listHalfHeight && touchY > animator.listCenterY - animator.listHalfHeight) {
                    boolean flag = true;
                    // In landscape a press at least 300 units from centre inside the list band
                    // turns the page instead of starting a scroll. The right side goes forward
                    // only from page 0 and the left goes back only from page 1, so just pages 0
                    // and 1 exist.
                    if(!isPortrait && (touchX >= 300f || touchX <= -300f)) {
                        if (touchX > 0.0f) {
                            if (animator.page < 1) {
                                if (GameActivity.settings.soundOn)
                                    GameAssets.clickSound.play(0.35f);
                                animator.scrollY = 0.0f;
                                animator.page++;
                            }
                        } else if (touchX < 0.0f && animator.page > 0) {
                            if (GameActivity.settings.soundOn)
                                GameAssets.clickSound.play(0.35f);
                            animator.scrollY = 0.0f;
                            animator.page--;
                        }
                        flag = false;
                    }
                    if (flag) {
                        y = 0.0f;
                        animator.scrolling = true;
                        animator.dragged = false;
                    }
                } else if(touchY < -(animator.listCenterY + animator.listHalfHeight) && isPortrait) {
                    if (touchX > SCALE * 100f) {
                        if (animator.page < 1) {
                            if (GameActivity.settings.soundOn)
                                GameAssets.clickSound.play(0.35f);
                            animator.scrollY = 0.0f;
                            animator.page++;
                        }
                    } else if (touchX < -(SCALE * 100f) && animator.page > 0) {
                        if (GameActivity.settings.soundOn)
                            GameAssets.clickSound.play(0.35f);
                        animator.scrollY = 0.0f;
                        animator.page--;
                    }
                } else {
                    handleTouch(touchX, touchY, true);
                }
            }
            slot = buttonBar.queue.slots[buttonBar.index];
            if(slot.dragged) {
                slot.dragged = false;
                if (animator.scrolling) {
                    float dragDelta = slot.endY - slot.touchY;
                    if (Math.abs(dragDelta) > 5f)
                        animator.dragged = true;
                    animator.scrollY = animator.baseScrollY + dragDelta;
                }
            }
            slot = buttonBar.queue.slots[buttonBar.index];
            if(slot.released) {
                slot.released = false;
                if (animator.scrolling) {
                    animator.scrolling = false;
                    animator.baseScrollY = animator.scrollY;
                    if (!animator.dragged)
                        animator.dragged = false;
                } else {
                    y = 0.0f;
                }
                // Unlike the statistics list, every release here is also passed to handleTouch.
                handleTouch(slot.touchX, slot.touchY, false);
            }
            if (!animator.scrolling) {
                // Ease the panel back inside its bounds, then apply the decaying fling speed.
                float scroll = animator.scrollY;
                if(scroll < 0.0f)
                    animator.scrollY = scroll + -scroll * frameDelta * 25.0f;
                else if(animator.itemCount < animator.visibleRows)
                    animator.scrollY = scroll + -scroll * frameDelta * 25.0f;
                else if(scroll > (animator.itemCount - animator.visibleRows) * 70f)
                    animator.scrollY = scroll + ((animator.itemCount - animator.visibleRows) * 70f - scroll) * frameDelta * 25f;
                float fling = y *= 0.92f;
                animator.baseScrollY = animator.scrollY -= fling / 1.5f;
            }
        }
    }

    /**
     * Score step by tens of level % 100: 0–9 gives 30, 10–19 gives 100 (the else branch), then
     * 300, 600, 1000, 1500, 3000, 4000, 5000 and 7000 for 90–99. Negative remainders give 10000.
     */
    public int getScoreIncrement() {
        int levelModulo = GameActivity.settings.getLevel() % 100;
        int baseScore;
        if(levelModulo > -1 && levelModulo < 10)
            baseScore = 30;
        else
        if(levelModulo < 10 || levelModulo >= 20) {
            if(levelModulo >= 20 && levelModulo < 30)
                baseScore = 300;
            else
            if(levelModulo >= 30 && levelModulo < 40)
                baseScore = 600;
            else
            if(levelModulo >= 40 && levelModulo < 50)
                baseScore = 1000;
            else
            if(levelModulo >= 50 && levelModulo < 60)
                baseScore = 1500;
            else
            if(levelModulo >= 60 && levelModulo < 70)
                baseScore = 3000;
            else
            if(levelModulo >= 70 && levelModulo < 80)
                baseScore = 4000;
            else
            if(levelModulo >= 80 && levelModulo < 90)
                baseScore = 5000;
            else
            if(levelModulo >= 90 && levelModulo < 100)
                baseScore = 7000;
            else
                baseScore = 10000;
        } else {
            baseScore = 100;
        }
        // Same 500-level multiplier as getBonusPoints: level 1045 has remainder 45, so 1000 * 3 =
        // 3000.
        return baseScore * (GameActivity.settings.getLevel() / 500 + 1);
    }

    public void updateMessage() {
        messageBox.update(frameDelta);
    }

    /**
     * Tutorial paging on release: the left half of the screen (touchX < 0) goes back and the right
     * half goes forward.
     */
    public void handleTutorialInput() {
        gameModel.updateAnimations(frameDelta);
        gameModel.menuBar.update(frameDelta);
        CardSlot slot = buttonBar.queue.slots[buttonBar.index];
        if (slot.released) {
            slot.released = false;
            if (slot.touchX < 0.0f) {
                int page = tutorialPage;
                // A back tap on page 5 ends the tutorial just as moving forward to page 6 does. It
                // redeals when a move log exists (index above -1); otherwise it starts a new game
                // whose dealMode is the opposite of settings mode 0, seeded from the value table,
                // then switches to state 1.
                if (page == 5) {
                    canUndo3 = false;
                    if (gameModel.moveLogIndex > -1) {
                        if (GameActivity.settings.soundOn)
                            GameAssets.clickSound.play(0.35f);
                        handleDeal(false, hintIndex2);
                    } else {
                        if (GameActivity.settings.mode == 0)
                            gameModel.dealMode = 1;
                        else
                            gameModel.dealMode = 0;
                        newGame(false, randomCard(), true);
                        changeState(1);
                    }
                    return;
                }
                if (page > 0)
                    tutorialPage = page - 1;
                canUndo3 = false;
            } else {
                int page = tutorialPage;
                // The page only advances below 6. Arriving at page 5 disables the menu bar and
                // sets canUndo3.
                if (page < 6 && (tutorialPage = page + 1) == 5) {
                    if (GameActivity.settings.soundOn)
                        GameAssets.clickSound.play(0.35f);
                    gameModel.menuBar.setEnabled(false);
                    canUndo3 = true;
                }
                if (tutorialPage == 6) {
                    canUndo3 = false;
                    if (gameModel.moveLogIndex > -1) {
                        if (GameActivity.settings.soundOn)
                            GameAssets.clickSound.play(0.35f);
                        handleDeal(false, hintIndex2);
                    } else {
                        if (GameActivity.settings.mode == 0)
                            gameModel.dealMode = 1;
                        else
                            gameModel.dealMode = 0;
                        newGame(false, randomCard(), true);
                        changeState(1);
                    }
                    return;
                }
            }
            // Only reached when the tutorial did not end, so the model shows the new page.
            gameModel.setTutorialPage(tutorialPage);
        }
    }

    /**
     * Picks a uniform index over the whole value table.
     */
    public int randomIndex() {
        return GameActivity.random.nextInt(valueTable.values.length);
    }

    /**
     * Only the release of the load button counts; it sets isLoaded for other code to act on.
     */
    public void requestUndo() {
        CardSlot slot = buttonBar.queue.slots[buttonBar.loadSlot];
        if(slot.released) {
            slot.released = false;
            if (GameActivity.settings.soundOn)
                GameAssets.clickSound.play(0.35f);
            isLoaded = true;
        }
    }

    /**
     * A random seed value taken from the value table, used when a new game is dealt.
     */
    public int randomCard() {
        return valueTable.values[randomIndex()];
    }

    public void drawBackground() {
        // Stages 0 and 1 use the primary texture and higher stages the secondary one; the stage
        // also picks the frame from cardFrames.
        int i = GameActivity.settings.stage;
        if(i <= 1)
            batch.bindTexture(GameAssets.texturePrimary);
        else
            batch.bindTexture(GameAssets.textureSecondary);
        // Color is reset to opaque white so a tint left by earlier drawing does not tint the
        // background.
        surface.getGl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        // Centred at the origin of the virtual board and turned 90 degrees in landscape.
        batch.drawSprite(0.0f, 0.0f, cardSize, cardSize, isPortrait ? 0.0f : 90.0f, GameAssets.cardFrames[i]);
        batch.end();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float x, float y) {
        // Clamping keeps a hard fling from throwing the lists far out of bounds; the values are
        // stored in the fields for the scroll handlers. Returning false leaves the event
        // unconsumed.
        x = x > 1500f ? 1500f : x < -1500f ? -1500f : x;
        y = y > 23f ? 23f : y < -23f ? -23f : y;
        this.x = x;
        this.y = y;
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        if(gestureDetector == null)
            gestureDetector = new GestureDetector(context.getApplicationContext(), this);
        // Only the three MODE_ values pass events to the gesture detector; touch positions are
        // still queued in every mode.
        if(gameMode == MODE_RELOAD || gameMode == MODE_CANCEL || gameMode == MODE_CONTINUE)
            gestureDetector.onTouchEvent(motionevent);
        // Without a queue the event is declined, so the view does not take over the gesture.
        if (buttonBar.queue == null)
            return false;
        int width = surface.getWidth();
        int height = surface.getHeight();
        // Screen coordinates are mapped onto the 800-unit virtual board.
        switch (motionevent.getAction()) {
        // Action codes 1, 3, 4 and 6 (up, cancel, outside, pointer up) all count as a release.
        case 1: // '\001'
        case 3: // '\003'
        case 4: // '\004'
        case 6: // '\006'
            // Portrait scales by height so it spans 800 units and centres x by half the width.
            // Landscape scales by width: on 1280x720 the touch (640, 360) maps to (0, 0) and (0,
            // 0) maps to (-400, -225).
            if(isPortrait)
                buttonBar.queue.release(motionevent.getX() * 800f / (float)height - 400f * (float)width / (float)height, motionevent.getY() * 800f / (float)height - 400f);
            else
                buttonBar.queue.release(motionevent.getX() * 800f / (float)width - 400f, motionevent.getY() * 800f / (float)width - 400f * (float)height / (float)width);
            break;
        case 2:
            if(isPortrait)
                buttonBar.queue.drag(motionevent.getX() * 800f / (float)height - 400f * (float)width / (float)height, motionevent.getY() * 800f / (float)height - 400f);
            else
                buttonBar.queue.drag(motionevent.getX() * 800f / (float)width - 400f, motionevent.getY() * 800f / (float)width - 400f * (float)height / (float)width);
            break;
        // Codes 0 and 5 (down, pointer down) are presses; code 2 (move) is a drag.
        case 0:
        case 5:
            if(isPortrait)
                buttonBar.queue.press(motionevent.getX() * 800f / (float)height - 400f * (float)width / (float)height, motionevent.getY() * 800f / (float)height - 400f);
            else
                buttonBar.queue.press(motionevent.getX() * 800f / (float)width - 400f, motionevent.getY() * 800f / (float)width - 400f * (float)height / (float)width);
            break;
        }
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    /**
     * Raw value-table lookup by index, with no range check of its own.
     */
    public int cardAt(int i) {
        return valueTable.values[i];
    }
}
