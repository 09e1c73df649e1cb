package com.jaltebex.freecell;

import android.view.GestureDetector;
import android.view.View;

import app.audio.Assets;
import app.audio.AudioTrack;
import app.audio.MenuItem;
import app.audio.MenuItems;
import app.audio.Particle;

import graphics.Font;
import graphics.SpriteBatch;
import graphics.TextRenderer;

import view.BaseGameView;

import game.AnimationController;
import game.ButtonGroup;
import game.ButtonItem;
import game.Card;
import game.Column;
import game.GameModel;
import game.MoveHistory;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the menu panel and status bar, and turns touches on the button bar into mode changes and
 * game actions.
 */
public class GameBoardView extends BaseGameView implements View.OnTouchListener, GestureDetector.OnGestureListener {
    public static float textScale;
    public static float screenScale;
    public int flipCount;
    public boolean dirty;
    public int pileOffset;
    public int mode;
    public float dragStartX;
    public float dragStartY;
    public int hintCount;
    public boolean dragging;
    public boolean dragging2;
    public boolean cellBlocked;
    public boolean autoMove;
    private float cardSpread;
    public boolean dragging3;
    GestureDetector gestureDetector;
    String[] digitStrings;
    public int hoverIndex;
    private int cardStyle;
    private String playerName;
    private String backgroundName;
    public boolean isPaused = false;
    public boolean animating = false;
    private float cardLift = 0.0f;
    private float downY = 0.0f;
    private float dragDistance = 0.0f;
    public boolean isLandscape = false;
    private boolean flipping = false;
    private int menuPage = 0;
    public boolean autoPlay = false;
    public int moveCounter = 0;
    public boolean undoRequested = false;
    public boolean paused = false;
    private boolean confirmDialog = false;
    public boolean hasHint = false;
    public boolean animating2 = false;
    public boolean gameWon = false;
    public boolean animateCards = false;
    public int animFrame = 0;
    GameActivity activity;
    Font drawer;
    SpriteBatch spriteBatch;
    GameState gameState;
    public GameModel flingPhysics;
    ButtonGroup dragSource;
    AnimationController animator;
    public final MenuItems palette;
    public MoveHistory cardScroll;
    private float[] cardScales;
    private float[] cardAlphas;
    private boolean[] cardFlags;
    public ButtonItem effects;
    private final MenuItem[] columns;
    StringBuffer logBuffer;
    TextRenderer textRenderer;

    /**
     * Draws the menu panel, shifted by -30 * screenScale in portrait. Page 0 shows three options
     * with a marker under the chosen one, page 2 a 2 by 2 icon grid, and any other page only the
     * panel.
     */
    public void drawBoard3() {
        boolean landscape = isLandscape;
        float boardY = landscape ? 0.0f : -30.0f * screenScale;
        // panel background, its edges and corners
        spriteBatch.begin(Assets.uiTexture);
        spriteBatch.draw(0.0f, boardY, 30.0f, 30.0f, Assets.panelFill);

        spriteBatch.draw(0.0f, boardY + -152.0f, 30.0f, 1.0f, Assets.panelFill);
        spriteBatch.draw(-152.0f, boardY, 1.0f, 30.0f, Assets.panelFill);
        spriteBatch.draw(0.0f, boardY + 152.0f, 30.0f, 1.0f, Assets.panelFill);
        spriteBatch.draw(152.0f, boardY, 1.0f, 30.0f, Assets.panelFill);
        // One corner sprite serves all four corners, with the signs of its scale arguments flipped
        // per corner.
        spriteBatch.draw(-152.0f, boardY + -152.0f, 1.0f, 1.0f, Assets.panelCorner);
        spriteBatch.draw(152.0f, boardY + -152.0f, -1.0f, 1.0f, Assets.panelCorner);
        spriteBatch.draw(-152.0f, boardY + 152.0f, 1.0f, -1.0f, Assets.panelCorner);
        spriteBatch.draw(152.0f, boardY + 152.0f, -1.0f, -1.0f, Assets.panelCorner);
        spriteBatch.draw(150.0f, boardY + -150.0f, 0.9f, 0.9f, Assets.roundButton);
        spriteBatch.draw(150.0f, boardY + -150.0f, 0.6f, 0.6f, Assets.icons[3]);
        spriteBatch.end();

        if (this.menuPage != 0) {
            if (this.menuPage == 2) {
                this.spriteBatch.begin(Assets.pageTextureTop);
                for (int i = 0; i < 2; i++) {
                    // This gives x = -60 for i = 0 and x = 60 for i = 1. The bottom row below uses
                    // icons 2 and 3.
                    this.spriteBatch.draw(((i - 1) * 60) + (i * 60), -60.0f + boardY, 0.5f, 0.5f, Assets.pageIcons[i]);
                }
                this.spriteBatch.end();
                this.spriteBatch.begin(Assets.pageTextureBottom);
                for (int i2 = 0; i2 < 2; i2++) {
                    this.spriteBatch.draw(((i2 - 1) * 60) + (i2 * 60), boardY + 60.0f, 0.5f, 0.5f, Assets.pageIcons[i2 + 2]);
                }
                this.spriteBatch.end();
                return;
            }
            return;
        }
        this.spriteBatch.begin(Assets.optionTexture);

        for (int i2 = 0; i2 < 3; i2++) {
            // Options sit at x = -100, 0 and 100.
            this.spriteBatch.draw(((i2 - 1.5f) * 100.0f) + 50.0f, boardY, 0.784f, 0.73499995f, Assets.optionIcons[i2]);
        }
        this.spriteBatch.end();
        // marker under the selected option
        spriteBatch.begin(Assets.uiTexture);
        SpriteBatch spritebatch5 = this.spriteBatch;
        float columnCount = GameActivity.saveData.columnCount - 1.5f;
        // This uses the same formula as the options, so columnCount 0, 1 or 2 puts the marker
        // under option 0, 1 or 2, 65 below boardY.
        spritebatch5.draw((100.0f * columnCount) + 50.0f, boardY - 65.0f, 0.5f, 0.5f, Assets.icons[4]);
        this.spriteBatch.end();
    }

