/*
 * Turns touches into card and slot hits and draws the menu bar of the Freecell board. pickSlot
 * maps a point to a card in one of the eight tableau columns and hands taps on movable cards, free
 * cells and foundations to the game model. updateHover only records which slots lie under or near
 * a point, in four game model fields. drawBoard draws the bars, buttons, labels and auto-complete
 * and hint icons, chosen by gameMode and model state. All three share the static scale factors and
 * the slot positions in gameModel.table.slots: indexes 0–7 are columns, 8–11 free cells and 12–15
 * foundations.
 */
package com.jaltebex.freecell;

import android.view.GestureDetector;
import android.view.View;

import base.BaseRenderer;
import render.FontBatch;
import render.SpriteBatch;
import render.TextRenderer;
import app.table.GameAssets;
import app.table.ParticleEmitter;
import app.display.OptionsMenu;
import app.display.StatisticsPanel;

/**
 * Main game surface for the Freecell card layout.
 */
public class BoardView extends BaseRenderer implements View.OnTouchListener, GestureDetector.OnGestureListener {

	// --- Global Scaling & Layout Dimensions ---
	public static float cardScale;
	public static float leftSlotDistance;
	public static float rightSlotDistance;
	public static float cardScale2;
	public static float screenScale;

	public float elapsedTime;
	public boolean autoPlayOn;
	public int gameMode;
	public float cardAlpha;
	public boolean isDragging;
	public boolean needsPaint;
	public boolean needsRedraw;
	public boolean isPressed;
	public boolean isEnabled;
	GestureDetector gestureDetector;
	public int idleFrames;
	public float touchX;
	public float touchY;
	public float scrollY;
	public boolean autoMoving = false;
	public boolean hintActive = false;
	public boolean playable = true;
	public boolean autoCompleteArmed = false;
	/** Vertical offset of the game button while no move has been made. */
	private float fadeAlpha = 0.0F;
	private float dragStartX = 0.0F;
	private float dragStartY = 0.0F;
	public boolean isPortrait = false;
	public int hintIndex = 0;
	private int frameCounter = 0;
	public boolean hint1Requested = false;
	public boolean hint2Requested = false;
	private boolean isLoaded = false;
	public boolean connectRequested = false;

	GameActivity activity;
	FontBatch backdrop;
	// --- Rendering helpers ---
	SpriteBatch batch;
	FreecellGame gameModel;
	public OptionsMenu board;
	public StatisticsPanel statisticsPanel;
	private float[] cardAlphas2;
	StringBuffer textBuffer;
	TextRenderer textRenderer;

