package com.jaltebex.freecell;

import android.view.GestureDetector;
import android.view.View;

import app.audio.Assets;
import app.audio.MenuItem;
import app.audio.MenuItems;

import render.SpriteBatch;
import render.TextRenderer;

import view.BaseGameView;

import game.AnimationController;
import game.ButtonGroup;
import game.ButtonItem;
import game.Card2;
import game.GameModel;
import game.Layout;
import game.MoveHistory;
import game.Scaling;

public class GameBoardView extends BaseGameView implements View.OnTouchListener, GestureDetector.OnGestureListener
{
	public static float textScale;
	public static float screenScale;
	public boolean columnMode = false;
	private float cardLift = 0.0f;
	private float downY = 0.0f;
	public boolean isLandscape = false;
	public int moveCount = 0;
	public String lastText;
	private boolean flipping = false;
	private boolean animationFinished;
	private int completedStacks;
	private boolean hasSlots;
	private float stackHeight;
	private float altStackHeight;
	public boolean autoPlay = false;
	public boolean showHints = false;
	public boolean showInstructions = false;
	public boolean hasHint = false;
	public boolean gameWon = false;
	public AnimationController animator;
	public ButtonItem effects;
	public MoveHistory cardScroll;
	public Layout cardRenderer;
	
	private float progressValue;
	private float progressRatio;
	GameActivity activity;
	SpriteBatch spriteBatch;
	GameState gameState;
	TextRenderer textRenderer;
	private final MenuItem[] columns;
	private final MenuItem[] cellSprites;
	public final MenuItems palette;
	public int activeSlot;
	public String[] menuTexts;
	public String[] labels;
	public String[] captions;
	public int[] cardCounts;
	private boolean[] pileFlags;
	private boolean[] cardFlags;
	private float animTimer;
	public boolean isRising;
	GameModel flingPhysics;

	GestureDetector gestureDetector;
	public boolean dragging;
	public boolean animating;
	public boolean dragging2;
	public float slideOffset;
	ButtonGroup dragSource;
	private float cardSpread;
	private float cardDrop;
	private MenuItem dragPoint;
	public float dragStartX;
	private boolean isReady;
	public float frameDelta;
	private boolean isBouncing;
	public float elapsedTime;
	public int cycleCount;
	StringBuffer logBuffer;
	public float cardSpacing;
	public float scrollOffset;