    /**
     * A touch down only marks the hit item as pressed, and actions run on release. The result is 0
     * when nothing handled the touch, 1 when item 2 toggled state, and 2 for other handled
     * touches. A later item whose box also matches overwrites the result.
     */
    public int handleTouch(float touchX, float touchY, boolean isDown) {
        int result = 0;

        for (int i = 0; i < 10; i++) {
            // item 8 is never hit-tested
            if (i == 8) {
                continue;
            }
            GameState state = this.gameState;

            MenuItem item = state.buttonBar.items[i];
            float itemY;
            float itemX;

            itemX = item.x;
            itemY = item.y;
            float boardOffset = 0.0f;

            if (i < 5) {
                // Items 0 to 4 use a 64 by 64 box centred on the item, and they are ignored while
                // cellBlocked is set.
                if (!this.cellBlocked && touchX >= itemX - 32.0f && touchX <= itemX + 32.0f && touchY >= itemY - 32.0f && touchY <= itemY + 32.0f) {
                    if (isDown) {
                        item.pressed = true;
                    } else if (i == 0) {
                        if (item.pressed) {
                            if (GameActivity.saveData.soundOn) {
                                Assets.clickSound.play(0.35f);
                            }
                            setMode(6);
                        }
                        result = 2;
                    } else if (i == 1) {
                        result = 2;
                    } else if (i == 2) {
                        if (item.pressed) {
                            if (GameActivity.saveData.soundOn) {
                                Assets.clickSound.play(0.35f);
                            }
                            // From modes 5, 6 and 7 this goes back to mode 2 when flipCount is 2,
                            // and to mode 1 otherwise.
                            if (this.mode == 5 || this.mode == 6 || this.mode == 7) {
                                if (this.flipCount == 2) {
                                    setMode(2);
                                } else {
                                    setMode(1);
                                }
                                result = 2;
                            } else {
                                if (!this.cellBlocked) {
                                    result = 1;
                                } else {
                                    result = 2;
                                }
                                toggleState();
                            }
                        } else {
                            result = 2;
                        }
                    } else if (i == 3) {
                        // Item 3 acts on any release inside its box, without checking pressed.
                        if (this.mode == 1) {
                            if (state.selectedIndex > -1) {
                                // The bar opens only in portrait, but the touch is reported as
                                // handled in both orientations.
                                if (!this.isLandscape) {
                                    this.gameState.buttonBar.setOpen(true);
                                }
                                result = 2;
                            }
                        } else if (this.mode == 7) {
                            if (GameActivity.saveData.soundOn) {
                                Assets.clickSound.play(0.35f);
                            }
                            this.cardScroll.selectedLevel = this.cardScroll.currentLevel;
                            // Advancing needs more than 2 stars on the selected level. Otherwise a
                            // message is shown and the level stays.
                            if (GameActivity.saveData.getStarsFor(this.cardScroll.selectedLevel) > 2) {
                                advanceLevel();
                            } else {
                                this.effects.showMessage(0.0f, 1.2f, context.getResources().getString(R.string.no_enough_star_level_end));
                            }
                        }
                    } else if (i == 4) {
                        if (item.pressed) {
                            // playMove runs only in modes 1 and 2 and never while gameState is
                            // busy. The touch counts as handled either way.
                            if (this.mode == 2 || this.mode == 1) {
                                if (!this.gameState.busy) {
                                    playMove();
                                }
                            }
                        }
                        result = 2;
                    }
                }
            } else if (i == 9) {
                // banner button; its hit box grows with the text scale
                if (!this.cellBlocked && touchX >= itemX - textScale * 146.5 * 1.25
                        && touchX <= itemX + textScale * 146.5 * 1.25
                        && touchY >= itemY - textScale * 50.0f * 1.25f
                        && touchY <= itemY + textScale * 50.0f * 1.25f) {
                    if (isDown) {
                        item.pressed = true;
                    } else if (i == 9
                            && item.pressed
                            && this.gameState.bannerVisible) {
                        if (GameActivity.saveData.soundOn) {
                            Assets.clickSound.play(0.35f);
                        }
                        gameState.dismissBanner();
                        gameState.bannerVisible = false;
                        result = 2;
                    }
                }

            } else if (this.cellBlocked && !this.gameState.versusMode) {
                if (!this.isLandscape) {
                    // In portrait the boxes shift by -30 * screenScale, matching boardY in
                    // drawBoard3.
                    boardOffset = screenScale * -30.0f;
                }

                // Boxes are 300 by 75, and a touch exactly on the upper y edge misses.
                if (touchX >= itemX - 150.0f
                        && touchX <= itemX + 150.0f
                        && touchY >= itemY - 37.5f + boardOffset
                        && touchY < itemY + 37.5f + boardOffset) {
                    if (isDown) {
                        item.pressed = true;
                    } else {
                        if (i == 5) {
                            if (item.pressed) {
                                // With pending steps, and only in mode 1, this restarts from step
                                // 0. With no pending steps it collects cards instead.
                                if (this.gameState.pendingCount > 0) {
                                    if (this.mode == 1) {
                                        if (GameActivity.saveData.soundOn) {
                                            Assets.clickSound.play(0.35f);
                                        }
                                        this.gameState.stepIndex = 0;
                                        toggleFlag();
                                    }
                                } else {
                                    collectCards(0, false);
                                }
                            }
                            result = 2;
                        } else if (i == 6) {
                            if (item.pressed) {
                                if (GameActivity.saveData.soundOn) {
                                    Assets.clickSound.play(0.35f);
                                }
                                setMode(7);
                            }
                            result = 2;
                        } else if (i == 7) {
                            // A restart is accepted only in mode 1.
                            if (item.pressed && this.mode == 1) {
                                if (GameActivity.saveData.soundOn) {
                                    Assets.clickSound.play(0.35f);
                                }
                                restartGame();
                            }
                            result = 2;
                        } else if (i == 8) {
                            result = 2;
                        }
                        this.cellBlocked = false;
                    }
                }

            }

            // Every item's pressed flag is cleared on any release, hit or not. An action that
            // checks pressed therefore fires only when press and release both land in its box, and
            // sliding off before release cancels it.
            if (!isDown) {
                this.gameState.buttonBar.items[i].pressed = false;
            }
        }

        return result;
    }

