package com.jaltebex.freecell;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.audio.Assets;
import app.audio.IntTable;
import app.audio.MenuItem;

import graphics.Font;
import graphics.SpriteBatch;
import graphics.TextRenderer;

import framework.BaseGameView;

import ui.AnimationController;
import ui.ButtonGroup;
import ui.ButtonItem;
import ui.Card2;
import ui.GameModel;
import ui.Layout;
import ui.MoveHistory;
import ui.Sound;

public class GameBoardView extends BaseGameView implements View.OnTouchListener, GestureDetector.OnGestureListener {
    public static float cardScale;
    public static float screenScale;
    public int dealSpeed;
    public float frameDelta;
    public float elapsedTime;
    public int dropIndex;
    public int pendingAction;
    public boolean isPaused;
    public int touchState;
    public int cardBack;
    public boolean dragActive;
    public boolean dragging;
    public boolean roundOver;
    GestureDetector gestureDetector;
    private float dragOffset;
    private float cardSpacing;
    private boolean animating;
    private boolean hasHint;
    public String lastText;
    private boolean animationFinished;
    private float animTimer;
    public float progressValue;
    private float stackHeight;
    public int hintCount;
    private float menuOffset;
    private float altStackHeight;
    private int completedStacks;
    public int cycleCount;
    public float slideOffset;
    public float altHitIndex;
    public boolean quitRequested = false;
    public boolean showCursor = false;
    private float downX = 0.0F;
    private float downY = 0.0F;
    public boolean isLandscape = false;
    public int flipCount = 0;
    private boolean showHint = false;
    private int moveCount = 0;
    public boolean autoPlay = false;
    public boolean gameOverMode = false;
    private float cardZoom = 1.0F;
    public boolean helpVisible = false;
    public boolean gameWon = false;
    public boolean autoFinish = false;
    public int menuType = 0;
    public float dealProgress = 0.0F;
    GameActivity gameActivity;
    Font drawer;
    SpriteBatch spriteBatch;
    GameState gameState;
    public GameModel flingPhysics;
    ButtonGroup dragSource;
    Layout cardRenderer;
    public AnimationController animator;
    public MoveHistory cardScroll;
    public final IntTable dealOrder;
    public ButtonItem effects;
    private final MenuItem[] columns;
    StringBuffer textBuffer;
    TextRenderer textRenderer;

	public void attachTouchListener(View touchArea) {
		touchArea.setOnTouchListener(this);
	}