	/**
	 * Rows are 70 units apart, offset by scroll and origin. Stripes sit 35 units, half a row,
	 * below each text row, so every label falls between two stripes.
	 */
	public void drawGrid() {
		drawBackground();
		
		MoveHistory cs = cardScroll;
		// scroll moves the rows the opposite way: raising scroll by 70 shifts every row up one
		// slot.
		float num = (-cs.scroll + cs.origin);
		spriteBatch.begin(Assets.atlas);
		GlHolder.gl().glColor4f(0.37f, 0.37f, 0.37f, 0.37f);
		
		for (int i = 0; i < 11; i++) {
			float tempx = i * 70 + 35 + num;
			
			// Rows outside the visible band are skipped: ±400 in landscape and ±320 × screenScale
			// in portrait.
			if (isLandscape) {
				if (tempx < -400f || tempx > 400f ) continue;
			} else {
				if (tempx < -320f * screenScale || tempx > screenScale * 320f ) continue;
			}
			
			spriteBatch.draw( 0, tempx, isLandscape ? screenScale * 58f : 64f, 0.15f, Assets.panel );
		}
		spriteBatch.end();
		
		GlHolder.gl().glColor4f(1f, 1f, 1f, 1f);
		
		for (int i = 0; i < 11; i++) {
			float tempx = i * 70 + num;
			
			if (isLandscape) {
				if (tempx < -400f || tempx > 400f ) continue;
			} else {
				if (tempx < -320f * screenScale || tempx > screenScale * 320f ) continue;
			}
			
			// Text rows are drawn only once the first record exists; stripes and arrows still draw
			// without it.
			if (GameActivity.saveData.records[0] == null) {
				continue;
			}
			if (isLandscape)
			{
				// With i below 11, i / 11 is always 0, so the record read is records[page] and i %
				// 11 is just i.
				textRenderer.drawText(-270f * screenScale, tempx, cardScroll.labels[i], 1, 20);
				textRenderer.drawText(270f * screenScale, tempx, GameActivity.saveData.records[i / 11 + cardScroll.page].values[i % 11], 2, 20);
			}
			else
			{
				textRenderer.drawText(-300f, tempx, cardScroll.labels[i], 1, 20);
				textRenderer.drawText(300, tempx, GameActivity.saveData.records[i / 11 + cardScroll.page].values[i % 11], 2, 20);
			}
		}
		
		drawBoard4();
		
		// Two pages exist, 0 and 1; each has its own header string.
		if ( cardScroll.page == 0 ) {
			textRenderer.drawText( isLandscape ? 0 : gameState.topBar.items[4].x, isLandscape ? gameState.header.y : gameState.topBar.items[4].y, context.getResources().getString( R.string.transfer1story ), 0, 22 );
		}
		
		if ( cardScroll.page == 1 ) {
			textRenderer.drawText( !isLandscape ? gameState.topBar.items[4].x : 0, isLandscape ? gameState.header.y : gameState.topBar.items[4].y, context.getResources().getString( R.string.transfer2story ), 0, 22 );
		}
		
		spriteBatch.begin(Assets.atlas);
		
		if (isLandscape)
		{
			// Arrows are hidden at the ends: no left arrow on page 0 and no right arrow on page 1.
			// A negative x scale mirrors the arrow so it points left.
			if (cardScroll.page != 0) {
				spriteBatch.draw(-250f * screenScale, gameState.header.y, -0.3f, 0.3f, Assets.arrow);
			}
			if (cardScroll.page != 1) {
				spriteBatch.draw(250f * screenScale, gameState.header.y, 0.3f, 0.3f, Assets.arrow);
			}
		}
		else
		{
			if (cardScroll.page != 0) {
				spriteBatch.draw(-360, animator.y, -0.45f, 0.45f, Assets.arrow);
			}
			if (cardScroll.page != 1) {
				spriteBatch.draw(360, animator.y, 0.45f, 0.45f, Assets.arrow);
			}
		}
		spriteBatch.end();
		
		if (showHints) {
			drawHeaderCards();
		}
	}
	
	/**
	 * Nothing happens when there is no snapshot. At most 1000 moves are copied, and fewer when
	 * history.size is smaller. The snapshot arrays must hold at least that many entries.
	 */
	public void saveSnapshot() {
		if (gameState.snapshot != null)
		{
			for (int i = 0; i < 1000; i++) {
				if (i >= GameActivity.saveData.history.size) {
					break;
				}
				gameState.snapshot.fromPiles[i] = GameActivity.saveData.history.fromPiles[i];
				gameState.snapshot.toPiles[i] = GameActivity.saveData.history.toPiles[i];
				gameState.snapshot.counts[i] = GameActivity.saveData.history.counts[i];
				gameState.snapshot.kinds[i] = GameActivity.saveData.history.kinds[i];	
			}
			
			gameState.snapshot.moves = GameActivity.saveData.history.moves;
			gameState.snapshot.mode = GameActivity.saveData.history.mode;
			gameState.snapshot.score = GameActivity.saveData.history.score;
			gameState.snapshot.flags = GameActivity.saveData.history.flags;
			gameState.snapshot.size = GameActivity.saveData.history.size;
			gameState.snapshot.time = GameActivity.saveData.history.time;
			gameState.snapshot.index = GameActivity.saveData.history.index;					
		}
	}

