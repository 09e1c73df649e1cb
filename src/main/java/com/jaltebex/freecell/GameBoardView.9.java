package com.jaltebex.freecell;

import android.view.GestureDetector;
import android.view.View;

import app.audio.Assets;
import app.audio.AudioTrack;
import app.audio.IntTable;
import app.audio.MenuItem;
import app.audio.TableauLayout;

import render.SpriteBatch;
import render.TextRenderer;

import view.BaseGameView;

import engine.AnimationController;
import engine.ButtonGroup;
import engine.GameModel;
import engine.Layout;

import javax.microedition.khronos.opengles.GL10;

public class GameBoardView extends BaseGameView implements View.OnTouchListener, GestureDetector.OnGestureListener {
	GameActivity activity;
	TextRenderer textRenderer;
	public final IntTable dealOrder;
	private boolean[] cardFlags;
	private MenuItem dragPoint;
	public int dropIndex, pendingIndex;
	public boolean dragging3 = false;
	private float cardLift = 0, downY = 0, dragDistance = 0;
	private boolean dragStarted = false;
	public float slideOffset, offsetY, altHitIndex;
	public boolean isLandscape = false;
	public boolean locked = false;
	public boolean animate = true;
	public float elapsedTime;
	ButtonGroup dragSource;
	private boolean flipping = false;
	public boolean showHighlight = false;
	public boolean autoPlay = false;
	GameState gameState;
	public float hintAlpha = 0;
	public boolean animating2 = false;
	public boolean dirty, cellBlocked, animateCards = false;
	public GameModel flingPhysics;
	public Layout cardRenderer;
	AnimationController animator;
	public static float textScale, dragOffsetY, dragOffsetX, cardScale2, screenScale;
	SpriteBatch spriteBatch;
	GestureDetector gestureDetector;
	public int mode;
	public boolean animating;
	StringBuffer logBuffer;

	/**
	 * Piles 0-7 are tableau columns, 8-11 map to cells[i - 8] and 12-15 to foundation i - 12.
	 * Returns the picked card's row in its pile, or -1 when nothing was picked up.
	 */
	public int findPileAt(float x, float y) {
		// Hit half-extents: the card box is widened 16% and heightened 5%. With cardScale2 = 1, w
		// = 87 * 1.16 / 2 = 50.46 and h = 125 * 1.05 / 2 = 65.625.
		float w = 87.0f * cardScale2 * 1.16f / 2;
		float h = cardScale2 * 125.0f * 1.05f / 2;
		int p = -1;
		for (int i = 0; i < 16; i++) {
			if(i < 8){
				// piles 0-7 are hit anywhere below their origin
				GameState gs = gameState;
				TableauLayout tl = gs.tableau;
				MenuItem mi = tl.pileOrigins[i];
				if(x >= mi.x - w && x <= mi.x + w && y >= mi.y - h) {
					if(isLandscape){
						if(!(y <= 400)) continue;
					} else {
						float barSpace = 0;
						if (!gs.toolbar.collapsed) barSpace = 74.549995f;
						// In portrait the column hit area ends above the bottom bar, and 74.549995
						// more is excluded while the toolbar is expanded.
						if(!(y <= 320 * screenScale - barSpace)) continue;
					}
					int count = tl.cardCount(i);
					int n2 = gameState.tableau.stackedCount(i);
					// n2 is the stacked count; those rows sit 11.5 apart, while the remaining n
					// rows sit 46 apart, all scaled by cardScale2.
					int n = count - n2;
					if (count > 0) {
						float prevRow = (n2 + 1 - 6.5f) * 11.5f;
						float prevMax = prevRow * cardScale2 + cardScale2 * 5.75f - dragOffsetX;
						float newRow = (count - 6.5f) * 46;
						float newMax = newRow * cardScale2 + cardScale2 * 23.0f - dragOffsetY;
						float theOri = n2 * 34.5f;
						float refX = prevMax + Math.abs(prevMax - (newMax - cardScale2 * theOri)) / 2;
						if (!(y <= prevMax)) {
							if (y <= newMax - theOri * cardScale2) {
								int id = (int) ((y - refX) / 46 / cardScale2 + n * 0.5f);
								n -= 1;
								if (id < 0) id = 0;
								// The row is clamped to 0..n-1 before adding n2.
								if (id > n) id = n;
								p = id + n2;
							} else if (y <= newRow * cardScale2 + 23.0f * cardScale2
									+ 80.0f * cardScale2 - dragOffsetY - theOri * cardScale2) {
								// below the last card, inside the extra touch margin
								n -= 1;
								p = n + n2;
							}
							if (p > -1) {
								GameState state = gameState;
								// Only a movable card starts a drag. Otherwise the touch is
								// flagged invalid and the scan goes on.
								if(state.tableau.cards[i][p].movable){
									state.touchX = x;
									state.touchY = y;
									state.pickUp(i, p, 0);
									return p;
								}
								state.invalidTouch = true;
							}
						}
					}
				}
			} else {
				GameState gs = gameState;
				TableauLayout tl = gs.tableau;
				MenuItem mi = tl.pileOrigins[i];
				if(x >= mi.x - w && x <= mi.x + w && y >= mi.y - h && y <= mi.y + h){
					if(i > 7 && i < 12){
						// A cell can be picked only while moveIndex > -1 and it holds a card (card
						// > -1).
						if(gs.moveIndex > -1 && tl.cells[i - 8].card > -1) {
							gs.touchX = x;
							gs.touchY = y;
							gs.pickUp(i, 0.0f, 0);
							return p;
						}
					} else if (i >= 12 && i < 16 && gs.moveIndex > -1){
						gs.touchedPile = i;
						// A foundation tap does not return, so the remaining piles are still
						// scanned.
						gs.tapFoundation(i - 12);
					}
				}
			}
		}
		return p;
	}