   @Override
	public boolean onTouch(View v, MotionEvent ev) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(activity.getApplicationContext(), this);
        }
        // The gesture detector only sees events in touch states 5, 6 and 7, so flings are
        // recognised only there. The board input below still gets every event.
        if (touchState == 5 || touchState == 6 || touchState == 7)
            gestureDetector.onTouchEvent(ev);
        // Returns false without consuming the event until touchInput exists.
        if (dragSource.touchInput == null) return false;
        int viewWidth = GlHolder.getWidth();
        int viewHeight = GlHolder.getHeight();
        // screen coordinates are mapped into an 800-unit virtual board
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN: {
                float inputX;
                float inputY;
                // Landscape scales by the height instead, and the x shift becomes
                // viewWidth*400/viewHeight so the centre still lands on x = 0.
                if (isLandscape) {
                    inputX = (ev.getX() * 800.0f / viewHeight) - ((viewWidth * 400.0f) / viewHeight);
                    inputY = (ev.getY() * 800.0f / viewHeight) - 400.0f;
                } else {
                    inputX = (ev.getX() * 800.0f / viewWidth) - 400.0f;
                    inputY = (ev.getY() * 800.0f / viewWidth) - ((viewHeight * 400.0f) / viewWidth);
                }
			dragSource.touchInput.onTouchDown(inputX, inputY);
		}
			break;
        case MotionEvent.ACTION_MOVE: {
                float inputX;
                float inputY;
                if (isLandscape) {
                    inputX = (ev.getX() * 800.0f / viewHeight) - ((viewWidth * 400.0f) / viewHeight);
                    inputY = (ev.getY() * 800.0f / viewHeight) - 400.0f;
                } else {
                    inputX = (ev.getX() * 800.0f / viewWidth) - 400.0f;
                    inputY = (ev.getY() * 800.0f / viewWidth) - ((viewHeight * 400.0f) / viewWidth);
                }
			dragSource.touchInput.onTouchMove(inputX, inputY);
		}
			break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            {
            float inputX;
            float inputY;
            if (isLandscape) {
                inputX = (ev.getX() * 800.0f / viewHeight) - ((viewWidth * 400.0f) / viewHeight);
                inputY = (ev.getY() * 800.0f / viewHeight) - 400.0f;
            } else {
                inputX = (ev.getX() * 800.0f / viewWidth) - 400.0f;
                inputY = (ev.getY() * 800.0f / viewWidth) - ((viewHeight * 400.0f) / viewWidth);
            }
			dragSource.touchInput.onTouchUp(inputX, inputY);
		}
			break;
        default:
            break;
        }
		return true;

    }

 public void updateAndDraw() {
        processInput();
        boolean soundActive = Sound.active;
        // The start-up sound flag is cleared after 3.5 s, with message 0 shown at that moment.
        if (soundActive && elapsedTime > 3.5f) {
            if (soundActive) setMessageCode(0);
            Sound.active = false;
        }
        handleDragRelease();
        gameState.advance(frameDelta);
        // Both player timers run only in countdown mode.
        if (gameState.countdown) {
            gameState.primary.timer.update(frameDelta);
            gameState.secondary.timer.update(frameDelta);
        }
        gameState.board.update(frameDelta);
        updateAnimation(frameDelta);
        flipPendingCards();
   }

    public void handleDragRelease() {
        if (dragSource.touchInput.wasClicked(dragSource.helpButton)) {
         if (Sound.active) setMessageCode(4);
        }

        if (dragSource.touchInput.wasClicked(dragSource.hintButton)) {
            dragActive = true;
            if (Sound.active) setMessageCode(0);
            applyMove(false, pendingAction);
        }
    }

    public void processTouchEvents() {
        gameState.board.update(frameDelta);
        Card2 touched;
        // Press, drag and release are all checked in one frame. Each flag is cleared once
        // consumed, so each event is handled once.
        touched = dragSource.touchInput.buttons[dragSource.boardArea];
        if (touched.pressed) {
            touched.pressed = false;
            float x = touched.x;
            float y = touched.y;
            if (y < flingPhysics.centerY + flingPhysics.halfHeight &&
                    y > flingPhysics.centerY - flingPhysics.halfHeight) {
                altHitIndex = 0.0f;

                flingPhysics.scrolling = true;
                flingPhysics.moved = false;
                handleTouchAt(x, y, true);
            }else{
                handleTouch(x, y, true);
            }
        }
        touched = dragSource.touchInput.buttons[dragSource.boardArea];
        if (touched.dragged) {
            touched.dragged = false;
            if (flingPhysics.scrolling) {
                float dragDistance = touched.dragY - touched.y;
                // Moves of 5 units or less still count as a tap, so a release can act as a
                // selection.
                if (Math.abs(dragDistance) > 5.0f) {
                    flingPhysics.moved = true;
                }
                flingPhysics.offset = flingPhysics.baseOffset + dragDistance;


            }
        }
        touched = dragSource.touchInput.buttons[dragSource.boardArea];
        if (touched.released) {

            touched.released = false;
            float x = touched.x;
            float y = touched.y;

            if (flingPhysics.scrolling) {
                flingPhysics.scrolling = false;
                flingPhysics.baseOffset = flingPhysics.offset;

                // A release that never moved past the threshold counts as a tap in the scroll
                // area. handleTouch below still runs for every release.
                if (!flingPhysics.moved) handleTouchAt(x, y, false);
                flingPhysics.moved = false;
            } else {
                altHitIndex = 0.0f;
            }
            int hitResult = handleTouch(x, y, false);
            // Any result other than 1 ends the drag.
            if (hitResult != 1) {
                dragging = false;
            }
        }
        if (!flingPhysics.scrolling) {
            // ease the offset back into the scrollable range
            float screenCenter;
            if (flingPhysics.offset < 0) {
                flingPhysics.offset += -flingPhysics.offset * frameDelta * 25;
            } else if (flingPhysics.itemCount < flingPhysics.visibleCount) {
                flingPhysics.offset += -flingPhysics.offset * frameDelta * 25;
            } else if (flingPhysics.offset > (flingPhysics.itemCount - flingPhysics.visibleCount) * 70) {
                screenCenter = (flingPhysics.itemCount - flingPhysics.visibleCount) * 70 - flingPhysics.offset;
                flingPhysics.offset += screenCenter * frameDelta * 25;
            }
            // Momentum decays by 8% per frame, and two thirds of it is applied to the offset. The
            // offset then becomes the new drag base.
            altHitIndex *= 0.92f;
            flingPhysics.offset -= altHitIndex / 1.5f;
            flingPhysics.baseOffset = flingPhysics.offset;
        }
        if (showHint) {
            processFling();
        }
    }

    public void updateFrame2 () {

        processInput();
        processQueuedInput();
        gameState.board.update( frameDelta);
        gameState.advance( frameDelta);
        updateAnimation( frameDelta);
        flipPendingCards();
    }

    public void processQueuedInput() {
        if (dragSource.touchInput.wasClicked(dragSource.helpButton)) {
            showPanel(0);
        }

        if (dragSource.touchInput.wasClicked(dragSource.hintButton)) {
            GameActivity.saveData.selection.index = -1;
            // Saves gameState.selection and puts it back after applyMove, whatever applyMove does
            // to it.
            int sel;

            applyMove(false, (sel = gameState.selection));
            gameState.selection = sel;
            if (isBonusRound()) autoPlay = true;
        }
    }

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
        // Horizontal fling speed is clamped to ±1500 and stored as slideOffset. Vertical speed is
        // clamped to ±23 and becomes the scroll momentum in altHitIndex.
        if (velocityX > 1500.0f) velocityX = 1500.0f;
        else if (velocityX < -1500.0f) velocityX = -1500.0f;
        if (velocityY > 23.0f) velocityY = 23.0f;
        else if (velocityY < -23.0f) velocityY = -23.0f;
		slideOffset = velocityX;
        altHitIndex = velocityY;
		return false;
	}

	public boolean isTimeUp() {
        // middleAdTime is multiplied by 60 before it is compared with primary.time. Either limit
        // alone ends the interval.
        if (gameState.primary.time >= GameActivity.middleAdTime*60) return true;
        if (gameState.roundsPlayed >= GameActivity.middleAdCount) return true;

        return false;
	}

    public int nextCardValue() {
        return dealOrder.values[randomCardIndex()];
    }

    public int cardValueAt(int index) {
        return dealOrder.values[index];
    }

    public int randomCardIndex() {

        // Draws a uniform index. dealOrder.values must not be empty, since nextInt rejects a bound
        // of 0.
        return GameActivity.random.nextInt(dealOrder.values.length);
    }

    public void drawBackground() {
        int th = GameActivity.saveData.theme;
        // Themes 0 and 1 share the first sheet. The theme also indexes backgroundRegions, so it
        // must be a valid index there. The background is rotated 90° in portrait.
        if (th <= 1) spriteBatch.begin(Assets.backgroundSheet);
        else {
            spriteBatch.begin(Assets.altBackgroundSheet);
        }
        GlHolder.getGl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        spriteBatch.draw(0.0F, 0.0F, cardScale, cardScale, isLandscape ? 0.0F : 90.0F, Assets.backgroundRegions[th]);
        spriteBatch.end();
    }

    public int computeBonus() {
        int gameNumber = GameActivity.saveData.getGameNumber();
        int bonus = 100;
        int boundary = gameNumber % 100;

        // Java's remainder keeps the sign, so only a negative game number reaches the final 10000
        // branch.
        if (boundary > -1 && boundary < 10) bonus = 30;
        else if (boundary >= 10 && boundary < 20) bonus = 100;
        else if (boundary >= 20 && boundary < 30) bonus = 300;
        else if (boundary >= 30 && boundary < 40) bonus = 600;
        else if (boundary >= 40 && boundary < 50) bonus = 1000;
        else if (boundary >= 50 && boundary < 60) bonus = 1500;
        else if (boundary >= 60 && boundary < 70) bonus = 3000;
        else if (boundary >= 70 && boundary < 80) bonus = 4000;
        else if (boundary >= 80 && boundary < 90) bonus = 5000;
        else if (boundary >= 90 && boundary < 100) bonus = 7000;
        else bonus = 10000;

        // Tier from the last two digits of the game number, times one more for every full 500
        // games. For example, game 1234: 34 gives 600, and 1234/500 + 1 = 3, so the bonus is 1800.
        return bonus * (GameActivity.saveData.getGameNumber() / 500 + 1);
    }

    public void handleQuitButton() {
        Card2 touched = dragSource.touchInput.buttons[dragSource.quitButton];
        if (touched.released) {
            touched.released = false;
            if (GameActivity.saveData.soundEnabled) Assets.clickSound.play(0.35f);
            // Only raises the flag; the quit itself is left to whoever reads quitRequested.
            quitRequested = true;
        }
    }

    public void handleTap () {
        gameState.board.update( frameDelta);

        // With the cursor shown, only confirm and cancel are handled, and board taps are ignored.
        // Confirm marks the game won after storing the selected index.
        if (showCursor) {

            Card2 focused = dragSource.touchInput.buttons[dragSource.confirmButton];
            if (focused.released) {
                focused.released = false;

                if (GameActivity.saveData.soundEnabled) Assets.clickSound.play(0.35f);
                effects.show(0.0f, 1.2f, activity.getResources().getString(R.string.complete));
                setIndex(cardScroll.selectedIndex);
                refreshStats();
                resetHints();
                gameWon = true;
                return;
            } focused = dragSource.touchInput.buttons[dragSource.cancelButton];
            if (focused.released) {
                focused.released = false;
                if (GameActivity.saveData.soundEnabled) Assets.clickSound.play(0.35f);
                resetHints();
                return;
            }
        }

        else {
            Card2 touched;
            float x, y;
            touched = dragSource.touchInput.buttons[dragSource.boardArea];
            if (touched.pressed) {
                touched.pressed = false;
                x = touched.x;
                y = touched.y;
                if (y < cardScroll.centerY + cardScroll.halfHeight && y > cardScroll.centerY - cardScroll.halfHeight) {
                    // In portrait only the middle ±300 band scrolls. Taps beyond it flip between
                    // page 0 and page 1, and the scroll offset resets on every flip.
                    if (isLandscape || x < 300 && x > -300) {
                        altHitIndex = 0.0f;

                        cardScroll.scrolling = true;
                        cardScroll.moved = false;
                    }

                    else if (x > 0) {
                        if (cardScroll.page < 1) {
                            if (GameActivity.saveData.soundEnabled) Assets.clickSound.play(0.35f);
                            cardScroll.offset = 0;
                            cardScroll.page++;
                        }
                    }

                    else if (x < 0) {
                        if (cardScroll.page > 0) {
                            if (GameActivity.saveData.soundEnabled) Assets.clickSound.play(0.35f);
                            cardScroll.offset = 0;
                            cardScroll.page--;
                        }
                    }
                }

            else if (y < -(cardScroll.centerY + cardScroll.halfHeight) && isLandscape) {

                    if (x > 100 * GameBoardView.screenScale) {
                        if (cardScroll.page < 1) {
                            if (GameActivity.saveData.soundEnabled) Assets.clickSound.play(0.35f);
                            cardScroll.offset = 0;
                            cardScroll.page++;
                        }
                    }

               else if (x < -100 * GameBoardView.screenScale) {
                        if (cardScroll.page > 0) {
                            if (GameActivity.saveData.soundEnabled) Assets.clickSound.play(0.35f);
                            cardScroll.offset = 0;
                            cardScroll.page--;
                        }
                    }
                } else handleTouch(x, y, true);
            }
            touched = dragSource.touchInput.buttons[dragSource.boardArea];
            if (touched.dragged) {
                touched.dragged = false;
                if (cardScroll.scrolling) {
                    y = touched.dragY - touched.y;
                    if (Math.abs(y) > 5.0f) cardScroll.moved = true;
                    cardScroll.offset = cardScroll.baseOffset + y;
                }
            }
            touched = dragSource.touchInput.buttons[dragSource.boardArea];
            if (touched.released) {
                touched.released = false;
                x = touched.x;
                y = touched.y;
                if (cardScroll.scrolling) {
                    cardScroll.scrolling = false;
                    cardScroll.baseOffset = cardScroll.offset;
                    if (!cardScroll.moved) cardScroll.moved = false;
                } else altHitIndex = 0.0F;
                handleTouch(x, y, false);
            }
            if (!cardScroll.scrolling) {
                if (cardScroll.offset < 0.0F) cardScroll.offset += -cardScroll.offset * frameDelta * 25.0F;
                else if (cardScroll.itemCount < cardScroll.visibleCount) cardScroll.offset += -cardScroll.offset * frameDelta * 25.0F;
                else if (cardScroll.offset > (cardScroll.itemCount - cardScroll.visibleCount) * 70.0F) cardScroll.offset += ((cardScroll.itemCount - cardScroll.visibleCount) * 70.0F - cardScroll.offset) * frameDelta * 25.0F;
                altHitIndex *= 0.92F;
                cardScroll.offset -= altHitIndex / 1.5F;
                cardScroll.baseOffset = cardScroll.offset;
            }
        }
    }

    public boolean isBonusRound() {
        boolean result = false;
        int i = GameActivity.saveData.getStage();
        // Stages 1–9 are bonus rounds on multiples of 3, and stages 10–20 on even numbers. Stage 0
        // or below, and every stage above 20, is always a bonus round.
        if (i > 0 && i < 10) {
            if (i % 3 == 0)
                result = true;
        } else if (i >= 10 && i <= 20) {
            if (i % 2 == 0) result = true;
        } else result = true;
        return result;
    }

    public int computeDifficulty () {
        int scoreA = 0,scoreB = 1;
        float elapsed;

        // In countdown mode the elapsed time is 540 minus the time remaining.
        if (!gameState.countdown) elapsed = gameState.primary.time;
        else elapsed = 540.0f - gameState.primary.time;

        // Time only scores when progress is over 30. Games after the 20th use the tighter 300/420
        // limits instead of 540/660.
        if (gameState.progress > 30) {
            if (elapsed >= 0 && elapsed <= (GameActivity.saveData.getGameNumber() > 20 ? 300 : 540)) scoreA = 3;
            else if (elapsed > (GameActivity.saveData.getGameNumber() <= 20 ? 540 : 300) && elapsed <= (GameActivity.saveData.getGameNumber() > 20 ? 420 : 660)) scoreA = 2;
            else if (elapsed > (GameActivity.saveData.getGameNumber() > 20 ? 420 : 660) && elapsed < (GameActivity.saveData.getGameNumber() <= 20 ? 780 : 540)) scoreA = 1;
            else scoreA = 1;
        }

        int mv = gameState.primary.moves;
        // Up to 350 moves scores 1, up to 500 scores 2, more scores 3.
        if (mv >= 0 && mv <= 200) scoreB = 1;
        else if (mv > 200 && mv <= 350) scoreB = 1;
        else if (mv > 350 && mv <= 500) scoreB = 2;
        else scoreB = 3;

        // For example, scoreA 3 and scoreB 1 give 66, which maps to 3. When scoreA is 0 the total
        // is at most 50, which maps to 2.
        int porcentage = (int) (100 * ((scoreA + scoreB) / 6f ));
        if (porcentage >= 0 && porcentage <= 19) porcentage = 1;
        else if (porcentage > 19 && porcentage <= 42) porcentage = 1;
        else if (porcentage >= 42 && porcentage <= 65) porcentage = 2;
        else  porcentage = 3;


        // The first ten games and any active streak always rate 3. Progress under 10 overrides
        // everything with 0.
        porcentage = GameActivity.saveData.getGameNumber() < 10 ? 3 : porcentage;
        porcentage = gameState.streak > 0 ? 3 : porcentage;
        if (gameState.progress < 10) return 0;
        return porcentage;
    }

    public int computeReward() {
        int multiplier = 0;
        int cmp = 100;
        int boundary;

        if ((boundary = GameActivity.saveData.getGameNumber() % cmp) > -1 && boundary < 10) multiplier = 3;
        else if (boundary >= 10 && boundary < 20) multiplier = 6;
        else if (boundary >= 20 && boundary < 30) multiplier = 12;
        else if (boundary >= 30 && boundary < 40) multiplier = 18;
        else if (boundary >= 40 && boundary < 50) multiplier = 24;
        else if (boundary >= 50 && boundary < 60) multiplier = 30;
        else if (boundary >= 60 && boundary < 70) multiplier = 36;
        else if (boundary >= 70 && boundary < 80) multiplier = 42;
        else if (boundary >= 80 && boundary < 90) multiplier = 48;
        else if (boundary >= 90 && boundary < cmp) multiplier = 54;
        else multiplier = 60;


        cmp = 500;

        // Same tiering as computeBonus. Game 1234: tier 18 × 3 = 54. Only a negative game number
        // gets 60.
        int limit = (GameActivity.saveData.getGameNumber() / cmp) + 1;
        limit *= multiplier;

        return limit;
    }

    public void updateEffects() {
        this.effects.update(frameDelta);
    }

    public void handleAutoPlay() {
        gameState.advance(frameDelta);
        gameState.board.update(frameDelta);
        Card2 touched;
        touched = dragSource.touchInput.buttons[dragSource.boardArea];
        if (touched.released) {
            touched.released = false;
            float x = touched.x;
            int newCycle;
            // A tap on the left half steps cycleCount back, and a tap on the right half steps it
            // forward, up to 6. Reaching 5 disables the board. A left tap at 5, or reaching 6,
            // performs the action and returns before setPage runs.
            if (x < 0) {
                if (cycleCount == 5) {
                    dragging = false;
                    // Progress of -1 or less starts a new deal, with the start side opposite to
                    // gameMode 0. Otherwise the pending action is applied.
                    if (gameState.progress > -1) {
                        if (GameActivity.saveData.soundEnabled) Assets.clickSound.play(0.35f);
                        applyMove(false, pendingAction);
                    } else {
                        if (GameActivity.saveData.gameMode == 0) gameState.startSide = 1;
                        else gameState.startSide = 0;
                        startDeal(false, nextCardValue(), true);
                        setMode(1);
                    }
                    return;
                } else if (cycleCount > 0) cycleCount--;
                dragging = false;
            } else {
                if (cycleCount < 6) {
                    newCycle = ++cycleCount;
                    if (newCycle == 5) {
                        if (GameActivity.saveData.soundEnabled) {
                            Assets.clickSound.play(0.35f);
                        }
                         gameState.board.setEnabled(false);
                        dragging = true;
                    }
                }
                if (cycleCount == 6) {
                    dragging = false;
                    if (gameState.progress > -1) {
                        if (GameActivity.saveData.soundEnabled) {
                            Assets.clickSound.play(0.35f);
                        }
                        applyMove(false, pendingAction);
                    } else {
                        if (GameActivity.saveData.gameMode == 0) gameState.startSide = 1;
                        else gameState.startSide = 0;
                        startDeal(false, nextCardValue(), true);
                        setMode(1);
                    }
                    return;
                }
            }
            gameState.setPage(cycleCount);
        }
    }
}