	/**
	 * Finds the tableau card under the touch coordinates and hands taps on
	 * free cells and foundations to the game model.
	 *
	 * @param x horizontal screen position
	 * @param y vertical screen position
	 * @return index of the touched card in its column, or -1 if none
	 */
	public int pickSlot(float x, float y) {
		// Half-size of a card hit box: the 125×87 card scaled by cardScale2 and enlarged by 5% in
		// height and 16% in width. With cardScale2 = 1, halfH ≈ 65.6 and halfW ≈ 50.5.
		float halfH = cardScale2*125*1.05f/2f;
		float halfW = cardScale2*87*1.16f/2f;
		int i = -1;

		for (int n = 0; n < 16; n++) {
			if (n < 8) {
				ParticleEmitter slot = gameModel.table.slots[n];
				float centerX = slot.x;
				float centerY = slot.y;
				// A column hit box has no card-sized lower limit. Its limit is 400 in portrait,
				// otherwise 320*screenScale, less 74.549995 while the menu bar is hidden.
				if (x >= centerX - halfW && x <= centerX + halfW && y>=centerY-halfH && y <= (this.isPortrait ? 400 : (320 * screenScale - (gameModel.menuBar.shown ? 0 : 74.549995F)))) {
					if (n < 8) {
                        int l = gameModel.table.columnSize(n);
                        int l2 = gameModel.table.countNotInPile(n);
						// k is the column size l minus the countNotInPile value l2. Indexes found
						// below are offset by l2.
						int k = l-l2;
						if (l > 0) {
							// f3 uses an 11.5 step per l2 card and f4 a 46 step per column card,
							// both less a slot distance. Example with cardScale2 = 1, both
							// distances 0, l = 8 and l2 = 0: f3 = -57.5, f4 = 92, topPosition =
							// -57.5 + 149.5/2 = 17.25.
							float f3 = (cardScale2*(((l2+1)-6.5F)*11.5F) + cardScale2*5.75F) - rightSlotDistance;
							float f4 = (cardScale2*((l-6.5F)*46.0F)+cardScale2*23.0F) - leftSlotDistance;
							float topPosition = f3 + Math.abs(f3 - (f4 - cardScale2*(l2*34.5F)))/2F;

							// Touches whose y is not above f3 select no card in this column.
							if (!(y<=f3)) {
								if (y<=cardScale2*((l-6.5F)*46.0F)+cardScale2*23.0F-leftSlotDistance-cardScale2*(l2*34.5F)) {
									// Card index is the distance from topPosition in 46-unit steps
									// plus half of k. In the example above, y = 30 gives 12.75/46
									// + 4 ≈ 4.28, so c = 4 and i = 4.
									int c = (int)(((y-topPosition)/46.0F/cardScale2) + (float)k*0.5f);
									if (c < 0) {c = 0;}
									// The post-decrement compares c with the old k - 1 and then
									// clamps c to the lowered k, so c stays within 0..k-1.
									if (c > (k--)-1) {c = k;}
									i = c + l2;
								} else if (y<=cardScale2*((l-6.5F)*46.0F)+cardScale2*23.0F+80.0F*cardScale2-leftSlotDistance-cardScale2*(l2*34.5F)) {
									// A touch up to 80*cardScale2 past the lower card edge still
									// picks the last card of the column.
									i = k-1+l2;
								}
								if (i>-1) {
									// Only a movable card records the drag origin, is passed to
									// onCardTapped and ends the search. A non-movable one sets
									// invalidTouch, leaves i set and the loop continues.
									if (gameModel.table.tableau[n][i].movable) {
							        	gameModel.dragOriginX = x;
		            			    	gameModel.dragOriginY = y;
							        	gameModel.onCardTapped(n, i, 0);
										return i;
									} else {
										gameModel.invalidTouch = true;
									}
								}
							}
						}
					}
				}
			} else {
				ParticleEmitter slot = gameModel.table.slots[n];
				float centerX = slot.x;
				// Free cells and foundations use the whole card rectangle around their slot
				// centre.
				if (x >= centerX - halfW && x <= centerX + halfW) {
					float centerY = slot.y;
					if (y >= centerY - halfH && y <= centerY + halfH) {
						if (n>7 && n<12) {
							// A free cell tap is handed on only when moveLogIndex > -1 and the
							// cell's held value is > -1. It returns the current i, which is -1
							// unless an earlier column matched a non-movable card.
							if (gameModel.moveLogIndex>-1 && gameModel.table.freeCells[n-8].held>-1) {
								gameModel.dragOriginX = x;
		            		    gameModel.dragOriginY = y;
		            		    gameModel.handleCellTouch(n, 0.0F, 0);
		            		    return i;
							}
						} else if (n>=12 && n<16) {
					        // A foundation tap selects the pile and toggles its highlight without
					        // returning, so the scan goes on.
					        if (gameModel.moveLogIndex>-1) {
					        	gameModel.selectedPile = n;
					        	gameModel.toggleFoundationHighlight(n-12);
					        }
						}
					}
				}
			}
		}
		// i here is -1 or the index of the last non-movable tableau card matched.
		return i;
	}

