/*
 * Draws the freecell board and records finished games, and also serves as the touch and gesture
 * listener. drawOverlay draws a dimmed screen with the power-off question, two buttons and one
 * selected icon, switching the shared sprite batch between the UI and icon textures.
 * disconnectTimer picks both the icon frame and its label. recordStat folds one game's result into
 * the per-type GameStats entry, and refresh syncs the stats before drawing.
 */
package com.jaltebex.freecell;

import android.view.GestureDetector;
import android.view.View;

import base.BaseRenderer;
import app.display.CardSlot;
import display.MenuPanel;
import app.display.OptionsMenu;
import app.display.StatisticsPanel;
import app.display.Tween;
import graphics.FontBatch;
import graphics.SpriteBatch;
import graphics.TextRenderer;
import app.table.GameAssets;
import app.table.GameStats;
import app.table.ValueTable;

public class BoardView extends BaseRenderer implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	public static float cardScale;
	public static float screenScale;

	public boolean isPressed = false;
	private float fadeAlpha = 0.0F;
	public boolean isPortrait = false;
	public float touchX;
	public float touchY;
	public int moveCount2;
	public boolean canUndo2;
	private int completedCount;
	public boolean fadeAlpha2;
	public OptionsMenu board;
	public Tween cardMover;
	FreecellGame gameModel;
	public StatisticsPanel animator;
	public final ValueTable background = new ValueTable();
	StringBuffer textBuffer;
	public String[] appLabels;
	public int disconnectTimer;
	public boolean syncPending;
	public boolean needsRedraw;
	public String languageCode;
	private String lastMessage;
	private String lastStatus;
	public String statusText;
	MenuPanel buttonBar;
	private boolean[] buttonFlags;
	FontBatch backdrop;
	SpriteBatch batch;
	TextRenderer textRenderer;
	GestureDetector gestureDetector;
	public boolean dealRequested = false;

	GameActivity activity;

	// Draws the power-off question over a dimmed board, with its two buttons and the selected icon.
	public void drawOverlay() {
		float panelOffset = 0.0F;
		// In landscape, -30 * screenScale is passed to drawPanel and to the question text's y, so
		// the panel and question move together.
		if (!this.isPortrait)
			panelOffset = -30.0F * screenScale;

		this.batch.bind(GameAssets.uiTexture);
		// The grey tint applies only to the dim rectangle, whose width and height swap with
		// orientation; flushing before the tint returns to white keeps the panel and buttons
		// untinted.
		GlContext.gl().glColor4f(0.7F, 0.7F, 0.7F, 0.7F);
		this.batch.draw(0.0F, 0.0F, this.isPortrait ? screenScale * 64.0F : 80.0F,
				this.isPortrait ? 80.0F : screenScale * 64.0F, GameAssets.blankFrame);
		this.batch.flush();
		GlContext.gl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		drawPanel(panelOffset);

		CardSlot firstSlot = this.buttonBar.layout.slots[this.buttonBar.firstButton];
		this.batch.draw(firstSlot.x, firstSlot.y, cardScale * 0.75F, cardScale * 0.75F,
				GameAssets.buttonFrames[0]);
		this.batch.draw(firstSlot.x, firstSlot.y, cardScale * 0.75F, cardScale * 0.75F,
				GameAssets.symbolFrames[4]);

		CardSlot secondSlot = this.buttonBar.layout.slots[this.buttonBar.secondButton];
		this.batch.draw(secondSlot.x, secondSlot.y, cardScale * 0.75F, cardScale * 0.75F,
				GameAssets.buttonFrames[1]);
		this.batch.draw(secondSlot.x, secondSlot.y, cardScale * 0.75F, cardScale * 0.75F,
				GameAssets.symbolFrames[3]);

		// The highlight is drawn at 1.05 times cardScale and the icon at 1.0, so a rim of
		// highlight shows around the icon.
		CardSlot slot = this.buttonBar.layout.slots[this.buttonBar.iconSlot];
		this.batch.draw(slot.x, slot.y, cardScale * 1.05F, 1.05F * cardScale,
				GameAssets.highlightFrames[0]);
		this.batch.flush();

		// Icons come from a different texture, so the UI batch is flushed before rebinding.
		this.batch.bind(GameAssets.iconTexture);
		// disconnectTimer indexes both iconFrames and appLabels, so it must be a valid index into
		// both arrays.
		this.batch.draw(slot.x, slot.y, cardScale * 1.0F, cardScale * 1.0F,
				GameAssets.iconFrames[this.disconnectTimer]);
		this.batch.flush();

		this.textRenderer.drawText(0.0F, -75.5F * cardScale + panelOffset,
				context.getResources().getString(R.string.QuestionPoweroff), 0, 25);

		this.textRenderer.drawText(slot.x, slot.y + 60.0F * cardScale,
				this.appLabels[this.disconnectTimer], 0,
				(int) (cardScale * 17.0F));
	}

	// Records a finished game for a game type: result 0 counts a win, 1 a loss,
	// 2 resets the streak.
	public void recordStat(int gameType, int result) {
		if (result == 0) {
			GameStats entry = GameActivity.stats.labels[gameType];
			entry.wins++;
			// A negative streak is a run of losses, so a win after losses restarts at 1 (-3
			// becomes 1), while 2 becomes 3.
			if (entry.streak < 0) {
				entry.streak = 1;
			} else {
				entry.streak += 1;
			}
			if (entry.streak > entry.bestStreak) {
				entry.bestStreak = entry.streak;
			}
			ScoreKeeper keeper = this.gameModel.scoreKeeper;
			int score = keeper.score;
			entry.totalMoves += score;
			// game types 2 and 3 record the time as 540 minus the clock value
			float time;
			if (gameType > 1 && gameType < 4) {
				// For example, a clock value of 400 records 140.
				time = 540.0F - keeper.time;
			} else {
				time = keeper.time;
			}
			entry.totalTime = (long) (entry.totalTime + time);
			entry.totalUndos += this.gameModel.undoCount;
			int moves = this.gameModel.moveCount;
			entry.totalScore += moves;
			// A value of zero or less means no win has been recorded yet, so the first win sets it
			// directly.
			if (entry.fewestMoves > 0) {
				if (entry.fewestMoves > moves) {
					entry.fewestMoves = moves;
				}
			} else {
				entry.fewestMoves = moves;
			}
			// bestTime follows the same rule: zero or less means unset, and otherwise only a
			// smaller time replaces it.
			if (entry.bestTime > 0.0F) {
				if (entry.bestTime > time) {
					entry.bestTime = time;
				}
			} else {
				entry.bestTime = time;
			}
			if (score > entry.fewestMoves) {
				entry.fewestMoves = score;
			}
		} else {
			if (result == 1) {
				GameStats entry = GameActivity.stats.labels[gameType];
				entry.losses++;
				// A loss after a winning run restarts at -1; an existing losing run grows, so -2
				// becomes -3.
				if (entry.streak > 0) {
					entry.streak = -1;
				} else {
					entry.streak -= 1;
				}
			} else {
				// Any result other than 0, 1 or 2 leaves the statistics unchanged.
				if (result != 2) {
					return;
				}
				GameStats entry = GameActivity.stats.labels[gameType];
				entry.draws++;
				entry.streak = 0;
			}
		}
	}

	public void refresh() {
		// Stats are synced before the frame is drawn, so the drawing shows the synced values.
		syncStats();
		drawGame();
	}

}