	public void drawSelectedCard() {
		// The one alpha value goes into all four colour channels, so the banner and text darken as
		// they fade.
		GlHolder.gl().glColor4f(effects.alpha, effects.alpha, effects.alpha, effects.alpha);
		spriteBatch.begin(Assets.atlas);
		spriteBatch.draw( 0, effects.y, effects.width, 1.0f, Assets.banner );
		spriteBatch.end();
		textRenderer.drawText(0, effects.y, effects.text, 0, effects.textSize);
	}

	/**
	 * Staged timeline keyed to animTimer. After 0.1 s the cards slide together. Once they are
	 * within 1 unit: after 0.4 s the phase advances, and after 2.0 s the drop starts. After 2.7 s
	 * the progress bar fills.
	 */
	public void updateAnimation(float dt) {
		if( isBouncing )
		{
			animTimer += dt;
			
			if (animTimer > 0.1f) {
				// Eases a fixed share of the remaining distance each frame. At dt 0.016 and rate
				// 15, that is 24% per frame. A dt above 1/15 s would overshoot zero.
				cardSpread += (0.0f - cardSpread) * dt * 15.0f;
				if ( Math.abs( cardSpread ) < 1.0f ) {
					if ( animTimer > 0.4f ) {
						float f = animTimer;
						float f2 = 0.4f;
						advancePhase(dt, f, f2);
					}
					if( animTimer > 2.0f )
					{
						isReady = true;
					}
				}
				if( isReady )
				{
					// Same easing toward dragPoint.y, at rate 7.
					cardDrop += (dragPoint.y - cardDrop) * dt * 7.0f;
					if( animTimer > 2.7f )
					{
						if (!hasSlots) {
							progressValue += (GameActivity.saveData.progress - progressValue) * dt * 2.0f;
						} else if (!animationFinished) {
							// With slots, the bar first fills at a fixed 20 units per second. For
							// a stackHeight of 100 that takes 5 s. It then counts one completed
							// stack, resets to zero and from then on eases toward the saved
							// progress.
							if (progressRatio <= 1.0f) {
								progressValue += 20.0f * dt;
							}
							// At exactly 1.0 both checks pass, so the last increment happens and
							// the stack still completes in the same frame.
							if (progressRatio >= 1.0f) {
								++completedStacks;
								animationFinished = true;
								progressRatio = (progressValue = 0.0f);
							}
						}
						else {
							progressValue += (GameActivity.saveData.progress - progressValue) * dt * 2.0f;
						}
						// The ratio is taken after the branch above. On the frame a stack
						// completes it is already measured against altStackHeight.
						if (!animationFinished) {
							progressRatio = progressValue / stackHeight;
						} else {
							progressRatio = progressValue / altStackHeight;
						}
					}
				}
			}
			int p = 0;
			while( p < 3 )
			{
				// Sprite updates use frameDelta, not dt.
				cellSprites[p].update(frameDelta);
				columns[p].animate(frameDelta);
				for( int i = 0; i < 16; i++ )
				{
					// Columns sit at x = cardSpread - 135, -45 and +45 for p = 0, 1, 2. Each
					// column must have at least 16 children.
					columns[p].children[i].setPosition( cardSpread + ( p - 1.5f ) * 90, cardDrop );
				}
				p++;
			}
		}
		// The pulse runs every frame, even when no bounce is in progress.
		updatePulse(dt);
	}
	