	/**
	 * Renders the menu bars, the buttons with their labels and the
	 * auto-complete / hint icons.
	 */
	public void drawBoard() {
		batch.bind(GameAssets.menuBack);
		// Integer division gives a frame of 0, 1 or 2: now() = 1200 gives 1200/500 = 2, and any
		// larger value stays at 2.
		int animFrame = Math.min(GameActivity.clock.now()/500, 2);
		float buttonVerticalOffset = BoardView.cardScale * 9.5F;

		if (isPortrait) {
			batch.draw(gameModel.headerBar.anchorX, gameModel.headerBar.barY, gameModel.headerBar.width, gameModel.headerBar.sizeFactor, GameAssets.menuFrame);
			batch.draw(gameModel.headerBar.anchorX, gameModel.headerBar.barY + 21.5F, gameModel.headerBar.width*10, 2, GameAssets.dealNumbers[animFrame]);
		}
		batch.draw(gameModel.menuBar.anchorX, -gameModel.menuBar.barY, gameModel.menuBar.width, -gameModel.menuBar.sizeFactor, GameAssets.menuFrame);
		batch.draw(gameModel.menuBar.iconX, -gameModel.menuBar.barY, screenScale*100, gameModel.menuBar.sizeFactor, GameAssets.highlightTex);
		batch.draw(gameModel.menuBar.slots[0].x, gameModel.menuBar.slots[0].y-buttonVerticalOffset, 0.7F, 0.7F, GameAssets.iconTextures[0]);
		if (hintActive) {
			if (this.elapsedTime<5f) {
				// For the first 5 units of elapsedTime the hint icon blinks, drawn only in the
				// upper half of each unit. After that it stays on.
				if (this.elapsedTime-((int)this.elapsedTime)>0.5f) {
					batch.draw(gameModel.menuBar.slots[1].x+20, gameModel.menuBar.slots[1].y-24.5f, 0.6F, 0.6F, GameAssets.moveIcon);
				}
			} else {batch.draw(gameModel.menuBar.slots[1].x+20, gameModel.menuBar.slots[1].y-24.5f, 0.6F, 0.6F, GameAssets.moveIcon);}
		}
		if (gameMode==7 && !isDragging)
		{batch.draw(gameModel.menuBar.slots[3].x, gameModel.menuBar.slots[3].y-buttonVerticalOffset, 0.7F, 0.7F, GameAssets.iconTextures[10]);}
		if (gameMode!=5&&gameMode!=6&&gameMode!=7)
		{batch.draw(gameModel.menuBar.slots[4].x, gameModel.menuBar.slots[4].y-buttonVerticalOffset, 0.7F, 0.7F, GameAssets.iconTextures[2]);}
		if (!gameModel.matchMode && (gameMode == 1 || gameMode == 8)) {
	        if (gameModel.moveLogIndex > -1) {
	        	// Flushing before the colour change keeps sprites already queued from taking on
	        	// the menu bar alpha tint.
	        	batch.flush();
		        GlContext.current().glColor4f(this.gameModel.menuBar.alpha,this.gameModel.menuBar.alpha,this.gameModel.menuBar.alpha,this.gameModel.menuBar.alpha);
	        	batch.draw(gameModel.menuBar.anchorX, -gameModel.menuBar.barY-54F, 0.7F, 0.7F, GameAssets.selectTex);
		        batch.flush();
		        // Restoring white after the second flush stops the tint from reaching later draws.
		        GlContext.current().glColor4f(1.0F,1.0F,1.0F,1.0F);
	        }
		}
    	if (gameMode == 1 || gameMode == 2) {
    		if (gameModel.autoFinishing) {
				batch.draw(gameModel.menuBar.slots[9].x, gameModel.menuBar.slots[9].y + 25*cardScale, 1.6F*cardScale, 0.95F*cardScale, GameAssets.autoIcon);
				batch.draw(gameModel.menuBar.slots[9].x, gameModel.menuBar.slots[9].y, 1.2F*cardScale, 1.2F*cardScale, GameAssets.autoIconGlow);}}
		if (gameMode == 5) {batch.draw(gameModel.menuBar.slots[4].x, gameModel.menuBar.slots[4].y-buttonVerticalOffset, 0.75F, 0.75F, GameAssets.iconTextures[9]);}
		batch.flush();
		// Queued menu sprites are flushed before the foundation texture is bound for the game
		// button.
		batch.bind(GameAssets.foundationTex);
		//game button draw
		if (gameModel.moveLogIndex<0) {batch.draw(gameModel.menuBar.slots[2].x, gameModel.menuBar.slots[2].y-buttonVerticalOffset+fadeAlpha, 0.3712F, 0.33599997F, GameAssets.cardBack[0]);}
		else {batch.draw(gameModel.menuBar.slots[2].x, gameModel.menuBar.slots[2].y-buttonVerticalOffset, 0.3712F, 0.33599997F, GameAssets.cardBack[0]);}

		batch.flush();

		// Labels sit 23 units from their button's slot position and are read from string resources
		// on every draw.
		textRenderer.drawText(gameModel.menuBar.slots[0].x, gameModel.menuBar.slots[0].y+23f, context.getResources().getString(R.string.strOption), 0, 14);
		textRenderer.drawText(gameModel.menuBar.slots[2].x, gameModel.menuBar.slots[2].y+23f, context.getResources().getString(R.string.strGame), 0, 14);
		if (gameMode==7 && !isDragging)
		{textRenderer.drawText(gameModel.menuBar.slots[3].x, gameModel.menuBar.slots[3].y+23f, context.getResources().getString(R.string.strReset), 0, 14);}

		if (gameMode!=5&&gameMode!=6&&gameMode!=7)
		{textRenderer.drawText(gameModel.menuBar.slots[4].x, gameModel.menuBar.slots[4].y+23f, context.getResources().getString(R.string.strUndo), 0, 15);}
		else if (gameMode==5) {textRenderer.drawText(gameModel.menuBar.slots[4].x, gameModel.menuBar.slots[4].y+23f, context.getResources().getString(R.string.strAchievement), 0, 15);}
		if (gameMode == 1 || gameMode == 2)
		{if (gameModel.autoFinishing) {textRenderer.drawText(gameModel.menuBar.slots[9].x, gameModel.menuBar.slots[9].y, context.getResources().getString(R.string.strAutocomplete), 0, (int)(30*cardScale));}}

	}

