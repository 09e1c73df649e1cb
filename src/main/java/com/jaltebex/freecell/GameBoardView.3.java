package com.jaltebex.freecell;

import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.View;

import app.audio.Assets;
import app.audio.MenuItem;
import app.audio.MenuItems;
import app.audio.PlayerStats;

import graphics.SpriteBatch;
import graphics.TextRenderer;
import graphics.Viewport;

import engine.BaseGameView;

import ui.AnimationController;
import ui.ButtonGroup;
import ui.ButtonItem;
import ui.GameModel;
import ui.InfSlidingMenuItem;
import ui.Layout;
import ui.MoveHistory;

public class GameBoardView extends BaseGameView implements 
		View.OnTouchListener, GestureDetector.OnGestureListener 
{
	
	public static float cardScale, textScale, dragOffsetY, dragOffsetX, 
			cardScale2, screenScale;
	
	public boolean pendingRelease;
	public String lastText;
	private String pendingMessage;
	public String[] messageLines;
	public int[] cardCounts;
	public int flipCount;
	public float flipAmount;
	public float cardSpacing;
	public int state;
	public boolean cellBlocked;
	public boolean animating;
	public boolean dragging2;
	
	GestureDetector gestureDetector;
	
	public String statusText;
	public float scrollOffset;
	private float menuOffset;
	private int completedStacks;
	public int tutorialStep;
	public float cardWidth;
	public float offsetY;
	
	public boolean isPaused = false, dragging3 = false, touchLocked = false;
	
	private float downY = 0, motionY = 0, dragDistance = 0;
	private boolean dragStarted = false;
	
	public boolean isLandscape = false;
	public int moveCount = 0;
	private boolean helpVisible = false;
	private int menuPage = 0;
	
	public boolean autoPlay = false;
	public boolean undoRequested = false;
	public boolean cantMove = false;
	public boolean quitRequested = false;
	public boolean hasHint = false;
	public boolean animating2 = false;
	public boolean gameWon = false;
	public boolean columnMode = false;
	
	GameActivity activity;
	Viewport drawer;
	SpriteBatch spriteBatch;
	GameState gameState;
	
	public GameModel flingPhysics;
	
	ButtonGroup dragSource;
	AnimationController animator;
	
	public final MenuItems palette;
	
	public Layout cardRenderer;
	public MoveHistory cardScroll;
	
	private float[] slideOffsets;
	private boolean[] cardFlags;
	private MenuItem dragPoint;
	
	public InfSlidingMenuItem effects;
	private final MenuItem[] columns;
	
	StringBuffer textBuffer;
	TextRenderer textRenderer;
	

	/**
	 * Draws the scrolling settings list in four passes: dim separators, bright separators, row
	 * icons, then row texts. Each row is 70 units tall and is shifted by the model's scroll, so
	 * items scrolled off screen are skipped.
	 */
	public void drawBoard3() {
		GameModel model = flingPhysics;
		float placeOffset = -model.scrollY + model.baseY;
		
		drawBackground();
		
		spriteBatch.begin(Assets.spriteSheet);
		
		GlHolder.getGl().glColor4f(0.37f, 0.37f, 0.37f, 0.37f);
		
		//thin separators under the ordinary rows
		for(int i = 0; i < flingPhysics.itemCount; i++){
			
			// Separators sit halfway between rows: row 3 at zero scroll gives 3 * 70 + 35 = 245
			// plus baseY.
			float y = i * 70 + 35 + placeOffset;
			
			// Culling bounds: a fixed ±400 in landscape, ±320 * screenScale in portrait (about
			// ±711 when screenScale is 2.22).
			if(isLandscape){
				if(y < -400 || y > 400){
					continue;
				}				
				
			} else if(y < -320 * screenScale || y > 320 * screenScale){
				continue;
			}
			
			// These rows get the wider separator in the next pass, so they are skipped here to
			// avoid drawing two lines.
			if( i==1 || i==5 || i==8 || i==12 || i==15  || i==19) {
				continue;
			}			
			
			float drawWidth = isLandscape ? screenScale * 50 : 64f;
			
			spriteBatch.draw(0, y, drawWidth, 0.1f, Assets.shade);
		}
		
		spriteBatch.end();
		
		GlHolder.getGl().glColor4f(1,1,1,1);
		
		//wider separators under the rows 1, 5, 8, 12, 15 and 19
		for(int i = 0; i < flingPhysics.itemCount; i++){
			
			float y = i * 70 + 35 + placeOffset;
			
			if(isLandscape){
				if(y < -400 || y > 400){
					continue;
				}				
				
			} else if(y< -320 * screenScale || y > 320 * screenScale){
				continue;
			}
			
			if( i==1 || i==5 || i==8 || i==12 || i==15  || i==19) {				
				float drawWidth = isLandscape ? screenScale * 64 : 80f;
				spriteBatch.draw(0, y, drawWidth, 0.2f, Assets.shade);
			}
		}
		
		//icons of the rows
		for(int i = 0; i < flingPhysics.itemCount; i++){
			MenuItem card = flingPhysics.items[i];
			
			float xt = card.x, yt = card.y + placeOffset;
			boolean fl = card.selected;
			
			// Icons are culled on the item's own y rather than on the row index.
			if(isLandscape){
				if(yt < -400 || yt > 400){
					continue;
				}				
				
			} else if(yt < -320 * screenScale || yt > 320 * screenScale){
				continue;
			}			
			
			// These rows draw no rank or suit icon. Row 2 shows its arrow only under the same
			// condition that handleButton case 2 checks and that the "How to Play?" text uses.
			if(i == 0 || i==2 || i==6 || i==9 || i==13 || i ==16 ){
				if(i == 0){
					spriteBatch.drawRotated(xt, yt, 0.5f, 0.5f, 2, 90f, Assets.arrow);
				} else if(i == 2 && flipCount == 0 && !gameState.tutorialMode
						&& !cellBlocked) {
					spriteBatch.drawRotated(xt, yt, 0.5f, 0.5f, 2, 90f, Assets.arrow);					
				}				
				continue;
			}
			
			if(i == 10 || i== 11 || i== 12 || i== 17 || i== 18 || i==19){
				spriteBatch.drawRotated(xt, yt, 0.5f, 0.5f, 2, 90, Assets.arrow);
			} else {
				// Rows below 13 use a rank texture at 0.4 scale; later rows use a suit texture at
				// 0.5. The selected flag picks the second texture of each pair, and row 15 uses
				// suit textures 2 and 3 instead of 0 and 1.
				spriteBatch.drawAnchored(xt, yt, i<13?0.4f:0.5f, i<13?0.4f:0.5f, 2, 
						i<13 ?
								Assets.rankTextures[fl?1:0]
								: Assets.suitTextures[i==15?2+(fl?1:0):0+(fl?1:0)]);
			}			
		}
		
		spriteBatch.end();		
		
		//texts of the rows
		for(int i = 0; i < flingPhysics.itemCount; i++){
			// Texts sit on the row line itself, 35 units above its separator.
			float yt = i * 70 + placeOffset;
			if(isLandscape){
				if(yt < -400 || yt > 400){
					continue;
				}				
				
			} else if(yt< -320 * screenScale || yt > 320 * screenScale){
				continue;
			}
			
			if(i == 0){
				textRenderer.drawText(flingPhysics.items[i].x - 30f,
						flingPhysics.items[i].y + placeOffset, 
						context.getResources().getString(2131755429), 
						2, 17);
				
			} else
			if(i == 2){
				if(flipCount == 0 && !gameState.tutorialMode && !cellBlocked){
				
					textRenderer.drawText(flingPhysics.items[i].x - 30f,
							flingPhysics.items[i].y + placeOffset, 
							"How to Play?",
							2, 17);
				}
			} else if(i == 19){
				if(GameActivity.signedIn){
					GlHolder.getGl().glColor4f(0.1f, 1,0.1f, 1f);
					textRenderer.drawText(flingPhysics.items[i].x - 30f,
							flingPhysics.items[i].y + placeOffset, 
							context.getResources().getString(2131755390), 
							2, 17);
				} else {
					GlHolder.getGl().glColor4f(1, 0.2f, 0.2f, 1);
					textRenderer.drawText(flingPhysics.items[i].x - 30f,
							flingPhysics.items[i].y + placeOffset, 
							context.getResources().getString(2131755410), 
							2, 17);
				}
				GlHolder.getGl().glColor4f(1, 1,1, 1);
			}
			
			textRenderer.drawText(isLandscape ? screenScale * -230 : -300, yt, 
					flingPhysics.labels[i], 1, 20);
		}
		
		drawMessage();				
		// Drawn last so the help panel covers the list.
		if(helpVisible){
			drawHelpPanel();
		}
	}
	

	/**
	 * Handles a tap on the menu row with the given index.
	 */
	public void handleButton(int i){
		boolean hasChanged = false;
		switch(i){
		case 0:
			setMode(7);
			break;
		case 1:
			GameActivity.saveData.gameType = 0;
			hasChanged = true;
			break;
		case 2: 
			
			// Same condition that decides whether row 2 is drawn, so a tap on the hidden entry
			// does nothing.
			if(flipCount != 0 || gameState.tutorialMode || cellBlocked){
				break;
			}
			
			prepareTutorial();
			tutorialStep = 0;
			gameState.setTutorialStep(0);
			setMode(8);
			break;
		case 3:
			GameActivity.saveData.difficulty = 0;
			// moveCount is always difficulty + 1, the same rule refreshStats applies.
			moveCount = 1;
			hasChanged = true;
			break;
		case 4:
			GameActivity.saveData.difficulty = 1;
			moveCount = 2;
			hasChanged = true;
			break;
		case 5:
			GameActivity.saveData.difficulty = 2;
			moveCount = 3;
			hasChanged = true;
			break;
		case 7:
			GameActivity.saveData.alternateLayout = false;
			// The alternate layout takes effect at once by laying out again for the current
			// orientation.
			if(isLandscape){
				gameState.cardColumns.layoutLandscape();
				gameState.toolbar.layoutLandscape();			
			} else {
				gameState.cardColumns.layoutPortrait();
				gameState.toolbar.layoutPortrait();
			}
			hasChanged = true;
			break;
		case 8:
			GameActivity.saveData.alternateLayout = true;
			if(isLandscape){
				gameState.cardColumns.layoutLandscape();
				gameState.toolbar.layoutLandscape();			
			} else {
				gameState.cardColumns.layoutPortrait();
				gameState.toolbar.layoutPortrait();
			}
			hasChanged = true;
			break;
		case 10:
			menuPage = 0;
			toggleHelp();
			break;
		case 11:
			menuPage = 1;
			effects.show(0,
					1.2f,
					context.getResources().getString(2131755052));
			break;
		case 12: 
			menuPage = 2;
			toggleHelp();
			break;
		case 14:
			// Sound is toggled before the click check below, so turning sound on plays the click
			// and turning it off does not.
			GameActivity.saveData.soundEnabled = !GameActivity.saveData.soundEnabled;
			flingPhysics.items[14].selected = GameActivity.saveData.soundEnabled;
			hasChanged = true;
			break;
		case 15:
			GameActivity.saveData.autoMoveEnabled = !GameActivity.saveData.autoMoveEnabled;
			flingPhysics.items[15].selected = GameActivity.saveData.autoMoveEnabled;
			hasChanged = true;
			break;
		case 17:
			undoRequested = true;
			break;
		case 18: quitRequested = true;
			break;
		case 19:
			if(GameActivity.signedIn){
				animating2 = true;
			} else {
				hasHint = true;
			}
			break;
		default:
			hasChanged = true;
			break;
		}
		
		if(GameActivity.saveData.soundEnabled)
			Assets.music.play(0.35f);
		
		saveSettings();
		gameWon = hasChanged;
	}
	
	/**
	 * Frame built from a 30 x 30 panel, four one-unit edges at ±152 and four corners. The corners
	 * are mirrored by negative scales.
	 */
	public void drawMenuLabels(){
		
		float offset = isLandscape ? 0 : -screenScale * 30;
		spriteBatch.begin(Assets.spriteSheet);
		spriteBatch.draw(0, isLandscape ? 150 : 210 * screenScale, 1.5f, 1f, Assets.backdrop);
		spriteBatch.draw(0, offset, 30, 30, Assets.panel);
		
		float top = offset + -152;
		spriteBatch.draw(0, top, 30, 1, Assets.panel);		
		spriteBatch.draw(-152, offset, 1, 30, Assets.panel);
		float bottom = offset + 152;
		spriteBatch.draw(0, bottom, 30, 1, Assets.panel);		
		spriteBatch.draw(152, offset, 1, 30, Assets.panel);
		
		spriteBatch.draw(-152, top, 1, 1, Assets.corner);
		spriteBatch.draw(152, top, -1, 1, Assets.corner);
		spriteBatch.draw(-152, bottom, 1, -1, Assets.corner);
		spriteBatch.draw(152, bottom, -1, -1, Assets.corner);
		
		// Tutorial mode shows one divider and labels the two tutorial buttons instead of the three
		// toolbar rows.
		if(!gameState.tutorialMode){
			spriteBatch.draw(0, gameState.toolbar.items[5].y + 50 + offset, 280, 0.5f, Assets.divider);
			spriteBatch.draw(0, gameState.toolbar.items[6].y + 50 + offset, 280, 0.5f, Assets.divider);
		}
		else
			spriteBatch.draw(0, gameState.toolbar.items[6].y + 37.5f + offset, 280, 0.5f, Assets.divider);
		
		spriteBatch.end();
		
		if(!gameState.tutorialMode){
			textRenderer.drawText(gameState.toolbar.items[5].x, gameState.toolbar.items[5].y + offset,
					context.getResources().getString(2131755409), 
					0, 30);
			textRenderer.drawText(gameState.toolbar.items[6].x, gameState.toolbar.items[6].y + offset,
					context.getResources().getString(2131755429), 
					0, 30);
			textRenderer.drawText(gameState.toolbar.items[7].x, gameState.toolbar.items[7].y + offset,
					context.getResources().getString(2131755421), 
					0, 30);
		} else {
			ButtonItem pickedCard = dragSource.layer.buttons[dragSource.firstLabelIndex];
			textRenderer.drawText(pickedCard.centerX, 
					pickedCard.centerY,
					context.getResources().getString(2131755397), 
					0, 25);

			pickedCard = dragSource.layer.buttons[dragSource.secondLabelIndex];
			textRenderer.drawText(pickedCard.centerX, pickedCard.centerY,
					context.getResources().getString(2131755400), 
					0, 25);
		}		
	}
	

	/**
	 * Exactly one of menuGroup and helpGroup is visible after each call.
	 */
	public void toggleHelp(){
		helpVisible = !helpVisible;
		
		if(helpVisible){
			dragSource.layer.hide(dragSource.menuGroup);
			dragSource.layer.show(dragSource.helpGroup);			
		} else {
			dragSource.layer.show(dragSource.menuGroup);
			dragSource.layer.hide(dragSource.helpGroup);	
		}
	}
	
	/**
	 * Same frame as drawMenuLabels but 40 units wide, so the vertical edges sit at ±202, with
	 * everything scaled by textScale.
	 */
	public void drawStatsFrame(float offset){
		spriteBatch.begin(Assets.spriteSheet);
		spriteBatch.draw(0, isLandscape ? 140 : screenScale * 200 + offset, textScale * 1.7f, 1f, Assets.backdrop);
		spriteBatch.draw(0, offset, textScale * 40, textScale * 30, Assets.panel);
		
		spriteBatch.draw(0, textScale * -152 + offset, textScale * 40, 1, 
				Assets.panel);		
		spriteBatch.draw(textScale * -202, offset, 1, textScale * 30, 
				Assets.panel);
		spriteBatch.draw(0, textScale * 152 + offset, textScale * 40, 1, 
				Assets.panel);
		spriteBatch.draw(textScale * 202, offset, 1, textScale * 30, 
				Assets.panel);
		
		spriteBatch.draw(textScale * -202, textScale * -152 + offset, 1, 1, 
				Assets.corner);
		spriteBatch.draw(textScale * 202, textScale * -152 + offset, -1, 1, 
				Assets.corner);
		spriteBatch.draw(textScale * -202, textScale * 152 + offset, 1, -1, 
				Assets.corner);
		spriteBatch.draw(textScale * 202, textScale * 152 + offset, -1, -1, 
				Assets.corner);
		
		spriteBatch.end();
	}
	
	/**
	 * Recomputes the screen dependent scales and lays the board out again.
	 */
	public void updateScale(boolean portrait, float width, float height){
		float minScale = 1f;
		if(portrait){
			drawer.updateForLandscape();
			
			float screenWidth = GlHolder.getWidth();
			float screenHeight = GlHolder.getHeight();
			
			// Example at 1920 x 1080: 1080 / 1920 = 0.5625 < 1.4, so flipAmount = 225 and
			// screenScale = 800 * 1920 / 1080 / 640 ≈ 2.22.
			if(screenHeight / screenWidth < 1.4){
				flipAmount = 400 * screenHeight / screenWidth;
			} else {
				flipAmount = screenWidth * 800 / screenHeight;
			}

			screenScale = 800 * screenWidth / screenHeight / 640;

			float baseScale = flipAmount / 640f;
			cardScale2 = baseScale;
			// For any positive baseScale this condition holds. Example: baseScale = 225 / 640 ≈
			// 0.352, so cardScale2 = (225 - 5) / 816 ≈ 0.27.
			if(baseScale * 640f - 5 < baseScale * 816f)
				cardScale2 = (baseScale * 640f - 5) / 816f;
			
			// Ratio of the horizontal to the vertical pixel scale, divided by about 0.6. cardScale
			// never drops below 1, and textScale is clamped to [0.87, 1.1].
			float aspect = screenWidth / width / (screenHeight / height) / 0.59998f;
			cardScale = Math.abs(aspect) >= 1 ? Math.abs(aspect) : minScale;
			
			textScale = Math.abs(aspect);
			if(textScale >= 1.1f)
				textScale = 1.1f;
			else if(textScale <= 0.87f)
				textScale = 0.87f;
			
			if(dragPoint != null){
				dragPoint.y = !gameState.tutorialMode ?
					-100 : -90;				
			}
			
			dragSource.layoutLandscape();
			gameState.layoutLandscape();
			cardRenderer.layoutLandscape();
			flingPhysics.layoutLandscape();
			cardScroll.layoutLandscape();
		} else {
			drawer.updateForPortrait();
			
			float screenWidth = GlHolder.getWidth();
			float screenHeight = GlHolder.getHeight();
			
			double ratio = screenWidth / screenHeight;
			
			if(ratio < 1.4){
				flipAmount = 400 * screenWidth / screenHeight;
			} else {
				flipAmount = screenHeight * 800 / screenWidth;
			}
			
			screenScale = 800 * screenHeight / screenWidth / 640;
			
			float baseScale = flipAmount / 653f;
			cardScale2 = baseScale;
			
			// For positive baseScale both conditions hold. Example at 1080 x 1920: baseScale = 225
			// / 653 ≈ 0.345, so cardScale2 = (220.5 - 35) / 700 ≈ 0.265.
			if(ratio < 1.4){
				if(baseScale * 640f < baseScale * 700f)
					cardScale2 = (baseScale * 640f - 35) / 700f;
			}				
			else {
				if(baseScale * 640f - 35 < baseScale * 653f)
					cardScale2 = (baseScale * 640f - 35) / 653f;
			}
			
			float aspect = screenHeight / height / (screenWidth / width) / 0.59998f;
			cardScale = Math.abs(aspect) >= 1 ? Math.abs(aspect) : minScale;
			
			textScale = Math.abs(aspect);
			
			if(textScale >= 1.1f)
				textScale = 1.1f;
			else if(textScale <= .87f)
				textScale = 0.87f;
			
			if(dragPoint != null){
				dragPoint.y = !gameState.tutorialMode ?
						-15f : -5;
					
				// Only the portrait offset is scaled: -15 becomes about -33 when screenScale is
				// 2.22.
				dragPoint.y = screenScale * dragPoint.y;
			}
			
			dragSource.layoutPortrait();
			gameState.layoutPortrait();
			cardRenderer.layoutPortrait();
			flingPhysics.layoutPortrait();
			cardScroll.layoutPortrait();
		}
		isLandscape = portrait;	
		
		// Must follow gameState's layout call, since it reads the first column's new y.
		dragOffsetX = Math.abs(-74.75f * cardScale2 + cardScale2 * 80 - gameState.cardColumns.items[0].y);
		dragOffsetY = Math.abs(-299f * cardScale2 + cardScale2 * 80 - gameState.cardColumns.items[0].y);
	}
	
	public void drawBoard4(){
		float placeOffset;
		if(isLandscape){
			placeOffset = 0;
		} else {
			// Same portrait shift as drawMenuLabels so the frame and its contents line up.
			placeOffset = -30 * screenScale;
		}
		
		drawStatsFrame(placeOffset);
		
		spriteBatch.begin(Assets.spriteSheet);
		ButtonItem button = dragSource.layer.buttons[dragSource.firstOptionIndex];			
		spriteBatch.draw(button.centerX, 
				button.centerY,
				0.75f * textScale, 0.75f * textScale, 
				Assets.highlights[0]);	
		// The marker is drawn after the highlight so it stays on top at the same spot.
		spriteBatch.draw(button.centerX, 
				button.centerY,
				0.75f * textScale, 0.75f * textScale, 
				Assets.markers[4]);
		button = dragSource.layer.buttons[dragSource.secondOptionIndex];		
		spriteBatch.draw(button.centerX, 
				button.centerY,
				0.75f * textScale, 0.75f * textScale, 
				Assets.highlights[1]);	
		spriteBatch.draw(button.centerX, 
				button.centerY,
				0.75f * textScale, 0.75f * textScale, 
				Assets.markers[3]);
		
		spriteBatch.end();			
		
		textRenderer.drawText(0, -65.5f * textScale + placeOffset,
				context.getResources().getString(2131755474), 
				0, 25);		
	}

	/**
	 * Reloads the player statistics and refreshes the score board.
	 */
	public void refreshStats(){
		Resources res = context.getResources();
		
		// Entries 0 and 1 are created if null before loading, so stats[1] below is never null.
		for(int i = 0; i < 2; i++){
			if(GameActivity.saveData.stats[i] == null)
				GameActivity.saveData.stats[i] = new PlayerStats();
			
			GameActivity.saveData.stats[i].load(res);
		}
		
		// Before gameState exists only the board update is skipped; moveCount, the reward and
		// saving still run.
		if(gameState != null){
			gameState.scoreBoard.score = GameActivity.saveData.getScore();
			gameState.scoreBoard.scoreText = String.valueOf(GameActivity.saveData.getScore());
			// Integer division, so a score of 47 gives level 4 before scoreToLevel.
			int level = GameActivity.saveData.getScore()/10;
			gameState.scoreBoard.level = scoreToLevel(level);
			gameState.scoreBoard.summary = 
					res.getString(2131755249) + " " + 
						GameActivity.saveData.stats[1].values[1] + " " + res.getString(2131755125) 
						+ " " + GameActivity.saveData.stats[1].values[2] + "  (" + GameActivity.saveData.stats[1].values[0] + ")";
		}
		
		moveCount = GameActivity.saveData.difficulty + 1;
		
		menuOffset = computeReward();
		
		saveSettings();
	}
}