	public void drawBoard4(){
		spriteBatch.begin(Assets.uiTexture);
		// One rank step per 500 points. The bar index is capped at 2, e.g. 700 -> 1 and 1200 -> 2.
		int rank = GameActivity.saveData.getPoints() / 500;
		float iconOffset = textScale * 9.5f;
		if(isLandscape){
			AudioTrack b = gameState.sideBar;
			spriteBatch.draw(b.x, b.y, b.width, b.height, Assets.panel);
			spriteBatch.draw(b.x, b.y + 21.5f, b.width * 10, 2, Assets.rankBars[rank > 2 ? 2 : rank]);
		}
		AudioTrack a = gameState.toolbar;
		// The toolbar is drawn with negated y and height.
		spriteBatch.draw(a.x, -a.y, a.width, -a.height, Assets.panel);
		spriteBatch.draw(a.titleX, -a.y, screenScale * 100, a.height, Assets.titleBar);

		MenuItem mi = gameState.toolbar.buttons[0];
		spriteBatch.draw(mi.x, mi.y - iconOffset, 0.7f, 0.7f, Assets.buttonIcons[0]);
		if(locked) {
			// blinks during the first five seconds
			if(elapsedTime < 5) {
				// The badge shows only in the second half of each second, so it blinks until 5
				// seconds have passed and stays on after that.
				if (elapsedTime - (int) elapsedTime > 0.5f) {
					mi = gameState.toolbar.buttons[1];
					spriteBatch.draw(mi.x + 20, mi.y - 24.5f, 0.6f, 0.6f, Assets.badge);
				}
			} else {
				mi = gameState.toolbar.buttons[1];
				spriteBatch.draw(mi.x + 20, mi.y - 24.5f, 0.6f, 0.6f, Assets.badge);
			}
		}
		if(mode == 7 && !cellBlocked) {
			mi = gameState.toolbar.buttons[3];
			spriteBatch.draw(mi.x, mi.y - iconOffset, 0.7f, 0.7f, Assets.buttonIcons[10]);
		}
		if(mode != 5 && mode != 6 && mode != 7) {
			mi = gameState.toolbar.buttons[4];
			spriteBatch.draw(mi.x, mi.y - iconOffset, 0.7f, 0.7f, Assets.buttonIcons[2]);
		}
		if(gameState.overlayHidden == false) {
			if ((mode == 1 || mode == 8) && gameState.moveIndex > -1) {
				spriteBatch.end();
				GL10 gl = GlHolder.getGl();
				gl.glColor4f(a.alpha, a.alpha, a.alpha, a.alpha);
				spriteBatch.draw(a.x, -a.y - 54.0f, 0.7f, 0.7f, Assets.glow);
				spriteBatch.end();
				// Reset to opaque white so the glow's alpha tint does not carry into later draws.
				GlHolder.getGl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			}
		}
		if(mode == 1 || mode == 2) {
			if (gameState.showInfo) {
				mi = gameState.toolbar.buttons[9];
				spriteBatch.draw(mi.x, 25 * textScale + mi.y, textScale * 1.6f, textScale * 0.95f, Assets.infoPanel);
				mi = gameState.toolbar.buttons[9];
				spriteBatch.draw(mi.x, mi.y, textScale * 1.2f, textScale * 1.2f, Assets.infoIcon);
			}
		}

		if(mode == 5) {
			mi = gameState.toolbar.buttons[4];
			spriteBatch.draw(mi.x, mi.y - iconOffset, 0.75f, 0.75f, Assets.buttonIcons[9]);
		}
		spriteBatch.end();

		spriteBatch.begin(Assets.iconTexture);
		GameState gs = gameState;
		// The undo icon is offset by cardLift only while moveIndex < 0.
		if(gs.moveIndex < 0){
			mi = gs.toolbar.buttons[2];
			spriteBatch.draw(mi.x, mi.y - iconOffset + cardLift, 0.3712f, 0.33599997f, Assets.undoIcons[0]);
		} else {
			mi = gs.toolbar.buttons[2];
			spriteBatch.draw(mi.x, mi.y - iconOffset, 0.3712f, 0.33599997f, Assets.undoIcons[0]);
		}
		spriteBatch.end();

		// Labels are drawn after both sprite batches have ended. Their mode conditions mirror the
		// icon conditions above.
		mi = gameState.toolbar.buttons[0];
		textRenderer.drawText(mi.x, mi.y + 23.f, context.getResources().getString(R.string.newgame), 0, 14);
		mi = gameState.toolbar.buttons[2];
		textRenderer.drawText(mi.x, mi.y + 23.f, context.getResources().getString(R.string.undo), 0, 14);
		if(mode == 7 && !cellBlocked) {
			mi = gameState.toolbar.buttons[3];
			textRenderer.drawText(mi.x, mi.y + 23.f, context.getResources().getString(R.string.hint), 0, 14);
		}

		if(mode != 5 && mode != 6 && mode != 7) {
			mi = gameState.toolbar.buttons[4];
			textRenderer.drawText(mi.x, mi.y + 23.f, context.getResources().getString(R.string.settings), 0, 15);
		} else if (mode == 5){
			mi = gameState.toolbar.buttons[4];
			textRenderer.drawText(mi.x, mi.y + 23.f, context.getResources().getString(R.string.share), 0, 15);
		}
		if(mode == 1 || mode == 2) {
			if (gameState.showInfo) {
				mi = gameState.toolbar.buttons[9];
				textRenderer.drawText(mi.x, mi.y, context.getResources().getString(R.string.gameinfo), 0, (int)(textScale * 30));
			}
		}
	}