	/**
	 * Records in the game model which slots lie under and near the given point.
	 *
	 * @param x horizontal screen position
	 * @param y vertical screen position
	 * @return -1 always
	 */
	public int updateHover(float x, float y) {
		// Same hit box as in pickSlot, so hover and tap agree on card size.
		float hitH = BoardView.cardScale2*125F*1.05f/2f;
		float hitW = BoardView.cardScale2*87F*1.16f/2f;
		int i = -1;
		int j = -1;
		int k = -1;
		int l = -1;
		for (int n = 0; n < 16; n++) {
			ParticleEmitter slot = gameModel.table.slots[n];
			float centerX = slot.x;
			float centerY = slot.y;
			if (n<8) {
				// Column hits have no lower bound, so a point anywhere below a column's top edge
				// within its width counts.
				if ((x>=centerX-hitW && x<=centerX+hitW && y>=centerY-hitH)) {
					k = n;
				}
				// The near column uses twice the width and skips the column just matched directly.
				if ((x>=centerX-2*hitW && x<=centerX+2*hitW && y>=centerY-hitH) && k != n) {
					l = n;
				}
			} else {
				// In portrait a free cell or foundation hit box is twice as tall. In landscape it
				// is twice as wide.
				if (this.isPortrait) {
					if (x>=centerX-hitW && x<=centerX+hitW && y>=centerY-2*hitH && y<=centerY+2*hitH) {
						i = n;
					}
				} else {
					if (x>=centerX-2*hitW && x<=centerX+2*hitW && y>=centerY-hitH && y<=centerY+hitH) {
						i = n;
					}}
				if ((x>=centerX-2*hitW && x<=centerX+2*hitW && y>=centerY-2*hitH && y<=centerY+2*hitH) && i != n) {
					j = n;
				}
			}
		}
		// Slots are scanned in rising order and later matches overwrite earlier ones, so the
		// highest matching index is stored. -1 means no match.
		gameModel.hoverSlot = i;
		gameModel.nearSlot = j;
		gameModel.hoverColumn = k;
		gameModel.nearColumn = l;
		// The result is only in the four game model fields.
		return -1;
	}

}