	public void drawTutorialPage() {
		drawBoard2();
		
		// Tutorial pages are numbered 0 to 5. The counter below shows cycleCount + 1 out of 6.
		switch (cycleCount)
		{
			case 0:
				spriteBatch.begin(Assets.atlas);
				// Every dimmed draw resets the colour to white afterwards so later text is not
				// tinted.
				GlHolder.gl().glColor4f(0.7f,0.7f,0.7f,0.7f);
				spriteBatch.draw( 0, 0, isLandscape ? 64f * screenScale : 80f, isLandscape ? 80f : 64f * screenScale, Assets.panel );
				spriteBatch.end();
				GlHolder.gl().glColor4f(1f,1f,1f,1f);
				textRenderer.drawText( 0, isLandscape ? -50 : screenScale * -120, context.getResources().getString( R.string.tutorial_page1 ), 0, 25 );
				textRenderer.drawText( 0, (isLandscape ? -50 : screenScale * -120) + 40, context.getResources().getString( R.string.tutorial_page2 ), 0, 25 );
				textRenderer.drawText( 0, (isLandscape ? -50 : screenScale * -120) + 80, context.getResources().getString( R.string.tutorial_page3 ), 0, 25 );
				textRenderer.drawText( 0, (isLandscape ? -50 : screenScale * -120) + 180, context.getResources().getString( R.string.tutorial_page4 ), 0, 30 );
				break;
			case 1:
				spriteBatch.begin(Assets.atlas);
				GlHolder.gl().glColor4f(0.2f,0.2f,0.2f,0.2f);
				spriteBatch.draw( 0, 0, isLandscape ? 64f * screenScale : 80f, isLandscape ? 80f : 64f * screenScale, Assets.panel );
				spriteBatch.end();
				
				GlHolder.gl().glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
				// The letters are centred between two neighbouring guide items.
				textRenderer.drawText( (gameState.guide.items[9].x + gameState.guide.items[10].x) * 0.5f, gameState.guide.items[9].y, "C", 0, 35);
				textRenderer.drawText( (gameState.guide.items[3].x + gameState.guide.items[4].x) * 0.5f, gameState.guide.items[3].y, "B", 0, 35);
				GlHolder.gl().glColor4f(1.0f, 0.0f, 0.0f, 1.0f);
				textRenderer.drawText( (gameState.guide.items[13].x + gameState.guide.items[14].x) * 0.5f, gameState.guide.items[13].y, "A", 0, 35);
				GlHolder.gl().glColor4f(1f,1f,1f,1f);
				textRenderer.drawText( 0, isLandscape ? 50 : screenScale * 50, context.getResources().getString( R.string.tutorial_page5 ), 0, 25 );
				textRenderer.drawText( 0, (isLandscape ? 50 : screenScale * 50) + 40, context.getResources().getString( R.string.tutorial_page6 ), 0, 25 );
				textRenderer.drawText( 0, (isLandscape ? 50 : screenScale * 50) + 80, context.getResources().getString( R.string.tutorial_page7 ), 0, 25 );
				break;
			case 2:
				GlHolder.gl().glColor4f(1f,1f,1f,1f);
				spriteBatch.begin(Assets.atlas);
				for (int i = 2; i < 8; i++ )
				{
					spriteBatch.draw( gameState.guide.items[i].x, gameState.guide.items[i].y - 10, 0.5f, 0.5f, Assets.markers[4] );
				}
				spriteBatch.end();
				GlHolder.gl().glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
				textRenderer.drawText( (gameState.guide.items[4].x + gameState.guide.items[5].x) * 0.5f, gameState.guide.items[5].y, "B", 0, 35);
				GlHolder.gl().glColor4f(1f,1f,1f,1f);
				textRenderer.drawText( -80, isLandscape ? -100 : screenScale * -100, context.getResources().getString( R.string.tutorial_page8 ), 1, 23 );
				textRenderer.drawText( -80, (isLandscape ? -100 : screenScale * -100) + 40, context.getResources().getString( R.string.tutorial_page9 ), 1, 23 );
				textRenderer.drawText( -80, (isLandscape ? -100 : screenScale * -100) + 80, context.getResources().getString( R.string.tutorial_page10 ), 1, 23 );
				textRenderer.drawText( -80, (isLandscape ? -100 : screenScale * -100) + 150, context.getResources().getString( R.string.tutorial_page11 ), 1, 23 );
				textRenderer.drawText( -80, (isLandscape ? -100 : screenScale * -100) + 190, context.getResources().getString( R.string.tutorial_page12 ), 1, 23 );
				break;
			case 3:
				GlHolder.gl().glColor4f(1f,1f,1f,1f);
				spriteBatch.begin(Assets.atlas);
				for (int i = 12; i < 16; i++ )
				{
					spriteBatch.draw( gameState.guide.items[i].x, gameState.guide.items[i].y - 10, 0.5f, 0.5f, Assets.markers[4] );
				}
				spriteBatch.end();
				GlHolder.gl().glColor4f(1.0f, 0.0f, 0.0f, 1.0f);
				textRenderer.drawText( (gameState.guide.items[13].x + gameState.guide.items[14].x) * 0.5f, gameState.guide.items[14].y, "A", 0, 35);
				GlHolder.gl().glColor4f(1f,1f,1f,1f);
				textRenderer.drawText( -80, isLandscape ? -100 : screenScale * -100, context.getResources().getString( R.string.tutorial_page15 ), 1, 23 );
				textRenderer.drawText( -80, (isLandscape ? -100 : screenScale * -100) + 40, context.getResources().getString( R.string.tutorial_page16 ), 1, 23 );
				textRenderer.drawText( -80, (isLandscape ? -100 : screenScale * -100) + 80, context.getResources().getString( R.string.tutorial_page17 ), 1, 23 );
				break;
			case 4:
				GlHolder.gl().glColor4f(1f,1f,1f,1f);
				spriteBatch.begin(Assets.atlas);
				for (int i = 8; i < 12; i++)
				{
					spriteBatch.draw( gameState.guide.items[i].x, gameState.guide.items[i].y - 10, 0.5f, 0.5f, Assets.markers[4] );
				}
				spriteBatch.end();
				GlHolder.gl().glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
				textRenderer.drawText( (gameState.guide.items[9].x + gameState.guide.items[10].x) * 0.5f, gameState.guide.items[10].y, "C", 0, 35);
				GlHolder.gl().glColor4f(1f,1f,1f,1f);
				textRenderer.drawText( 0, isLandscape ? 50 : screenScale * 50, context.getResources().getString( R.string.tutorial_page13 ), 0, 23 );
				textRenderer.drawText( 0, (isLandscape ? 50 : screenScale * 50) + 40, context.getResources().getString( R.string.tutorial_page14 ), 0, 23 );
				break;
			case 5:
				spriteBatch.begin(Assets.atlas);
				spriteBatch.draw( -90, gameState.topBar.items[5].y - 10 + (!isLandscape ? -30 * screenScale : 0), 0.8f, 0.8f, Assets.markers[4] );
				// blink during the second half of every second
				if (elapsedTime - (int)elapsedTime > 0.5f)
					spriteBatch.draw( gameState.topBar.items[2].x, gameState.topBar.items[2].y, 0.65f, 0.65f, Assets.highlights[0] );
				spriteBatch.draw( 0, 170, 1.5f, 1.0f, Assets.banner );
				spriteBatch.end();
				textRenderer.drawText( 0, 170, context.getResources().getString( R.string.tutorial_page18 ), 0, 23 );
				break;
		}
		
		logBuffer.setLength(0);
		logBuffer.append(cycleCount + 1);
		logBuffer.append(" / ");
		logBuffer.append(6);
		textRenderer.drawText( 0, isLandscape ? 250 : screenScale * 250, logBuffer.toString(), 0, 23 );
		
		// The back arrow appears from page 1 on. Both arrows are dropped on the last page.
		if ( cycleCount < 5 )
		{
			spriteBatch.begin(Assets.atlas);
			if ( cycleCount > 0 ) {
				spriteBatch.draw(isLandscape ? -200f * screenScale : -300, isLandscape ? 250 : 100 * screenScale, -0.8f, 0.8f, Assets.arrow);
			}
			spriteBatch.draw(isLandscape ? 200 * screenScale : 300, !isLandscape ? 100 * screenScale : 250, 0.8f, 0.8f, Assets.arrow);
			spriteBatch.end();
		}
	}

