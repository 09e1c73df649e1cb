/*
 * Drives the card-game screen: onDrawFrame runs once per frame, dispatches on gameMode to an
 * update/draw pair, then runs the message overlay, an idle dip animation, online state sync and a
 * timed score routine for online matches. The result handlers applyDealBonus and applyMoveScore
 * adjust the saved rating, grant XP through addXp, build banner strings in the shared textBuffer
 * and then switch mode. finishMove rebuilds the table from gameModel's move log and sets the last
 * logged move's cards in flight. The toggle and touch handlers swap button groups in
 * buttonBar.menu and store style choices in GameActivity.saveData, which most methods here read
 * and write.
 */
package com.jaltebex.freecell;

import android.view.GestureDetector;
import android.view.View;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import app.table.Card;
import app.table.GameAssets;
import app.table.ParticleEmitter;
import app.display.CardSlot;
import app.display.EventQueue;
import app.display.FloatingText;
import app.display.GameFlags;
import app.display.OptionsMenu;
import display.OptionsPanel;
import app.display.ScreenUtil;
import app.display.StatisticsPanel;

import graphics.FontBatch;
import graphics.SpriteBatch;
import graphics.TextRenderer;

import framework.BaseRenderer;

public class BoardView extends BaseRenderer implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	/**
	 * Static layout factors shared by every instance; finishMove uses cardScale2 and boardOffsetY
	 * to place cards on a column.
	 */
	public static float boardOffsetY;
	public static float cardScale2;
	public static float screenScale;
	private String message;
	public int[] pileCounts;
	public int dealMode;
	public String[] appLabels;
	public String[] appPackages;
	public int disconnectTimer;
	public float frameDelta;
	public float elapsedTime;
	public float dealTimer;
	public float dealInterval;
	public int dealIndex;
	public float animTime;
	public int moveCount;
	public float hintTime;
	public boolean roundActive;
	public int dealCount;
	public int gameMode;
	public int dealsDone;
	public int dealCounter;
	public float dragOffsetY;
	public int undoCount;
	public float dragOffsetX;
	public int heartCounter;
	public short animationStep;
	public boolean confirmShown;
	public boolean isHinting;
	public boolean hasDismissedConfirm;
	public boolean canDeal;
	public boolean soundPanelShown;
	public boolean cardPanelShown;
	public boolean canUndo;
	private float lastTouchX;
	GestureDetector gestureDetector;
	private float lastTouchY;
	public boolean isDragging;
	private float touchDistance;
	private boolean blinkOn;
	private boolean blinkOnA;
	public String languageCode;
	private boolean hasWon;
	private float elapsedTime2;
	public float baseScale;
	private float expToLevel;
	public int hintIndex2;
	private float cursorTint;
	private int startLevel;
	private boolean fadingIn;
	private int bonusType;
	private int activeSlots;
	public float touchX;
	private String lastStatus;
	public float touchY;
	private String lastMessage;
	public boolean isLoaded = false;
	public boolean isEnabled = true;
	public boolean autoPlayShown = false;
	public boolean isPressed = false;
	/**
	 * fadeAlpha, dragStartY, dragStartX and fadingOut hold the state of the dip animation that
	 * onDrawFrame runs while moveLogIndex is negative.
	 */
	private float fadeAlpha = 0.0F;
	private float dragStartY = 0.0F;
	private float dragStartX = 0.0F;
	private boolean fadingOut = false;
	public boolean isPortrait = false;
	private int styleTab = 0;
	public boolean dealRequested = false;
	public boolean animating = false;
	public float moveCount2 = 0.0F;
	public float dragTime = 0.0F;
	public boolean gameOver = false;
	public boolean autoPlayOn = false;
	public boolean autoPlayActive = false;
	private float animSpeed = 1.0F;
	private boolean doubleTap = false;
	public boolean pendingSave = false;
	public boolean needsRedraw = false;
	public int clickCount = 0;
	public float animProgress = 0.0F;
	GameActivity activity;
	FontBatch backdrop;
	SpriteBatch batch;
	GameState gameModel;
	public OptionsMenu board;
	OptionsPanel buttonBar;
	StatisticsPanel statsPanel;
	public EventQueue controls;
	private ParticleEmitter bgSprite;
	public FloatingText messageBox;
	/**
	 * Each array holds three emitters created once with the view.
	 */
	private final ParticleEmitter[] bottomSlots = {new ParticleEmitter(), new ParticleEmitter(), new ParticleEmitter()};
	private final ParticleEmitter[] buttonSlots = {new ParticleEmitter(), new ParticleEmitter(), new ParticleEmitter()};
	/**
	 * Shared scratch buffer for every banner and status string; each builder resets it with
	 * setLength(0) before appending.
	 */
	StringBuffer textBuffer;
	TextRenderer textRenderer;

	/**
	 * Only result 0 grants the bonus and plays the sound; every result ends by switching to mode
	 * 3.
	 */
	public void applyDealBonus(int result) {
		if (result == 0) {
			if (GameActivity.saveData.effectSound)
				GameAssets.clickSound.play(0.7f);
			recordStat(0, 0);
			// activeSlots raises the multiplier on both the shown and the granted bonus, by 0.3
			// per slot.
			activeSlots = computeHintLevel();
			int i = getBonusPoints();// Bonus
			if (gameModel.dealType == 0) {
				textBuffer.setLength(0);
				textBuffer.append(context.getResources().getString(
						R.string.strRandomdeal));
				textBuffer.append(" Bouns! +");
				// The text shows i * (1 + 0.3 * activeSlots), but the XP granted below is i * (2 +
				// 0.3 * activeSlots); for example i 100 with 2 slots shows +160 and grants 260.
				textBuffer.append((int) (i * (1.0f + 0.3f * activeSlots)));
				message = textBuffer.toString();
			} else {
				message = "";
			}
			// Only deal type 0 gets the multiplier; other deal types grant the raw bonus points
			// with an empty banner.
			i = gameModel.dealType == 0 ? (int) (i * (2.0f + 0.3f * activeSlots))
					: i;
			addXp(i);
			bonusType = 0;
			needsRedraw = true;
			// A negative log index is what starts the dip animation in onDrawFrame.
			gameModel.moveLogIndex = -1;
			refreshStats();
			resetAnimation();
			clickCount = 0;
			if (isSpecialRound()) {
				checkRewardTier();
			}
		}
		setMode(3);
	}

	public void toggleAutoPlay2() {
		autoPlayShown = !(autoPlayShown);
		if (autoPlayShown) {
			buttonBar.menu.clear();
			buttonBar.menu.show(buttonBar.autoPlayGroup);
		} else {
			buttonBar.menu.hide(buttonBar.autoPlayGroup);
			buttonBar.menu.show(buttonBar.mainGroup);
		}
	}

	/**
	 * Maps the result code: 0 win, 1 loss that drops a slot, 2 plain loss, 3 is taken by the win
	 * branch because won is tested first. Code 4 compares display scores: opponent higher sets
	 * won, equal sets only dropCombo, which falls through to the tie branch, and anything else is
	 * a loss.
	 */
	public void applyMoveScore(int result) {
		boolean lost = false;
		boolean won = false;
		boolean dropCombo = false;
		if (result == 0) {
			won = true;
		} else if (result == 1) {
			lost = true;
			dropCombo = true;
		} else if (result == 2) {
			lost = true;
		} else if (result == 3) {
			lost = true;
			won = true;
			dropCombo = true;
		} else if (result == 4) {
			if (gameModel.opponent.displayScore > gameModel.player.displayScore) {
				won = true;
			} else if (gameModel.opponent.displayScore >= gameModel.player.displayScore) {
				dropCombo = true;
			} else {
				lost = true;
			}
		}
		int i = 0;
		GameActivity.saveData.minusRating = 0;
		// Rating is stored at ten times its shown value. A win adds ratingStep*(1-lossWeight) and
		// a loss subtracts ratingStep*lossWeight, each at least 10. For example, ratingStep 200
		// and lossWeight 0.25 give +150 stored (+15 shown) on a win or -50 stored (-5 shown) on a
		// loss.
		float lossWeight = ScreenUtil.sigmoidWeight(gameModel.player.points, GameActivity.saveData.getRating());
		float ratingStep = ScreenUtil.spacingForWidth(GameActivity.saveData.getRating() / 10) * 1.0f;
		activeSlots = computeHintLevel();
		if (won) {
			int k = (int) (ratingStep * (1.0f - lossWeight));
			int j = k < 10 ? 10 : k;
			// No gain once the shown rating reaches 5500.
			if (GameActivity.saveData.getRating() / 10 >= 5500) {
				j = 0;
			}
			GameActivity.saveData.rating += j;
			// disconnectWin only drops for matches that are not online, and it is clamped at zero.
			if (!(GameFlags.onlineMatch)) {
				GameActivity.saveData.disconnectWin--;
			}
			if (GameActivity.saveData.disconnectWin < 0)
				GameActivity.saveData.disconnectWin = 0;
			textBuffer.setLength(0);
			textBuffer.append("+");
			textBuffer.append(j / 10);
			lastMessage = textBuffer.toString();
			recordStat(1, 0);
			i = getBonusPoints();// Bonus
			textBuffer.setLength(0);
			textBuffer.append("Winning Bouns! +");
			textBuffer.append((int) (i * (2.0f + 0.3f * activeSlots)));
			message = textBuffer.toString();
			i = (int) (i * (3.0f + 0.3f * activeSlots));
			addXp(i);
			bonusType = 0;
			if (GameActivity.saveData.effectSound)
				GameAssets.clickSound.play(0.7f);
		} else if (lost) {
			int m = (int) (ratingStep * lossWeight);
			int l = (m < 10) ? 10 : m;
			// No loss once the shown rating is at or below 700.
			if (GameActivity.saveData.getRating() / 10 <= 700) {
				l = 0;
			}
			GameActivity.saveData.rating -= l;
			textBuffer.setLength(0);
			textBuffer.append("-");
			textBuffer.append(l / 10);
			lastMessage = textBuffer.toString();
			// A dropped combo costs one slot before the bonus is computed, never going below zero.
			if ((dropCombo) && (activeSlots > 0))
				activeSlots -= 1;
			recordStat(1, 1);
			i = getBonusPoints();// Bonus
			textBuffer.setLength(0);
			textBuffer.append("MultiPlayer Bonus! +");
			textBuffer.append((int) (i * (0.5f + 0.3f * activeSlots)));
			message = textBuffer.toString();
			i = (int) (i * (1.5f + 0.3f * activeSlots));
			addXp(i);
			bonusType = 1;
			if (GameActivity.saveData.effectSound)
				GameAssets.flipSound.play(0.5f);
		} else {
			textBuffer.setLength(0);
			textBuffer.append("+");
			textBuffer.append(0);
			lastMessage = textBuffer.toString();// Tie
			message = "";
			recordStat(1, 2);
			// A tie grants a fifth of the bonus points, with no slot multiplier and no banner.
			i = getBonusPoints() / 5;
			addXp(i);
			bonusType = 2;
			if (GameActivity.saveData.effectSound)
				GameAssets.clickSound.play(0.7f);
		}
		// pointsText shows the points divided by ten, matching the stored-times-ten scale.
		gameModel.player.pointsText = String.valueOf(gameModel.player.points / 10);
		// Joins the three counters of statistics[1], the player level and the stats level with
		// hyphens.
		languageCode = ((GameActivity.saveData.statistics[1].first) + "-"
				+ (GameActivity.saveData.statistics[1].second) + "-"
				+ (GameActivity.saveData.statistics[1].third) + "-"
				+ (GameActivity.saveData.getPlayerLevel()) + "-" + (GameAssets.stats.level));
		refreshStats();
		needsRedraw = true;
		resetAnimation();
		setStatus(3);
		setMode(4);
	}

	public void toggleSmallCards() {
		cardPanelShown = !(cardPanelShown);
		if (cardPanelShown) {
			buttonBar.menu.hide(buttonBar.mainGroup);
			buttonBar.menu.show(buttonBar.cardGroup);
			buttonBar.menu.show(buttonBar.cardGroup2);
		} else {
			buttonBar.menu.hide(buttonBar.cardGroup);
			buttonBar.menu.hide(buttonBar.cardGroup2);
			buttonBar.menu.show(buttonBar.mainGroup);
		}
	}

	/**
	 * At most one level-up happens per call, and the rest of the XP carries over. For example, exp
	 * 80 plus 50 with 100 needed gives the next level and 30 exp. The old exp and the old
	 * threshold are kept in elapsedTime2 and expToLevel, and the new threshold in cursorTint.
	 */
	public void addXp(int amount) {
		// Level before any increment, so the x99-to-x00 crossing check below can compare both
		// levels.
		int i = GameActivity.saveData.getPlayerLevel();
		blinkOnA = false;// Blink
		int exp = GameActivity.saveData.playerExp;
		elapsedTime2 = exp;
		int playerExp = exp + amount;
		int needed = getScoreIncrement();// XP Increment
		expToLevel = needed;
		startLevel = GameActivity.saveData.getPlayerLevel();
		if (playerExp >= needed) {
			// Level is capped at 1500; at the cap exp is stored as zero.
			if (GameActivity.saveData.getPlayerLevel() < 1500) {
				GameActivity.saveData.playerLevel++;// ++ Player Level
				blinkOnA = true;// Blink
			}
			playerExp -= needed;
			// Crossing into a multiple of 100 re-runs the layout for the current orientation and
			// clears the carried exp.
			if ((GameActivity.saveData.getPlayerLevel() % 100 == 0)
					&& (i % 100 == 99)) {
				if (isPortrait) {
					gameModel.layoutNarrowScreen();
				} else {
					gameModel.layoutWideScreen();
				}
				playerExp = 0;
			}
		}
		if (GameActivity.saveData.getPlayerLevel() < 1500) {
			GameActivity.saveData.playerExp = playerExp;
		} else {
			GameActivity.saveData.playerExp = 0;
		}
		cursorTint = getScoreIncrement();
		textBuffer.setLength(0);
		textBuffer.append("+");
		textBuffer.append(amount);
		textBuffer.append(" XP");
		lastStatus = textBuffer.toString();
	}

	public void toggleSound() {
		soundPanelShown = !(soundPanelShown);
		if (soundPanelShown) {
			buttonBar.menu.hide(buttonBar.mainGroup);
			buttonBar.menu.show(buttonBar.soundGroup);
			buttonBar.menu.show(buttonBar.soundGroup2);
		} else {
			buttonBar.menu.hide(buttonBar.soundGroup);
			buttonBar.menu.hide(buttonBar.soundGroup2);
			buttonBar.menu.show(buttonBar.mainGroup);
		}
	}

	/**
	 * Stats are pushed only for games that are not online. The deal number comes from
	 * lookupDeal(dealIndex) and is kept in moveCount.
	 */
	public void startNewGame() {
		if (!gameModel.isOnline)
			pushStats();// Stats
		dragOffsetX =0f; dragOffsetY =0f;
		soundPanelShown = false;
		gameModel.autoFinishing = false;
		moveCount = lookupDeal(dealIndex);
		setStatus(2);
		handleDeal(true, moveCount);
	}

	/**
	 * A press marks an item as hit, and a release over an item still marked runs handleCommand for
	 * it, so a command needs press and release on the same item. Items 6, 9, 13 and 16 are never
	 * hit-tested, but every release clears the hit flag on all twenty.
	 */
	public void handleStackTouch(float x, float y, boolean pressed) {
		// Shifts item y by the current scroll so stored item positions line up with screen
		// touches.
		float offsetY = -board.baseScrollY + board.topY;
		float width = 40.0F;
		for (int i = 0; i < 20; i++) {
			ParticleEmitter sprite = board.items[i];
			float itemX = sprite.x;
			float itemY = sprite.y + offsetY;
			if ((i != 6) && (i != 9) && (i != 13) && (i != 16)) {
				if ((i == 0) || (i == 10) || (i == 11) || (i == 12)
						|| (i == 14) || (i == 15) || (i == 17) || (i == 18))
					width = isPortrait? (460.0f * screenScale) : 600.0f;
				// The hit box reaches width to the left of the item's x and 10 to the right, and
				// 32 above and below.
				if (x >= itemX - width - 10.0f && x <= itemX + 10.0f
						&& y >= itemY - 32.0F
						&& y <= itemY + 32.0F) {
					if (pressed)
						sprite.hit = true;
					else if (sprite.hit)
						handleCommand(i);
				}
			}
			if (!pressed)
				board.items[i].hit = false;
		}

	}

	/**
	 * Replays every log entry except the last through moveCard and handleTouch to rebuild the
	 * table. It then places the last entry's cards at that entry's drop position marked inFlight,
	 * and shortens the log by one.
	 */
	public void finishMove() {
		if (gameModel.moveLogIndex > 0) {
			if (GameActivity.saveData.effectSound)
				GameAssets.bonusSound.play(1.0F);
			refreshBoard(gameModel.isOnline);

			int k, l;
			// dropPosition packs column and row as row*39+column; for example 80 gives column 2,
			// row 2.
			int j = gameModel.table.dropPosition;
			k = j % 39;
			l = j / 39;
			boolean countMove = true;
			for (int i = 0; i < gameModel.moveLogIndex; ++i) {
				int m = gameModel.moveLog.dragFlags[i];
				byte n = gameModel.moveLog.pickupRows[i];
				if (i < gameModel.moveLogIndex - 1) {
					if (i == gameModel.moveLogIndex - 2) {
						gameModel.table.lastReplayStep = true;
					}
					gameModel.moveCard(m, n, 0);
					gameModel.dragged = (gameModel.moveLog.pickupPiles[i] ==1);
					gameModel.hoverSlot = gameModel.moveLog.dropTargets[i];
					gameModel.handleTouch(0.0F, 0.0F, 2);
				}
				if (i == gameModel.moveLogIndex - 1) {
					gameModel.table.lastReplayStep = true;
					// Sources 0-7 are tableau columns and 8-11 are free cells, indexed m-8.
					if (m > -1 && m < 8) {
						if (k > -1 && k < 8) {
							// A move from row 0 onto row 0 of a column is not counted as a move.
							if (l == 0 && n == 0) {
								countMove = false;
							}

							// Every row from the picked card down to row 38 moves together, each
							// offset by its distance below the picked row.
							for (int row = n; row < 39; row++) {
								Card card = gameModel.table.tableau[m][row];
								card.posX = gameModel.table.slots[k].x;
								card.posY = (l + row - n - 6.5F) * 46.0F * cardScale2
										+ cardScale2 * 80.0F - boardOffsetY;
								card.inFlight = true;
							}
						} else {
							Card card = gameModel.table.tableau[m][n];
							ParticleEmitter slot = gameModel.table.slots[k];
							card.posX = slot.x;
							card.posY = slot.y;
							card.inFlight = true;
						}
					} else if (m > 7 && m < 12) {
						if (k > -1 && k < 8) {
							Card card = gameModel.table.freeCells[m - 8];
							card.posX = gameModel.table.slots[k].x;
							card.posY = (l - 6.5F) * 46.0F * cardScale2
									+ cardScale2 * 80.0F - boardOffsetY;
							card.inFlight = true;
						} else {
							// Free cell to free cell is not counted as a move.
							if (k > 7 && k < 12) {
								countMove = false;
							}
							Card card = gameModel.table.freeCells[m - 8];
							ParticleEmitter slot = gameModel.table.slots[k];
							card.posX = slot.x;
							card.posY = slot.y;
							card.inFlight = true;
						}
					}

					gameModel.table.lastReplayStep = false;
				}
			}
			gameModel.moveLogIndex -= 1;
			if (gameModel.moveLogIndex < 0)
				gameModel.moveLogIndex = 0;
			gameModel.table.lastReplayStep = false;

			gameModel.undoCount++;
			if (countMove)
				gameModel.incrementMoveCount(false);
		}
		gameModel.replaying = false;
		// Auto-finish starts only when every column is ordered, no auto move is running and the
		// log still has entries.
		if ((gameModel.allColumnsOrdered())
				&& (!(gameModel.autoMoveActive))
				&& (gameModel.moveLogIndex > 0)) {
				gameModel.autoFinishing = true;
		}
	}

	@Override
	public void onPause() {
	}

	/**
	 * A release more than 110 from the slot on either axis closes the menu. In landscape the
	 * vertical limits are shifted by -30*screenScale. A release within the limits picks a style
	 * from the drag offset.
	 */
	public void handleDragRelease() {
		CardSlot slot = buttonBar.menu.slots[buttonBar.styleSlot];
		if (slot.released) {
			float yShift = 0.0F;
			yShift = isPortrait ? 0.0f : (-30.0f) * screenScale;
			int i = 0;
			slot.released = false;

			float dx = slot.dragX;
			float dy = slot.dragY;
			if ((dx > 110.0f || dx < -110.0f)
					|| (dy > 110.0f + yShift || dy < -110.0f + yShift)) {
				if (GameActivity.saveData.effectSound)
					GameAssets.slideSound.play(0.35f);
				closeMenu();
				needsRedraw = true;
			} else {
				if (styleTab != 0) {
					if (styleTab == 2) {
						// Style tab 2 is a 2x2 grid of 60-unit cells, stored as row*2+col. For
						// example, dx 40 gives col (int)1.17=1, and dy 10 in portrait gives row 0,
						// so the index is 1.
						int col = (int) (dx / 60.0F + 0.5F);
						int row = (int) ((dy - yShift) / 60.0f + 0.5F);
						if (col < 0)
							col = 0;
						if (col > 1)
							col = 1;
						if (row < 0)
							row = 0;
						if (row > 1)
							row = 1;
						if (col != 0) {
							if (row == 0)
								i = 1;
							else if (row == 1)
								i = 3;
						} else if (row == 0) {
							i = 0;
						} else if (row == 1) {
							i = 2;
						}
						GameActivity.saveData.styleBackground = i;
					}
				} else {
					// Tab 0 maps dx to a card back in 100-unit bands; dx -80 gives 0, dx 0 gives 1
					// and dx 90 gives 2 after clamping.
					i = (int) (dx / 100.0F + 1.5F);
					if (i < 0)
						i = 0;
					if (i > 2)
						i = 2;
					GameActivity.saveData.styleCardBack = i;
				}

				if (GameActivity.saveData.effectSound)
					GameAssets.slideSound.play(0.35f);
			}

			return;
		}

	}

	@Override
	public void onDestroy() {
		if (textRenderer != null)
			textRenderer.dispose();
		if (batch != null)
			batch.texture = null;
	}

	public void updateMenu() {
	}

	@Override
	public void onDrawFrame(float delta) {
		int i = 0;
		frameDelta = delta;
		// Only frameDelta is capped at 0.019 so one long frame cannot make a large step;
		// elapsedTime and animProgress still add the raw delta.
		if (frameDelta > 0.019f)
			frameDelta = 0.019f;
        elapsedTime += delta;
		GL10 gl = glHost.getGL();
		// Clears the color and depth buffers (GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT).
		gl.glClear(16384 | 256);
		gl.glClearColor(0,0,0,1);
		switch (gameMode) {
		default:
			break;
		case 0:
			updateTurnTimer();
			drawTitle();
			break;
		case 6:
			updateCards();
			drawCards();
			break;
		case 1:
		case 2:
			updateFrame();
			drawPlayfield();
			break;
		case 3:
			stepAndDraw();
			refresh();
			break;
		case 4:
			processEvents();
			drawStatusMessage();
			break;
		case 5:
			updateMenu();
			drawLoading();
			break;
		case 7:
			handleCardSelect();
			drawSelectedCard();
			break;
		case 8:
			handleInput();
			drawHelpPage();
			break;
		}
		if (messageBox.active) {
			updateMessage();
			drawOverlay();
		}
		// Each dip eases fadeAlpha toward -25 until it passes -17, then toward 10 until it reaches
		// 0, where it snaps to 0. dragStartX counts dips, so two dips play, then it waits until
		// dragStartY passes 2 seconds and resets the count.
		if (gameModel.moveLogIndex < 0) {
			dragStartY += frameDelta;
			if (dragStartX <= 1.0f) {
				if (!fadingOut) {
					fadeAlpha += (-25.0f - fadeAlpha) * frameDelta * 7.0f;
					if (fadeAlpha <= -17.0f)
						fadingOut = true;
				} else {
					fadeAlpha += (10.0f - fadeAlpha) * frameDelta * 3.0f;
					if (fadeAlpha >= 0.0f) {
						fadingOut = false;
						fadeAlpha = 0.0f;
						dragStartY = 0.0f;
						dragStartX += 1.0f;
					}
				}
			} else if (dragStartY > 2.0f)
				dragStartX = 0.0f;
		}

		// Online sync runs only once the clock has started, for deal modes 2 to 5 in an online
		// game.
		if (gameModel.clockStarted) {
			gameModel.tickSprites(frameDelta, gameMode);
			if ((dealMode < 2) || (dealMode > 5) || (!gameModel.isOnline))
				;
			else {
				syncOnlineState();
				sendOnlineState();
			}
		}

		// Runs only for deal modes 2 to 5 in an online match with dealCount above zero.
		if ((dealMode < 2) || (dealMode > 5) || (!GameFlags.onlineMatch) || (dealCount <= 0))
			;
		else {
			float f = animTime;
			animTime =f + frameDelta;
			// While the player's display score exceeds the remaining deals, animationStep rises by
			// 9 per frame.
			if (gameModel.player.displayScore > ((dealCount - dealsDone))) {
					dealTimer = 0.0F;
					animationStep = ((short) (animationStep + 9));
					setScore(animationStep);
					PlayerScore player = gameModel.player;
					int score = player.displayScore;
					if ((score > 870) && (dealMode >= 2) && (dealMode <= 5)) {
						boolean online = gameModel.isOnline;
						if (online && (gameMode != 4)) {
							float limit = gameModel.opponent.limit;
							// Here online is always true, so the bonus is (score - (int)(540 -
							// limit)) * 10, floored at zero. For example, score 900 and limit 40
							// give 4000, so the display score becomes 4900.
							int bonus = (score - (int) (online ? 540.0f - limit : limit)) * 10;
							player.scoreText = String
									.valueOf(player.displayScore = score + ((bonus < 0) ? 0 : bonus));
							int k = (gameModel.player.displayScore >= gameModel.opponent.displayScore) ? 0
									: 1;
							dealTimer = 0.0F;
							// i is still 0 here, so a player at or above the opponent passes 2 and
							// a player below passes 0.
							applyMoveScore((k == 0) ? 2 : i);
						}
					}
			} else {

				if (dealTimer < dealInterval + 1.0f) {
					dealTimer = dealTimer + frameDelta;
				} else {

					Random random = GameActivity.random;
					boolean coin = random.nextBoolean();
					dealTimer = 0.0F;
					// nextInt(1) is always 0. For example, shown rating 950 gives an interval of
					// 1, 860 gives 1 to 3, and 800 gives 2 to 4.
					dealInterval = (random
							.nextInt((GameActivity.saveData.getRating() / 10) > 900 ? 1 : 3) + (((GameActivity.saveData
							.getRating() / 10) > 850 ? 1
							: 2)));
					// After 50 deals, every 3 to 8 ticks a coin picks +9 (while heartCounter is
					// under 52) or +4 (while undoCount is at most 4). Before 50 deals only +9 is
					// used, every 7 to 12 ticks.
					if (dealsDone >= 50) {
						if (dealCounter >= random.nextInt(6) + 3) {
							if (coin) {
								if (heartCounter < 52) {
									i = 9;
									heartCounter++;
								}
							} else if (undoCount <= 4) {
								undoCount++;
								i = 4;
							}

							dealCounter = 0;
						} else {
							dealCounter++;
						}
					} else {
						if (dealCounter >= random.nextInt(6) + 7) {
							if (heartCounter < 52) {
								heartCounter++;
								i = 9;
							}
							dealCounter = 0;
						} else {
							dealCounter++;
						}
					}
					// On ticks with no increment, i is 0 and setScore gets the unchanged step.
					setScore(animationStep += i);
					dealsDone += 1;
				}
			}
		}

		if (isHinting) {
			moveCount2 += frameDelta;
		}
        animProgress += delta;
	}

	@Override
	public void onSurfaceCreated() {
		if (isPortrait)
			backdrop.loadPortrait();
		else
			backdrop.loadLandscape();

		// Enables GL_TEXTURE_2D and GL_BLEND with GL_ONE / GL_ONE_MINUS_SRC_ALPHA blending, which
		// expects premultiplied-alpha textures.
		glHost.getGL().glEnable(3553);
		glHost.getGL().glEnable(3042);
		glHost.getGL().glBlendFunc(1, 771);

		// A newly created surface can come with a new GL context, so textures are loaded again
		// here.
		reloadTextures();
	}

	public void reloadLevel() {
		finishRound(gameModel.dealType, false);
	}

	@Override
	public void onSurfaceChanged(float delta) {
	}

	public void handleUndoButton() {
		if (buttonBar.menu.wasPressed(buttonBar.exitButton)) {
			openScreen(0);
		}
		if (buttonBar.menu.wasPressed(buttonBar.restartButton))
		{
			// Restart replays the same deal. currentDeal is written back after handleDeal so the
			// game keeps the number read before it.
			GameActivity.saveData.notation.index = -1;
			int deal = gameModel.currentDeal;
			handleDeal(false, deal);
			gameModel.currentDeal = deal;
			if (isSpecialRound()) {
				animating = true;
			}
		}
	}
}