	public int updateHoverIndices(float x, float y) {
		int topPile = -1, bottomPile = -1, topHoverIndex = -1, bottomHoverIndex = -1;
		float w = 87.0f * cardScale2 * 1.16f / 2;
		float h = cardScale2 * 125.0f * 1.05f / 2;
		for (int i = 0; i < 16; i++) {
			MenuItem mi = gameState.tableau.pileOrigins[i];
			float a = mi.x;
			float b = mi.y;
			if(i < 8){
				// The narrow box sets hoverColumn. A column reached only by the doubled width
				// becomes nearColumn. Later piles overwrite earlier ones.
				if (x >= a - w && x <= a + w && y >= b - h) {
					topPile = i;
				}
				if (x >= a - w * 2 && x <= a + w * 2 && y >= b - h) {
					if (topPile != i) bottomPile = i;
				}
			} else {
				// For cells and foundations, landscape doubles the height and portrait doubles the
				// width.
				if(isLandscape){
					if (x >= a - w && x <= a + w && y >= b - h * 2 && y <= b + h * 2) {
						topHoverIndex = i;
					}
				} else if(x >= a - w * 2 && x <= a + w * 2 && y >= b - h && y <= b + h){
					topHoverIndex = i;
				}
				if(x >= a - w * 2 && x <= a + w * 2 && y >= b - h * 2 && y <= b + h * 2){
					if (topHoverIndex != i) bottomHoverIndex = i;
				}
			}
		}
		GameState gs = gameState;
		gs.hoverSlot = topHoverIndex;
		gs.nearSlot = bottomHoverIndex;
		gs.hoverColumn = topPile;
		gs.nearColumn = bottomPile;
		// Results go into gameState only, and the return value is always -1.
		return -1;
	}
}