	/**
	 * The items are hidden whenever dragging turns off. When it turns on while the game is
	 * inactive, only the flag changes and the main item stays visible.
	 */
	public void toggleState() {
		dragging = !dragging;
		
		if (!dragging)
		{
			dragSource.board.hide( dragSource.altItem );
			dragSource.board.hide( dragSource.extraItem );
			dragSource.board.show( dragSource.mainItem );
		}
		else
		{
			if ( gameState.active )
			{
				dragSource.board.hide( dragSource.mainItem );
				dragSource.board.show( dragSource.altItem );
				dragSource.board.show( dragSource.extraItem );
			}
		}
	}

	public void drawNextCard() {
		// In portrait the text is lifted by 30 × screenScale; in landscape there is no offset.
		float t = -30 * screenScale;
		if ( isLandscape )
			t = 0;
		
		spriteBatch.begin(Assets.atlas);
		GlHolder.gl().glColor4f(0.7f,0.7f,0.7f,0.7f);
		spriteBatch.draw( 0, 0, isLandscape ? 64f * screenScale : 80f, !isLandscape ? 64f * screenScale : 80f, Assets.panel );
		spriteBatch.end();
		GlHolder.gl().glColor4f(1f,1f,1f,1f);
		
		drawStatsFrame(t);
		
		Card2 card = dragSource.board.cards[dragSource.hintIndex];
		// The highlight is drawn first so the marker sits on top of it.
		spriteBatch.draw( card.x, card.y, textScale * 0.75f, textScale * 0.75f, Assets.highlights[0] );
		spriteBatch.draw( card.x, card.y, textScale * 0.75f, textScale * 0.75f, Assets.markers[4] );
		spriteBatch.end();
		
		textRenderer.drawText( 0, -75.5f * textScale + t, context.getResources().getString( R.string.hint6 ), 0, 22 );
		textRenderer.drawText( 0, -25.5f * textScale + t, context.getResources().getString( R.string.hint7 ), 0, 22 );
	}