    public void drawStatusBar() {
        drawBoard4();

        float time = gameState.player.elapsedTime;
        // Negative time is clamped because a negative float remainder would give a negative
        // digitStrings index.
        if (time < 0.0f) {
            time = 0.0f;
        }
        // Hours are dropped, so the clock wraps every hour: 3725.4 seconds shows minute 2 and
        // second 5. Both values stay within 0 to 59, so digitStrings needs at least 60 entries.
        int minutes = (int) ((time % 3600.0f) / 60.0f);
        int seconds = (int) (time % 60.0f);
        if (minutes >= 60) {
            minutes = 0;
        }


        GL10 gl = GlHolder.get();

        GameState state = this.gameState;

        if (!state.versusMode) {
            // Mode 8 replaces the timer and score with a Tutorial label.
            if (this.mode != 8) {
                AudioTrack panel = state.statusBar;
                // Right-to-left layouts shift the labels by one panel width, and other layouts by
                // 1.1 widths in the opposite direction.
                float offset = panel.width * (GameActivity.saveData.rightToLeft ? 1.0f : -1.1f);
                float textY = isLandscape ? panel.y : -state.buttonBar.top - 57.0f;
                this.textRenderer.drawText(panel.x - 19.0f + offset + (isLandscape ? 0 : 10), textY, this.digitStrings[minutes], 0, 20);
                this.textRenderer.drawText(panel.x + offset + (isLandscape ? 0 : 10), textY, ":", 0, 20);
                this.textRenderer.drawText(panel.x + 18.0f + offset + (isLandscape ? 0 : 10), textY, this.digitStrings[seconds], 0, 20);

                this.textRenderer.drawText((isLandscape ? screenScale * 140.0f : 70.0f) + offset, textY, context.getResources().getString(R.string.time), 1, 20);
                this.textRenderer.drawText((isLandscape ? screenScale * 290.0f : 190.0f) + offset, textY, state.movesLabel, 2, 20);
                this.textRenderer.drawText((isLandscape ? screenScale * -300.0f : -170.0f) + offset, textY, context.getResources().getString(R.string.pts), 1, 20);
                this.textRenderer.drawText((isLandscape ? screenScale * -140.0f : -50.0f) + offset, textY, state.player.scoreLabel, 2, 20);

                int rulesId = state.footerType;
                // footerType 0 shows the hint label, 1 the shuffle label, and any other value
                // neither.
                if (rulesId == 0) {
                    this.textRenderer.drawText(isLandscape ? screenScale * -310.0f : (!GameActivity.saveData.rightToLeft ? 1 : -1) * 31.6f, -state.buttonBar.top - 57.0f, context.getResources().getString(R.string.hint), isLandscape || !GameActivity.saveData.rightToLeft ? 1 : 2, 19);
                } else if (rulesId == 1) {
                    this.textRenderer.drawText(isLandscape ? screenScale * -310.0f : (!GameActivity.saveData.rightToLeft ? 1 : -1) * 31.6f, -state.buttonBar.top - 57.0f, context.getResources().getString(R.string.shuffle), isLandscape || !GameActivity.saveData.rightToLeft ? 1 : 2, 19);
                }
            } else {
                AudioTrack panel = state.statusBar;
                float offset = panel.width * (GameActivity.saveData.rightToLeft ? 1.0f : -1.1f);
                this.textRenderer.drawText(offset, isLandscape ? panel.y : -state.buttonBar.top - 57.0f, "Tutorial", 0, 20);
            }
        } else {
            float labelY = state.player.columns[0].y + (isLandscape ? 50.0f : 65.0f * screenScale);
            // In portrait this is +50 for right-to-left and -50 otherwise, minus 80. Landscape
            // adds nothing.
            float b = (!isLandscape ? GameActivity.saveData.rightToLeft ? 50 : -50 : 0) - (isLandscape ? 0 : 80);
            // The size is truncated to an int: textScale 1.5 gives 31 in landscape and 30 in
            // portrait.
            int size = (int) ((isLandscape ? 21 : 20) * textScale);

            AudioTrack panel = state.statusBar;
            this.textRenderer.drawText(panel.x - 19.0f + b + (isLandscape ? 0 : 10), isLandscape ? panel.y : labelY, this.digitStrings[minutes], 0, size);
            this.textRenderer.drawText(panel.x + b + (isLandscape ? 0 : 10), isLandscape ? panel.y : labelY, ":", 0, size);
            this.textRenderer.drawText(panel.x + 18.0f + b + (isLandscape ? 0 : 10), isLandscape ? panel.y : labelY, this.digitStrings[seconds], 0, size);
            this.textRenderer.drawText((isLandscape ? screenScale * 140.0f : 70.0f) + b, isLandscape ? panel.y : labelY, context.getResources().getString(R.string.time), 1, size);
            this.textRenderer.drawText((isLandscape ? screenScale * 290.0f : 190.0f) + b, isLandscape ? panel.y : labelY, state.movesLabel, 2, size);
        }


        if (this.gameState.versusMode) {
            Column column = this.gameState.player.columns[0];
            float leftX = column.x;
            float rightX = this.gameState.opponent.columns[0].x;
            float y = column.y + (isLandscape ? 50 : 65 * screenScale);
            float icons1Y = column.y + (isLandscape ? 90 : 115 * screenScale);
            float giftX = 0;

            if (!isLandscape) {
                // In portrait, giftX moves the whole versus block by 50, with the sign set by
                // rightToLeft. Landscape uses 0.
                giftX = (GameActivity.saveData.rightToLeft ? 1 : -1) * 50;
            }

            this.textRenderer.drawText(leftX + 31.0f + giftX, y, Assets.localProfile.name, 1, 17);
            this.textRenderer.drawText(rightX - 31.0f + giftX, y, Assets.remoteProfile.name, 2, 17);
            if (isLandscape) {
                // The buffer is cleared and refilled each frame. Points are shown after integer
                // division by 10, so 1234 shows as 123.
                this.logBuffer.setLength(0);
                this.logBuffer.append(GameActivity.saveData.getPoints() / 10);
                this.textRenderer.drawText(leftX + 31 + giftX, column.y, this.logBuffer.toString(), 1, 20);
                this.textRenderer.drawText((rightX - 31) + giftX, column.y, this.gameState.opponent.pointsLabel, 2, 20);
            }
            this.spriteBatch.begin(Assets.uiTexture);
            this.spriteBatch.drawAligned((isLandscape ? screenScale * -310.0f : -340.0f) + giftX, icons1Y, 1.0f, 1.0f, 2, Assets.barCap);
            this.spriteBatch.drawAligned((isLandscape ? screenScale * 310.0f : 340.0f) + giftX, icons1Y, -1.0f, 1.0f, 2, Assets.barCap);
            this.spriteBatch.draw(giftX, icons1Y, isLandscape ? 620.0f * screenScale : 680.0f, 1.0f, Assets.barTrack);
            // bar length stops at full width once progress passes 540
            int playerProgress = this.gameState.player.progress;
            // The division is in float because of the 540.0f operand. In portrait, progress 270
            // fills 170, and any progress from 540 up fills the full 340.
            float playerBar = (isLandscape ? 310.0f * screenScale : 340.0f) * (playerProgress / (playerProgress <= 540 ? 540.0f : playerProgress));
            // The spark position has no cap, so once progress passes 540 the sparks run past the
            // end of the bar. Progress 810 puts them at 510 in portrait.
            float playerSparkX = (isLandscape ? 310.0f * screenScale : 340.0f) * (playerProgress / 540.0f);
            this.spriteBatch.drawAligned((isLandscape ? screenScale * -310.0f : -340.0f) + giftX, icons1Y, playerBar, 1.0f, 1, Assets.barFillLeft);
            int opponentProgress = this.gameState.opponent.progress;
            float opponentBar = (isLandscape ? 310.0f * screenScale : 340.0f) * (opponentProgress / (opponentProgress <= 540 ? 540.0f : opponentProgress));
            float opponentSparkX = (isLandscape ? 310.0f * screenScale : 340.0f) * (opponentProgress / 540.0f);
            this.spriteBatch.drawAligned((isLandscape ? screenScale * 310.0f : 340.0f) + giftX, icons1Y, opponentBar, 1.0f, 2, Assets.barFillRight);
            this.spriteBatch.draw(giftX, icons1Y + 1.0f, 0.7f, 0.7f, Assets.barBadge);
            this.spriteBatch.end();
            if (this.gameState.player.sparks.active) {
                for (int i = 0; i < 10; i++) {
                    Particle particle = this.gameState.player.sparks.particles[i];
                    float particleX = particle.x;
                    float particleY = particle.y;
                    float alpha = particle.alpha;
                    float particleScale = particle.scale;
                    int frame = particle.frame;
                    // Each particle tints the drawing by its alpha in all four channels.
                    gl.glColor4f(alpha, alpha, alpha, alpha);

                    this.spriteBatch.draw((isLandscape ? screenScale * -310.0f : -340.0f) + playerSparkX + particleX + giftX, icons1Y + particleY, particleScale, particleScale, Assets.leftSparkFrames[frame]);
                    this.spriteBatch.end();
                }
            }
            if (this.gameState.opponent.sparks.active) {
                for (int i = 0; i < 10; i++) {
                    Particle particle2 = this.gameState.opponent.sparks.particles[i];
                    float particleX = particle2.x;
                    float particleY = particle2.y;
                    float alpha = particle2.alpha;
                    float particleScale = particle2.scale;
                    int frame = particle2.frame;
                    gl.glColor4f(alpha, alpha, alpha, alpha);
                    // The opponent's sparks mirror the player's: they start from the right end,
                    // move left with progress, and negate the particle x offset.
                    this.spriteBatch.draw(((isLandscape ? screenScale * 310.0f : 340.0f) - opponentSparkX) + (-particleX) + giftX, icons1Y + particleY, particleScale, particleScale, Assets.rightSparkFrames[frame]);
                    this.spriteBatch.end();
                }
            }
            // This restores white so the score text and avatars drawn next are not tinted by the
            // last particle.
            gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            this.textRenderer.drawText((leftX - 8.0f) + giftX, icons1Y, this.gameState.player.scoreLabel, 1, 20);
            this.textRenderer.drawText(8.0f + rightX + giftX, icons1Y, this.gameState.opponent.scoreLabel, 2, 20);
            this.spriteBatch.begin(Assets.avatarTexture);
            SpriteBatch spritebatch16 = this.spriteBatch;
            spritebatch16.draw(leftX + giftX, y, 0.8f, 0.8f, Assets.avatars[Assets.localProfile.avatarIndex]);
            this.spriteBatch.draw(rightX + giftX, y, 0.8f, 0.8f, Assets.avatars[Assets.remoteProfile.avatarIndex]);
            this.spriteBatch.end();

            if (isLandscape) {
                this.spriteBatch.begin(Assets.rankTexture);
                float playerScale = this.gameState.player.columns[0].scale;
                int coins = GameActivity.saveData.getCoins();

                // Coins above 1499 count as 1499 for the step. The remainder within each 100 picks
                // one of four badges in steps of 25, and the tier stops at 2. For example, 1240
                // coins gives remainder 40, step 1, tier 2, and badge index 9. Indexes here run
                // from 0 to 11.
                int coinStep = (coins > 1499 ? 1499 : coins) % 100;
                int tier = (coins / 500) > 2 ? 2 : (coins / 500);

                Column playerColumn = this.gameState.player.columns[0];
                spriteBatch.draw(playerColumn.x + giftX, playerColumn.y, playerScale, playerScale, Assets.rankBadges[(tier * 4) + (coinStep / 25)]);
                SpriteBatch spritebatch17 = this.spriteBatch;
                // Each tier owns a block of 10 digit images, and levelIndex picks one within the
                // block.
                spritebatch17.draw(playerColumn.x + giftX, playerColumn.y - (playerScale * 12.0f), playerScale, playerScale, Assets.rankDigits[(tier * 10) + this.gameState.player.levelIndex]);
                // Only the first five cards of column 0 are checked, and each visible one is drawn
                // with the tier's star image.
                for (int i = 0; i < 5; i++) {
                    Card card2 = this.gameState.player.columns[0].cards[i];
                    if (card2.visible) {
                        float cardX = card2.x;
                        float cardY = card2.y;
                        float cardScale = card2.scale;
                        SpriteBatch spritebatch18 = this.spriteBatch;
                        spritebatch18.draw(cardX + giftX, cardY, cardScale, cardScale, Assets.rankStars[tier]);
                    }
                }
                int opponentCoins = this.gameState.opponent.coins;
                // Capping and indexing follow the player's badge above.
                int opponentStep = (opponentCoins <= 1499 ? opponentCoins : 1499) % 100;
                int opponentTier = (opponentCoins / 500) > 2 ? 2 : (opponentCoins / 500);
                Column opponentColumn = this.gameState.opponent.columns[0];
                float opponentScale = opponentColumn.scale;
                spriteBatch.draw(opponentColumn.x + giftX, opponentColumn.y, opponentScale, opponentScale, Assets.rankBadges[(4 * opponentTier) + (opponentStep / 25)]);
                SpriteBatch spritebatch19 = this.spriteBatch;
                spritebatch19.draw(opponentColumn.x + giftX, opponentColumn.y - (opponentScale * 12.0f), opponentScale, opponentScale, Assets.rankDigits[(opponentTier * 10) + this.gameState.opponent.levelIndex]);
                for (int i = 0; i < 5; i++) {
                    Card card3 = this.gameState.opponent.columns[0].cards[i];
                    if (card3.visible) {
                        float cardX = card3.x;
                        float cardY = card3.y;
                        float cardScale = card3.scale;
                        SpriteBatch spritebatch23 = this.spriteBatch;
                        spritebatch23.draw(cardX + giftX, cardY, cardScale, cardScale, Assets.rankStars[opponentTier]);
                    }
                }
                this.spriteBatch.end();
            }
        }
    }
}
