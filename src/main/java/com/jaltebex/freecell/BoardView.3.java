/*
 * Draws the screens of a card game through a sprite batch and a text renderer, and advances their
 * animations. drawTableau, drawHelpPage and the two dialog methods follow one pattern: set a GL
 * colour, bind the atlas, queue sprites, end the batch, then draw text, resetting the colour to
 * white where later draws need it. Values shared with the rest of the program come from the static
 * GameActivity.snapshot and from gameModel, whose move log copyGameState overwrites from the
 * snapshot. updateAnimation takes a per-call time step and eases positions toward targets that it
 * then hands to particle emitters.
 */
package com.jaltebex.freecell;

import android.view.GestureDetector;
import android.view.View;

import app.display.CardSlot;
import app.display.FloatingText;
import app.display.OptionsMenu;
import app.display.SlotSet;
import app.display.StatisticsPanel;
import draw.FontBatch;
import draw.SpriteBatch;
import draw.TextRenderer;
import render.BaseRenderer;
import app.table.GameAssets;
import app.table.ParticleEmitter;
import app.table.ValueTable;

/**
 * Serves as renderer, touch listener and gesture listener at once; in each draw method here,
 * isPortrait and the static scales choose between two coordinate layouts.
 */
public class BoardView extends BaseRenderer
      implements View.OnTouchListener, GestureDetector.OnGestureListener {
      /**
       * Static, so every BoardView shares one value; the dialogs size their button sprites as
       * 0.75f * cardScale and place their text by it.
       */
      public static float cardScale;
      /**
       * Static like cardScale; most layouts scale one axis by it, for example the landscape cull
       * limit of 320 * screenScale.
       */
      public static float screenScale;
      public String statusText;
      public String[] appIds;
      public int[] pileCounts;
      public int pileCount;
      public String[] appNames;
      public String[] appPackages;
      public int selectedAppIndex;
      public float frameDelta;
      public float elapsedTime;
      public boolean pendingDraw;
      public boolean blinkOn;
      public boolean imageChanged;
      /**
       * Eased toward 0 by updateAnimation and used as the horizontal centre of the bottom particle
       * targets.
       */
      private float centerX;
      GestureDetector gestureDetector;
      /**
       * Eased toward bgSprite.y once the intro has settled, and used as the shared height of the
       * bottom particle targets.
       */
      private float cardY;
      public boolean blackStrip;
      /**
       * Grows by the time step only while needsRedraw is set; updateAnimation compares it with
       * 0.1, 0.4, 2.0 and 2.7 to start each phase.
       */
      private float elapsedTime2;
      /**
       * Progress of the slide: slideOffset divided by touchX before the wrap and by wrapDistance
       * after it; reaching 1 triggers the wrap.
       */
      private float aspectRatio;
      private boolean slideWrapped;
      private boolean slideLooping;
      private float slideOffset;
      public float touchY2;
      private float touchX;
      private float wrapDistance;
      private float timer3;
      /**
       * Counts the wraps made by the looping slide in updateAnimation.
       */
      private int timer4;
      /**
       * drawHelpPage uses it as the tutorial step, with content for 0 through 5, and shows it to
       * the user as dealCount + 1 of 6.
       */
      public int dealCount;
      private boolean needsRedraw;
      /**
       * Set once elapsedTime2 passes 2 with centerX settled; none of these methods clears it.
       */
      private boolean introSettled;
      public float touchY;
      /**
       * When set, drawTableau ends by drawing the menu over the statistics.
       */
      public boolean isPressed = false;
      private float fadeAlpha = 0.0f;
      public boolean isPortrait = false;
      public int hintIndex = 0;
      public boolean confirmShown = false;
      public boolean menuShown = false;
      public int animFrame = 0;
      public boolean helpShown = false;
      public boolean gameOver = false;
      public float animProgress = 0.0f;
      GameActivity activity;
      FontBatch backdrop;
      SpriteBatch batch;
      FreecellGame gameModel;
      public OptionsMenu board;
      SlotSet buttonBar;
      public StatisticsPanel animator;
      private float[] cardAlphas2;
      private ParticleEmitter bgSprite;
      public final ValueTable background = new ValueTable();
      public FloatingText messageBox;
      /**
       * Three emitters, each advanced by update(frameDelta) on every animated frame.
       */
      private final ParticleEmitter[] buttonSlots = {new ParticleEmitter(), new ParticleEmitter(), new ParticleEmitter()};
      /**
       * Three emitters whose first 16 particles each are retargeted on every animated frame.
       */
      private final ParticleEmitter[] bottomSlots = {new ParticleEmitter(), new ParticleEmitter(), new ParticleEmitter()};
      /**
       * Reused for the help page counter so that text is built in place.
       */
      StringBuffer textBuffer;
      TextRenderer textRenderer;

	/**
	 * Draws the statistics panel for the selected game mode.
	 */
	public void drawTableau() {
		drawBackground();
		
		// Turns the scroll position into a vertical offset: with listTopY 100 and scrollY 40 the
		// rows shift by 60.
		float scrollOffsetY = (0.0f - this.animator.scrollY)
				+ this.animator.listTopY;
		this.batch.bind(GameAssets.atlas);
		// A 0.37 tint on all four channels dims the row frames queued in this batch.
		GlContext.gl().glColor4f(0.37f, 0.37f, 0.37f, 0.37f);
		// Draw row backgrounds, skipping rows outside the visible area
		for (int historyIdx = 0; historyIdx < 11; historyIdx++) {
			// Rows are 70 units apart and each frame is centred 35 into its row; row 3 with no
			// offset sits at 3 * 70 + 35 = 245.
			float panelY = ((float) ((historyIdx * 70) + 35)) + scrollOffsetY;
			// Rows outside ±400 in portrait or ±320 * screenScale in landscape are skipped, so
			// only rows near the visible area are queued.
			if (this.isPortrait) {
				if ((panelY < ((float) -400)) || (panelY > ((float) 400))) {
					continue;
				}
			} else if ((panelY < ((((float) -320) * this.screenScale)))
					|| (panelY > (((float) 320) * this.screenScale))) {
				continue;
			}
			// The frame's width scale is 58 * screenScale in portrait or 64 in landscape; its
			// height scale is a fixed 0.15.
			this.batch.draw(
					0.0f,
					panelY,
					this.isPortrait ? ((float) 58) * this.screenScale
							: (float) 64, 0.15f,
					GameAssets.panelFrame);
		}
		this.batch.end();
		GlContext.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		// Draw row labels and their values
		for (int moveIdx = 0; moveIdx < 11; moveIdx++) {
			// Text rows keep the 70 spacing but sit at the start of each row, 35 from the frame
			// centre, and are culled by the same limits.
			float textY = ((float) (moveIdx * 70)) + scrollOffsetY;
			if (this.isPortrait) {
				if ((textY < ((float) -400)) || (textY > ((float) 400))) {
					continue;
				}
			} else if ((textY < ((((float) -320) * this.screenScale)))
					|| (textY > (((float) 320) * this.screenScale))) {
				continue;
			}
			// Labels and values are drawn only once the snapshot's first deck exists.
			if (GameActivity.snapshot.decks[0] != null) {
				this.textRenderer
						.drawText(
								this.isPortrait ? ((float) -270)
										* this.screenScale : (float) -300,
								textY, this.animator.labels[moveIdx], 1, 20);
				// As moveIdx stays below 11, moveIdx / 11 is 0 and moveIdx % 11 is moveIdx, so
				// this reads card moveIdx of the deck whose index equals the current page.
				this.textRenderer
						.drawText(
								this.isPortrait ? ((float) 270)
										* this.screenScale : (float) 300,
								textY,
								GameActivity.snapshot.decks[(moveIdx / 11)
										+ this.animator.page].cards[moveIdx % 11],
								2, 20);
			}
		}
		drawBoard();
		// Draw the mode label
		if (this.animator.page == 0) {
			// Only pages 0 and 1 get a title; in portrait it is centred on the header bar, in
			// landscape it takes the position of menuBar slot 4.
			this.textRenderer
					.drawText(
							this.isPortrait ? 0f
									: this.gameModel.menuBar.values[4].x,
							this.isPortrait ? this.gameModel.headerBar.centerY
									: this.gameModel.menuBar.values[4].y,
							context.getResources().getString(
									R.string.strStandard), 0, 22);
		}
		if (this.animator.page == 1) {
			this.textRenderer
					.drawText(
							this.isPortrait ? 0
									: this.gameModel.menuBar.values[4].x,
							this.isPortrait ? this.gameModel.headerBar.centerY
									: this.gameModel.menuBar.values[4].y,
							context.getResources().getString(
									R.string.strMultiPlay), 0, 22);
		}
		this.batch.bind(GameAssets.atlas);
		// Draw the mode switch arrows
		if (this.isPortrait) {
			// A negative x scale mirrors the arrow sprite to point left; the left arrow is hidden
			// on page 0 and the right one on page 1, so on either page a single arrow shows.
			if (this.animator.page != 0) {
				this.batch.draw(-250.0f * this.screenScale,
						this.gameModel.headerBar.centerY, -0.3f, 0.3f,
						GameAssets.arrowIcon);
			}
			if (this.animator.page != 1) {
				this.batch.draw(250.0f * this.screenScale,
						this.gameModel.headerBar.centerY, 0.3f, 0.3f,
						GameAssets.arrowIcon);
			}
		} else {
			if (this.animator.page != 0) {
				// In landscape the arrows' y position comes from board.listCenterY.
				this.batch.draw(-360.0f, this.board.listCenterY, -0.45f, 0.45f,
						GameAssets.arrowIcon);
			}
			if (this.animator.page != 1) {
				this.batch.draw(360.0f, this.board.listCenterY, 0.45f, 0.45f,
						GameAssets.arrowIcon);
			}
		}
		this.batch.end();
		// The menu is drawn last so that it lies over the statistics.
		if (this.isPressed) {
			drawMenu();
		}
	}

	/**
	 * Overwrites gameModel's move log with the snapshot history, and does nothing when the model
	 * has no log.
	 */
	public void copyGameState() {
		if (this.gameModel.moveLog != null) {
			// Copies the first history.length entries of the four per-move arrays, capped at 1000;
			// entries past that keep their old values.
			for (int moveIdx = 0; moveIdx < 1000
					&& moveIdx < GameActivity.snapshot.history.length; moveIdx++) {
				this.gameModel.moveLog.pickupPiles[moveIdx] = GameActivity.snapshot.history.pickupPiles[moveIdx];
				this.gameModel.moveLog.pickupRows[moveIdx] = GameActivity.snapshot.history.pickupRows[moveIdx];
				this.gameModel.moveLog.dragFlags[moveIdx] = GameActivity.snapshot.history.dragFlags[moveIdx];
				this.gameModel.moveLog.dropTargets[moveIdx] = GameActivity.snapshot.history.dropTargets[moveIdx];
			}
			// The counters, length among them, are copied along with the entries so the whole log
			// matches the snapshot.
			this.gameModel.moveLog.cursor = GameActivity.snapshot.history.cursor;
			this.gameModel.moveLog.sequence = GameActivity.snapshot.history.sequence;
			this.gameModel.moveLog.stepIndex = GameActivity.snapshot.history.stepIndex;
			this.gameModel.moveLog.redoCount = GameActivity.snapshot.history.redoCount;
			this.gameModel.moveLog.length = GameActivity.snapshot.history.length;
			this.gameModel.moveLog.depth = GameActivity.snapshot.history.depth;
			this.gameModel.moveLog.undoCount = GameActivity.snapshot.history.undoCount;
		}
	}

	public void drawSelectedCard() {
		// All four channels take the message box alpha, so at alpha 0.5 the title sprite draws at
		// half brightness and half opacity; the colour stays set for the text call that follows.
		GlContext.gl().glColor4f(this.messageBox.alpha,
				this.messageBox.alpha, this.messageBox.alpha,
				this.messageBox.alpha);
		this.batch.bind(GameAssets.atlas);
		// The title sprite is stretched across by widthScale at the box's current posY, and the
		// text is then drawn at that same spot.
		this.batch.draw(0.0f, this.messageBox.posY, this.messageBox.widthScale, 1.0f,
				GameAssets.titleIcon);
		this.batch.end();
		this.textRenderer.drawText(0.0f, this.messageBox.posY,
				this.messageBox.text, 0, this.messageBox.textSize);
	}

	/**
	 * Advances the intro only while needsRedraw is set; pulse runs on every call.
	 */
	public void updateAnimation(float tilt) {
		if (this.needsRedraw) {
			this.elapsedTime2 += (float) tilt;
			// Easing starts only once elapsedTime2 passes 0.1, while the emitters below update
			// from the start.
			if (this.elapsedTime2 > 0.1f) {
				// Moves centerX by tilt * 15 of its remaining distance to 0: with tilt 0.016 and
				// centerX 100 it becomes 100 - 100 * 0.24 = 76.
				this.centerX += (0.0f - this.centerX)
						* tilt * 15.0f;
				// With centerX within 1 of zero, the slide handler runs after 0.4 and the intro
				// counts as settled after 2.0.
				if (Math.abs(this.centerX) < 1.0f) {
					float totalTime = this.elapsedTime2;
					if (totalTime > 0.4f) {
						updateSlideAnimTouch(tilt, totalTime, 0.4f);
					}
					if (this.elapsedTime2 > 2.0f) {
						this.introSettled = true;
					}
				}
				if (this.introSettled) {
					// The same easing toward bgSprite.y with a factor of tilt * 7, slower than the
					// horizontal one.
					this.cardY += (this.bgSprite.y - this.cardY)
							* tilt * 7.0f;
					float totalTime2 = this.elapsedTime2;
					if (totalTime2 > 2.7f) {
						// Without looping, or after the wrap, slideOffset eases toward the
						// snapshot's scrollStep by tilt * 2 of the gap per call.
						if (!this.slideLooping) {
							this.slideOffset += (GameActivity.snapshot.scrollStep - this.slideOffset)
									* tilt * 2.0f;
						} else if (!this.slideWrapped) {
							float aspect2 = this.aspectRatio;
							// Before wrapping, the offset grows by 20 * tilt per call while
							// progress is at most 1; at 1 or more the wrap count rises,
							// slideWrapped is set and offset and progress restart at 0. At exactly
							// 1.0 both branches run, so the step is added and then discarded.
							if (aspect2 <= 1.0f) {
								BoardView boardView3 = this;
								boardView3.slideOffset = (float) (boardView3.slideOffset + (20.0f * tilt));
							}
							if (aspect2 >= 1.0f) {
								BoardView boardView4 = this;
								boardView4.timer4++;
								this.slideWrapped = true;
								this.slideOffset = 0.0f;
								this.aspectRatio = 0.0f;
							}
						} else {
							this.slideOffset += (GameActivity.snapshot.scrollStep - this.slideOffset)
									* tilt * 2.0f;
						}
						if (!this.slideWrapped) {
							// For example, an offset of 50 over a touchX of 200 gives progress
							// 0.25.
							this.aspectRatio = this.slideOffset / this.touchX;
						} else {
							this.aspectRatio = this.slideOffset
									/ this.wrapDistance;
						}
					}
				}
			}
			// Emitters advance by frameDelta rather than by tilt.
			for (int slotIdx = 0; slotIdx < 3; slotIdx++) {
				this.buttonSlots[slotIdx].update(this.frameDelta);
				this.bottomSlots[slotIdx]
						.updateParticles(this.frameDelta);
				for (int particleIdx = 0; particleIdx < 16; particleIdx++) {
					// Particles of bottom emitter i aim at centerX + (i - 1.5) * 90, that is
					// centerX - 135, - 45 and + 45 for i = 0, 1, 2, all at height cardY.
					this.bottomSlots[slotIdx].particles[particleIdx]
							.setTarget(
									this.centerX
											+ ((((float) slotIdx) - 1.5f) * 90.0f),
									this.cardY);
				}
			}
		}
		pulse(tilt);
	}

	/**
	 * Draws the current page of the tutorial.
	 */
	public void drawHelpPage() {
		// The branches below test dealCount in the order 2, 1, 0, 3, 4, 5; any other value draws
		// only the counter and arrows.
		drawHelpBackground();
		// Render help page based on current deal count (help step)
		if (this.dealCount == 2) {
			// Step 2 content
			GlContext.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			this.batch.bind(GameAssets.atlas);
			// Step 2 marks table slots 2 to 7 with a half-size card back, shifted 10 from each
			// slot's y.
			for (int cardIdx = 2; cardIdx < 8; cardIdx++) {
				this.batch.draw(
						this.gameModel.table.values[cardIdx].x,
						this.gameModel.table.values[cardIdx].y - 10.0f,
						0.5f, 0.5f, GameAssets.cardBacks[4]);
			}
			this.batch.end();
			GlContext.gl().glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
			// The green B is centred between table slots 4 and 5.
			this.textRenderer
					.drawText(
							(this.gameModel.table.values[4].x + this.gameModel.table.values[5].x)
									* 0.5f,
							this.gameModel.table.values[5].y, "B", 0, 35);
			GlContext.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			// Step text is anchored at x -80 and stacked 40 apart, with a wider 70-unit gap before
			// the fourth line.
			this.textRenderer.drawText(-80.0f, this.isPortrait ? -100.0f
					: (-100.0f * this.screenScale),
					context.getResources().getString(R.string.strtu8), 1, 23);
			this.textRenderer.drawText(-80.0f, (this.isPortrait ? -100.0f
					: (this.screenScale * -100.0f)) + 40.0f, context
					.getResources().getString(R.string.strtu9), 1, 23);
			this.textRenderer.drawText(-80.0f, (this.isPortrait ? -100.0f
					: (this.screenScale * -100.0f)) + 80.0f, context
					.getResources().getString(R.string.strtu10), 1, 23);
			this.textRenderer.drawText(-80.0f, (this.isPortrait ? -100.0f
					: (this.screenScale * -100.0f)) + 150.0f, context
					.getResources().getString(R.string.strtu11), 1, 23);
			this.textRenderer.drawText(-80.0f, (this.isPortrait ? -100.0f
					: (this.screenScale * -100.0f)) + 190.0f, context
					.getResources().getString(R.string.strtu12), 1, 23);
		} else if (this.dealCount == 1) {
			// Step 1 content
			this.batch.bind(GameAssets.atlas);
			GlContext.gl().glColor4f(0.2f, 0.2f, 0.2f, 0.2f);
			// Steps 1 and 0 dim a frame whose width and height swap with orientation, 64 *
			// screenScale by 80 in portrait and 80 by 64 * screenScale in landscape; step 1 uses
			// 0.2, darker than step 0's 0.7.
			this.batch.draw(0.0f, 0.0f,
					this.isPortrait ? ((float) 64) * this.screenScale
							: (float) 80,
					this.isPortrait ? (float) 80 : ((float) 64)
							* this.screenScale, GameAssets.panelFrame);
			this.batch.end();
			GlContext.gl().glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
			// Letters sit at the midpoint of two neighbouring slots: green C between 9 and 10,
			// green B between 3 and 4, red A between 13 and 14.
			this.textRenderer
					.drawText(
							(this.gameModel.table.values[9].x + this.gameModel.table.values[10].x)
									* 0.5f,
							this.gameModel.table.values[9].y, "C", 0, 35);
			this.textRenderer
					.drawText(
							(this.gameModel.table.values[3].x + this.gameModel.table.values[4].x)
									* 0.5f,
							this.gameModel.table.values[3].y, "B", 0, 35);
			GlContext.gl().glColor4f(1.0f, 0.0f, 0.0f, 1.0f);
			this.textRenderer
					.drawText(
							(this.gameModel.table.values[13].x + this.gameModel.table.values[14].x)
									* 0.5f,
							this.gameModel.table.values[13].y, "A", 0, 35);
			GlContext.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			this.textRenderer.drawText(0.0f, this.isPortrait ? 50.0f
					: (this.screenScale * 50.0f),
					context.getResources().getString(R.string.strtu5), 0, 25);
			this.textRenderer.drawText(0.0f, (this.isPortrait ? 50.0f
					: (this.screenScale * 50.0f)) + 40.0f, context.getResources()
					.getString(R.string.strtu6), 0, 25);
			this.textRenderer.drawText(0.0f, (this.isPortrait ? 50.0f
					: (this.screenScale * 50.0f)) + 80.0f, context.getResources()
					.getString(R.string.strtu7), 0, 25);
		} else if (this.dealCount == 0) {
			// Step 0 content
			this.batch.bind(GameAssets.atlas);
			GlContext.gl().glColor4f(0.7f, 0.7f, 0.7f, 0.7f);
			this.batch.draw(0.0f, 0.0f,
					this.isPortrait ? ((float) 64) * this.screenScale
							: (float) 80,
					this.isPortrait ? (float) 80 : ((float) 64)
							* this.screenScale, GameAssets.panelFrame);
			this.batch.end();
			GlContext.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			this.textRenderer
					.drawText(
							0.0f,
							this.isPortrait ? -50.0f
									: -120.0f * this.screenScale,
							context.getResources().getString(R.string.strtu1), 0,
							25);
			this.textRenderer
					.drawText(
							0.0f,
							(this.isPortrait ? -50.0f
									: -120.0f * this.screenScale) + 40.0f,
							context.getResources().getString(R.string.strtu2), 0,
							25);
			this.textRenderer
					.drawText(
							0.0f,
							(this.isPortrait ? -50.0f
									: -120.0f * this.screenScale) + 80.0f,
							context.getResources().getString(R.string.strtu3), 0,
							25);
			// The last line sits 100 past the third and uses size 30 instead of 25.
			this.textRenderer
					.drawText(
							0.0f,
							(this.isPortrait ? -50.0f
									: -120.0f * this.screenScale) + 180.0f,
							context.getResources().getString(R.string.strtu4), 0,
							30);
		} else if (this.dealCount == 3) {
			// Step 3 content
			GlContext.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			this.batch.bind(GameAssets.atlas);
			// Step 3 marks table slots 12 to 15; step 4 below marks slots 8 to 11.
			for (int cardIdx = 12; cardIdx < 16; cardIdx++) {
				this.batch.draw(
						this.gameModel.table.values[cardIdx].x,
						this.gameModel.table.values[cardIdx].y - 10.0f,
						0.5f, 0.5f, GameAssets.cardBacks[4]);
			}
			this.batch.end();
			GlContext.gl().glColor4f(1.0f, 0.0f, 0.0f, 1.0f);
			this.textRenderer
					.drawText(
							(this.gameModel.table.values[13].x + this.gameModel.table.values[14].x)
									* 0.5f,
							this.gameModel.table.values[14].y, "A", 0, 35);
			GlContext.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			this.textRenderer.drawText(-80.0f, this.isPortrait ? -100.0f
					: (-100.0f * this.screenScale),
					context.getResources().getString(R.string.strtu14), 1, 23);
			this.textRenderer.drawText(-80.0f, (this.isPortrait ? -100.0f
					: (this.screenScale * -100.0f)) + 40.0f, context
					.getResources().getString(R.string.strtu15), 1, 23);
			this.textRenderer.drawText(-80.0f, (this.isPortrait ? -100.0f
					: (this.screenScale * -100.0f)) + 80.0f, context
					.getResources().getString(R.string.strtu16), 1, 23);
		} else if (this.dealCount == 4) {
			// Step 4 content
			GlContext.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			this.batch.bind(GameAssets.atlas);
			for (int cardIdx = 8; cardIdx < 12; cardIdx++) {
				this.batch.draw(
						this.gameModel.table.values[cardIdx].x,
						this.gameModel.table.values[cardIdx].y - 10.0f,
						0.5f, 0.5f, GameAssets.cardBacks[4]);
			}
			this.batch.end();
			GlContext.gl().glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
			this.textRenderer
					.drawText(
							(this.gameModel.table.values[9].x + this.gameModel.table.values[10].x)
									* 0.5f,
							this.gameModel.table.values[10].y, "C", 0, 35);
			GlContext.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			this.textRenderer.drawText(0.0f, this.isPortrait ? 50.0f
					: (this.screenScale * 50.0f),
					context.getResources().getString(R.string.strtu17), 0, 23);
			this.textRenderer.drawText(0.0f, (this.isPortrait ? 50.0f
					: (this.screenScale * 50.0f)) + 40.0f, context.getResources()
					.getString(R.string.strtu18), 0, 23);
		} else if (this.dealCount == 5) {
			// Step 5 content
			this.batch.bind(GameAssets.atlas);
			// In landscape the marker is shifted by -30 * screenScale from menuBar slot 5.
			this.batch.draw(-90.0f, (this.gameModel.menuBar.values[5].y - 10.0f)
					+ (this.isPortrait ? 0.0f : -30.0f * this.screenScale),
					0.8f, 0.8f, GameAssets.cardBacks[4]);
			// Keeps only the fraction of elapsedTime: at 3.7 the fraction 0.7 shows the glyph, at
			// 3.2 it is hidden, so it blinks once per second.
			float f2 = this.elapsedTime;
			// Blink during the second half of every second
			if (f2 - ((int) f2) > 0.5f) {
				this.batch.draw(this.gameModel.menuBar.values[2].x,
						this.gameModel.menuBar.values[2].y, 0.65f,
						0.65f, GameAssets.digitGlyphs[0]);
			}
			// The title sprite is queued before the batch ends and the text drawn after, so the
			// text lies on top.
			this.batch.draw(0.0f, 170.0f, 1.5f, 1.f,
					GameAssets.titleIcon);
			this.batch.end();
			this.textRenderer.drawText(0.0f, 170.0f, context.getResources()
					.getString(R.string.strtu19), 0, 23);
		}
		// Display help page number
		this.textBuffer.setLength(0);
		// Clears and refills the shared buffer; dealCount 2 prints "3 / 6".
		this.textBuffer.append(this.dealCount + 1);
		this.textBuffer.append(" / 6");
		this.textRenderer.drawText(0.0f, this.isPortrait ? 250.0f
				: (this.screenScale * 250.0f), this.textBuffer.toString(), 0,
				23);
		// Draw navigation arrows
		if (this.dealCount < 5) {
			// No arrows are drawn on step 5; the back arrow shows from step 1 on and is mirrored
			// by a negative x scale.
			this.batch.bind(GameAssets.atlas);
			if (this.dealCount > 0) {
				this.batch.draw(this.isPortrait ? -200.0f
						* this.screenScale : -300.0f, this.isPortrait ? 250.0f
						: (100.0f * this.screenScale), -0.8f, 0.8f,
						GameAssets.arrowIcon);
			}
			this.batch.draw(this.isPortrait ? 200.0f * this.screenScale
					: 300.0f, this.isPortrait ? 250.0f
					: (100.0f * this.screenScale), 0.8f, 0.8f,
					GameAssets.arrowIcon);
			this.batch.end();
		}
	}

	public void toggleButtons() {
		// The flag flips first, so the branch below acts on the new value.
		this.blinkOn = !this.blinkOn;
		// The shown and pressed states are added only when matchMode is set. Turning blinkOn off
		// always removes them and adds hiddenState back.
		if (this.blinkOn) {
			// With matchMode false the flag still flips but the bar's slots stay as they were.
			if (this.gameModel.matchMode) {
				this.buttonBar.slots.remove(this.buttonBar.hiddenState);
				this.buttonBar.slots.add(this.buttonBar.shownState);
				this.buttonBar.slots.add(this.buttonBar.pressedState);
			}
		} else {
			this.buttonBar.slots.remove(this.buttonBar.shownState);
			this.buttonBar.slots.remove(this.buttonBar.pressedState);
			this.buttonBar.slots.add(this.buttonBar.hiddenState);
		}
	}

	public void drawUpdateDialog() {
		// Landscape dialogs are offset by -30 * screenScale, e.g. -45 at screenScale 1.5; portrait
		// keeps 0.
		float offsetY = 0.0f;
		if (!this.isPortrait) {
			offsetY = (float) (-30) * this.screenScale;
		}
		this.batch.bind(GameAssets.atlas);
		GlContext.gl().glColor4f(0.7f, 0.7f, 0.7f, 0.7f);
		// The same dimmed frame as tutorial steps 0 and 1, drawn before the dialog panel.
		this.batch.draw(0.0f, 0.0f,
				this.isPortrait ? ((float) 64) * this.screenScale : (float) 80,
				this.isPortrait ? (float) 80 : ((float) 64) * this.screenScale,
				GameAssets.panelFrame);
		this.batch.end();
		GlContext.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		drawPanel(offsetY);
		// Only the selected slot gets a button, drawn as digit glyph 0 with card back 4 over it.
		CardSlot slot = this.buttonBar.slots.cards[this.buttonBar.selectedSlot];
		this.batch.draw(slot.posX, slot.posY, 0.75f * this.cardScale,
				0.75f * this.cardScale, GameAssets.digitGlyphs[0]);
		this.batch.draw(slot.posX, slot.posY, 0.75f * this.cardScale,
				0.75f * this.cardScale, GameAssets.cardBacks[4]);
		this.batch.end();
		// The two lines are 50 * cardScale apart and share the panel's orientation offset; at
		// cardScale 1 in portrait they sit at -75.5 and -25.5.
		this.textRenderer.drawText(0.0f, (-75.5f * this.cardScale) + offsetY,
				context.getResources().getString(R.string.strUpdate1), 0, 22);
		this.textRenderer.drawText(0.0f, (-25.5f * this.cardScale) + offsetY,
				context.getResources().getString(R.string.strUpdate2), 0, 22);
	}

	public void drawEndGameDialog() {
		float offsetY = 0.0f;
		if (!this.isPortrait) {
			offsetY = (float) (-30) * this.screenScale;
		}
		// Unlike the update dialog, no dimmed frame is drawn behind the panel.
		drawPanel(offsetY);
		this.batch.bind(GameAssets.atlas);
		// Confirm and cancel buttons are built alike: glyph 0 with card back 4, and glyph 1 with
		// card back 3.
		CardSlot slot = this.buttonBar.slots.cards[this.buttonBar.confirmSlot];
		this.batch.draw(slot.posX, slot.posY, 0.75f * this.cardScale,
				0.75f * this.cardScale, GameAssets.digitGlyphs[0]);
		this.batch.draw(slot.posX, slot.posY, 0.75f * this.cardScale,
				0.75f * this.cardScale, GameAssets.cardBacks[4]);
		CardSlot slot2 = this.buttonBar.slots.cards[this.buttonBar.cancelSlot];
		this.batch.draw(slot2.posX, slot2.posY, 0.75f * this.cardScale,
				0.75f * this.cardScale, GameAssets.digitGlyphs[1]);
		this.batch.draw(slot2.posX, slot2.posY, 0.75f * this.cardScale,
				0.75f * this.cardScale, GameAssets.cardBacks[3]);
		this.batch.end();
		// A single question line at -55.5 * cardScale plus the orientation offset.
		this.textRenderer.drawText(0.0f, (-55.5f * this.cardScale) + offsetY,
				context.getResources().getString(R.string.strWanttoEndGame1), 0,
				25);
	}
}