	public void drawDeckPreview() {
		float t = -30 * screenScale;
		if ( isLandscape )
			t = 0;
		
		drawStatsFrame(t);
		
		spriteBatch.begin(Assets.atlas);
		
		// The source card gets highlight and marker 0 and 4, the target gets 1 and 3.
		Card2 card = dragSource.board.cards[dragSource.fromIndex];
		spriteBatch.draw( card.x, card.y, textScale * 0.75f, textScale * 0.75f, Assets.highlights[0] );
		spriteBatch.draw( card.x, card.y, textScale * 0.75f, textScale * 0.75f, Assets.markers[4] );
		card = dragSource.board.cards[dragSource.toIndex];
		spriteBatch.draw( card.x, card.y, textScale * 0.75f, textScale * 0.75f, Assets.highlights[1] );
		spriteBatch.draw( card.x, card.y, textScale * 0.75f, textScale * 0.75f, Assets.markers[3] );
		spriteBatch.end();
		
		textRenderer.drawText( 0, -55.5f * textScale + t, context.getResources().getString( R.string.hint2 ), 0, 25 );
	}
	
	/**
	 * The new level has a floor of 10. The score divided by 10 is integer division, so 59 gives 5.
	 */
	public void recalculateLevel() {
		int oldLevel = GameActivity.saveData.getScore();
		float sc = Scaling.factor( gameState.stats.score, oldLevel );
		int newLevel = (int) (Scaling.base( GameActivity.saveData.getScore() / 10 ) * sc);
		GameActivity.saveData.level = newLevel < 10 ? 10 : newLevel;
		gameWon = true;
		gameState.stats.level = scoreToLevel( gameState.stats.score / 10 );
	}
}
