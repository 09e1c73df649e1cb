/*
 * Draws the FreeCell board's overlay layers through a shared sprite batch and text renderer: the
 * end-of-round results screen, the HUD timer and counters, the restart prompt and the loading
 * spinner. It also runs a few game-flow steps: starting a deal, clearing triggered slide slots and
 * saving round statistics. Each sprite group is opened with batch.begin for one texture and closed
 * with batch.end, and text is drawn only after the batch is closed. Button positions come from the
 * slot indices in controls, and panel positions come from gameModel.scoreBoard. Both are read on
 * every draw.
 */
package com.jaltebex.freecell;

import android.view.GestureDetector;
import android.view.View;

import javax.microedition.khronos.opengles.GL10;

import app.table.AssetSet;
import app.table.GameAssets;
import app.table.MoveHistory;
import app.table.ParticleEmitter;
import app.table.ValueTable;

import render.FontBatch;
import render.SpriteBatch;
import render.TextRenderer;

import engine.BaseRenderer;
import app.display.CardSlot;
import app.display.EventQueue;
import app.display.FloatingText;
import app.display.SlotSet;

/**
 * Renders through BaseRenderer and is also registered as a touch and gesture listener.
 */
public class BoardView extends BaseRenderer implements View.OnTouchListener, GestureDetector.OnGestureListener {

	/**
	 * Static scale factors shared by every instance. layoutScale scales offsets, textScale sizes
	 * the restart buttons and compact HUD text, loadingScale sizes the spinner and glowScale sizes
	 * the rotating glow.
	 */
	public static float loadingScale;
	public static float textScale;
	public static float glowScale;
	public static float layoutScale;
	public String message3;
	private String message2;
	public int hintIndex;
	public float frameDelta;
	public float elapsedTime;
	public int moveCount;
	public int dealCount;
	public boolean locked;
	public int dealMode;
	public int gameMode;
	public float baseScale;
	public boolean canUndo;
	public boolean autoPlayEnabled;
	public boolean needsRedraw;
	private float centerX;
	public boolean blinkOn;
	GestureDetector gestureDetector;
	private float cardY;
	public boolean fading;
	private float elapsedTime2;
	private float aspectRatio;
	private boolean hasWon;
	/**
	 * Indexed directly by the timer's minutes and seconds, so it needs at least 60 entries.
	 */
	String[] digitStrings;
	public float scrollX;
	public int tapCount;
	private int completedCount;
	private boolean animating;
	private boolean doubleTap;
	private int bonusType;
	public float x;
	private int activeSlots;
	public float y;
	private String statusText;
	public float z;
	private String resultText;
	public boolean paused=false;
	public boolean isEnabled=true;
	public boolean isHinting=false;
	public boolean isPressed=false;
	private float fadeAlpha=0.0f;
	private float fadeStep=0.0f;
	private boolean autoPlayOn=false;
	public boolean isPortrait=false;
	public boolean gameOver=false;
	public boolean confirmShown=false;
	private float animSpeed=1.0f;
	public boolean connectRequested=false;
	public boolean reconnecting=false;
	public boolean bannerShown=false;
	public int clickCount=0;
	GameActivity activity;
	FontBatch backdrop;
	SpriteBatch batch;
	FreecellGame gameModel;
	SlotSet controls;
	EventQueue eventQueue;
	public final ValueTable values = new ValueTable();
	/**
	 * Per-star scale and grey level for the three rating stars, indexed 0 to 2.
	 */
	private float[] starScales;
	private float[] starShades;
	private boolean[] buttonFlags;
	private ParticleEmitter bgSprite;
	public final AssetSet assets = new AssetSet();
	public FloatingText messageBox;
	/**
	 * drawGame reads 16 particles from each of these emitters, so each needs at least 16.
	 */
	private final ParticleEmitter[] buttonSlots = {new ParticleEmitter(), new ParticleEmitter(), new ParticleEmitter()};
	private final ParticleEmitter[] bottomSlots = {new ParticleEmitter(), new ParticleEmitter(), new ParticleEmitter()};
	/**
	 * Reused for every built string and cleared with setLength(0) before each use.
	 */
	StringBuffer textBuffer;
	TextRenderer textRenderer;

	public void drawGame()
	{

		// Moves the results panel left by 20 scaled units; with layoutScale 1.5 this is -30.
		float xxx = layoutScale * -20.0f;
		int i6;

		GL10 gl = GlContext.getGl();

		this.batch.begin(GameAssets.uiTexture);

		gl.glColor4f(0.7f, 0.7f, 0.7f, 0.7f);
		// The two size values swap with orientation. Portrait uses 64*layoutScale then 80, and
		// landscape uses 80 then 64*layoutScale.
		this.batch.draw(0, 0, isPortrait?64*layoutScale:80, !isPortrait?64*layoutScale:80, GameAssets.cornerSprite);

		if(hasWon)
		{
			if(bonusType==0)
			{
				// The ternary binds as isPortrait ? -250 : (-220*layoutScale), so portrait uses a
				// fixed, unscaled height. The angle grows by 30 for each unit of elapsedTime.
				this.batch.drawRotated(centerX, isPortrait?-250:-220*layoutScale, glowScale*1.7f, glowScale*1.7f, this.elapsedTime*30, GameAssets.glowSprite);
			}
		}

		this.batch.end();

		// three rating stars, each with its own shade and scale
		gl.glColor4f(this.starShades[0], this.starShades[0], this.starShades[0],1.0f);
		// Landscape heights with layoutScale 1 are -200 for the left star, -220 for the centre and
		// -180 for the right. The side stars sit at centerX-200 and centerX+220 scaled units.
		this.batch.draw(centerX-(200*layoutScale),isPortrait? -230 : -220*layoutScale+20, this.starScales[0],this.starScales[0],GameAssets.starSprite);

		this.batch.end();

		gl.glColor4f(this.starShades[1], this.starShades[1], this.starShades[1],1.0f);
		this.batch.draw(centerX,isPortrait?-250 :-220*layoutScale, this.starScales[1],this.starScales[1],GameAssets.starSprite);

		this.batch.end();

		gl.glColor4f(this.starShades[2], this.starShades[2], this.starShades[2],1.0f);
		this.batch.draw(centerX+(220*layoutScale),isPortrait?-230 :-200*layoutScale+20, this.starScales[2],this.starScales[2],GameAssets.starSprite);

		this.batch.end();

		this.batch.begin(GameAssets.particleTexture);

		// Only active button emitters are drawn. Each particle's alpha is used for all four colour
		// channels, and all sparks share one angle, elapsedTime*180.
		for(i6=0;i6<3;i6++)
		{
			if(this.buttonSlots[i6].active)
			{
				for(int aaa=0;aaa<16;aaa++)
				{
					GlContext.getGl().glColor4f(this.buttonSlots[i6].particles[aaa].alpha, this.buttonSlots[i6].particles[aaa].alpha, this.buttonSlots[i6].particles[aaa].alpha, this.buttonSlots[i6].particles[aaa].alpha);
					this.batch.drawRotated(this.buttonSlots[i6].particles[aaa].x, this.buttonSlots[i6].particles[aaa].y, this.buttonSlots[i6].particles[aaa].size,  this.buttonSlots[i6].particles[aaa].size,
						this.elapsedTime*180, GameAssets.sparkSprite);
					this.batch.end();
				}
			}
		}
		// Confetti is drawn only on a win (bonusType 0), whether or not the emitter is active, and
		// each piece uses its own spin for its angle.
		if(bonusType==0)
		{
			for(i6=0;i6<3;i6++)
			{
				for(int aaa=0;aaa<16;aaa++)
				{
					GlContext.getGl().glColor4f(this.bottomSlots[i6].particles[aaa].alpha, this.bottomSlots[i6].particles[aaa].alpha, this.bottomSlots[i6].particles[aaa].alpha, this.bottomSlots[i6].particles[aaa].alpha);
					this.batch.drawRotated(this.bottomSlots[i6].particles[aaa].x, this.bottomSlots[i6].particles[aaa].y, this.bottomSlots[i6].particles[aaa].size,  this.bottomSlots[i6].particles[aaa].size,
							this.bottomSlots[i6].particles[aaa].spin*180, GameAssets.confettiSprite);
					this.batch.end();
				}
			}
		}
		this.batch.begin(GameAssets.uiTexture);
		gl.glColor4f(1, 1, 1,1.0f);
		// bonusType 0, 1 and 2 pick the win, lose and draw banner; any other value draws no
		// banner. The x scale is animSpeed*0.9 and the y scale is 0.9/animSpeed, so animSpeed 1.25
		// gives 1.125 by 0.72.
		if(bonusType==0)
		{
			this.batch.draw(centerX, this.cardY, this.animSpeed*0.9f, 1.0f/this.animSpeed*0.9f,GameAssets.winBanner);
		}
		else if(bonusType==1)
		{
			this.batch.draw(centerX, this.cardY, this.animSpeed*0.9f, 1.0f/this.animSpeed*0.9f,GameAssets.loseBanner);
		}
		else if(bonusType==2)
		{
			this.batch.draw(centerX, this.cardY, this.animSpeed*0.9f, 1.0f/this.animSpeed*0.9f,GameAssets.drawBanner);
		}

		// Draws the two result buttons at the controls' result slots, plus the experience label
		// and bar. These sit at 5 minus panel 2's x, which mirrors the panel's x position.
		if(this.doubleTap)
		{

			CardSlot cardSlot4 = (this.controls.grid.slots[this.controls.firstResultIndex]);
			this.batch.draw(cardSlot4.x, cardSlot4.y, 0.8f, 0.8f, GameAssets.buttonSprites[1]);
			this.batch.draw(cardSlot4.x, cardSlot4.y, 0.8f, 0.8f, GameAssets.iconSprites[3]);

			CardSlot cardSlot5 = (this.controls.grid.slots[this.controls.secondResultIndex]);
			this.batch.draw(cardSlot5.x, cardSlot5.y, 0.8f, 0.8f, GameAssets.buttonSprites[0]);
			this.batch.draw(cardSlot5.x, cardSlot5.y, 0.8f, 0.8f, GameAssets.iconSprites[4]);

			this.batch.draw(5-(gameModel.scoreBoard.panels[2].x) + xxx, gameModel.scoreBoard.panels[2].y,
					1.0f, 1.0f, GameAssets.expLabelSprite);
			this.batch.drawValue(5-(gameModel.scoreBoard.panels[2].x)-46 + xxx, gameModel.scoreBoard.panels[2].y,
					1.0f,1.0f,this.aspectRatio, 1, GameAssets.expBarSprite);
		}

		this.batch.end();

		if(this.doubleTap)
		{
			this.batch.begin(GameAssets.rankTexture);

			// Experience is capped at 1499, so the tier (experience/500) stays between 0 and 2.
			// Within a tier, (experience%100)/25 gives 0 to 3, and the rank sprite is tier*4 plus
			// that value. For example, 1234 gives tier 2 and 34/25=1, so sprite 9.
			int aaa=GameActivity.player.getExperience();
			if (aaa>1499) aaa = 1499;

			int aaa1=aaa % 100;
			// experience tier 0..2 selects the badge set
			int aaa2=aaa/500;
			if(aaa2>2) aaa2=2;

			this.batch.draw(gameModel.scoreBoard.panels[2].x + xxx, gameModel.scoreBoard.panels[2].y, gameModel.scoreBoard.panels[2].scale, gameModel.scoreBoard.panels[2].scale,
					GameAssets.rankSprites[aaa2*4+aaa1/25]);

			// The digit sprite index offsets rankDigit by 10 per tier.
			this.batch.draw(gameModel.scoreBoard.panels[2].x + xxx, gameModel.scoreBoard.panels[2].y - 12*gameModel.scoreBoard.panels[2].scale, gameModel.scoreBoard.panels[2].scale, gameModel.scoreBoard.panels[2].scale,
					GameAssets.rankDigitSprites[(gameModel.scoreBoard.rankDigit+(10*aaa2))]);

			// Panel 2 has five star slots; only visible ones are drawn, each with the current
			// tier's star sprite.
			for(i6=0;i6<5;i6++)
			{
				if (gameModel.scoreBoard.panels[2].stars[i6].visible)
				{
					this.batch.draw(gameModel.scoreBoard.panels[2].stars[i6].x + xxx,
							gameModel.scoreBoard.panels[2].stars[i6].y,
							gameModel.scoreBoard.panels[2].stars[i6].scale, gameModel.scoreBoard.panels[2].stars[i6].scale,
							GameAssets.rankStarSprites[aaa2]);
				}
			}

			this.batch.end();


			// Text is drawn after batch.end. The integer 30 / 2 passes a size of 15.
			this.textRenderer.drawText((float) (5-(gameModel.scoreBoard.panels[2].x) + xxx), (float) (gameModel.scoreBoard.panels[2].y-30), this.statusText, 0, 30 / 2);
			this.textRenderer.drawText((float) (5-(gameModel.scoreBoard.panels[2].x) + xxx), (float) (gameModel.scoreBoard.panels[2].y-30-25), this.message2, 0, 24 / 2);
			// gameMode 3 shows the level from completedCount and the Complete and New Game
			// captions under the two result buttons. gameMode 4 shows the result text and the Exit
			// and Rematch captions.
			if(gameMode==3)
			{
				this.textBuffer.setLength(0);
				this.textBuffer.append("Lv. ");
				this.textBuffer.append(this.completedCount);
				this.textRenderer.drawText((float) (5-(gameModel.scoreBoard.panels[2].x) + xxx), (float) (gameModel.scoreBoard.panels[2].y), this.textBuffer.toString(), 0, 36 / 2);

				this.textRenderer.drawText((float) (5-(gameModel.scoreBoard.panels[2].x) + xxx), (float) (gameModel.scoreBoard.panels[2].y+30), context.getResources().getString(R.string.strExp), 0, 30 / 2);

				CardSlot cardSlot = (this.controls.grid.slots[this.controls.firstResultIndex]);
				this.textRenderer.drawText(cardSlot.x, cardSlot.y+50*1.4f, context.getResources().getString(R.string.strComplete), 0, 40/2);

				CardSlot cardSlot2 = (this.controls.grid.slots[this.controls.secondResultIndex]);
				this.textRenderer.drawText(cardSlot2.x, cardSlot2.y+50*1.4f, context.getResources().getString(R.string.strNewGame), 0, 40/2);
			}
			else if(gameMode==4)
			{
				// The result text is tinted green for a win and red for a loss. The colour is
				// reset to white straight after, so later text is not tinted.
				if(bonusType==0)gl.glColor4f(0.05f, 0.9f, 0.05f,1.0f);
				else if(bonusType==1)gl.glColor4f(0.9f, 0.1f, 0.1f,1.0f);
				this.textRenderer.drawText((float) (5-(gameModel.scoreBoard.panels[2].x) + xxx), (float) (gameModel.scoreBoard.panels[2].y), this.resultText, 0, 36 / 2);
				gl.glColor4f(1,1,1,1.0f);
				this.textRenderer.drawText((float) (5-(gameModel.scoreBoard.panels[2].x) + xxx), (float) (gameModel.scoreBoard.panels[2].y+30), context.getResources().getString(R.string.strRating), 0, 30 / 2);


				CardSlot cardSlot = (this.controls.grid.slots[this.controls.firstResultIndex]);
				this.textRenderer.drawText(cardSlot.x, cardSlot.y+50*1.4f, context.getResources().getString(R.string.strExit), 0, 40/2);

				CardSlot cardSlot2 = (this.controls.grid.slots[this.controls.secondResultIndex]);
				this.textRenderer.drawText(cardSlot2.x, cardSlot2.y+50*1.4f, context.getResources().getString(R.string.strRematch), 0, 40/2);
			}
		}

		// A negative elapsed time counts as zero. Minutes come from the time modulo 3600 and
		// seconds from the time modulo 60, so hours are dropped: 3725.4 gives 2 minutes and 5
		// seconds.
		float dt = this.gameModel.scoreBoard.elapsedTime;
		if(dt<0) dt=0;
		int min = ((int)(dt%3600.0f/60.0f));
		int sec = ((int)(dt%60.0f));
		if(min>=60) min=0;

		// The HUD is drawn only in portrait.
		if(isPortrait)
		{
		if(!gameModel.compact)
		{
			if(gameMode!=8)
			{
				// Shifts the whole HUD row by hud.offset, with factor 1.0 when the player is
				// mirrored and -1.1 otherwise.
				float xx=gameModel.hud.offset*(GameActivity.player.mirrored?1.0f:-1.1f);

				this.textRenderer.drawText(gameModel.hud.x-19+xx+(isPortrait?0:10), isPortrait?gameModel.hud.y:-gameModel.layout.bottom-57, digitStrings[min], 0, 20);
				this.textRenderer.drawText(gameModel.hud.x+xx+(isPortrait?0:10), isPortrait?gameModel.hud.y:-gameModel.layout.bottom-57, ":", 0, 20);
				this.textRenderer.drawText(gameModel.hud.x+18+xx+(isPortrait?0:10), isPortrait?gameModel.hud.y:-gameModel.layout.bottom-57, digitStrings[sec], 0, 20);

				this.textRenderer.drawText((isPortrait?layoutScale*140:70)+xx, isPortrait?gameModel.hud.y:-gameModel.layout.bottom-57, context.getResources().getString(R.string.strMove), 1, 20);
				this.textRenderer.drawText((isPortrait?layoutScale*290:190)+xx, isPortrait?gameModel.hud.y:-gameModel.layout.bottom-57, this.gameModel.moveText, 2, 20);

				this.textRenderer.drawText((isPortrait?layoutScale*-300:-170)+xx, isPortrait?gameModel.hud.y:-gameModel.layout.bottom-57, context.getResources().getString(R.string.strScore), 1, 20);
				this.textRenderer.drawText((isPortrait?layoutScale*-140:-50)+xx, isPortrait?gameModel.hud.y:-gameModel.layout.bottom-57, gameModel.scoreBoard.scoreText, 2, 20);
			}
			else if(gameMode==8)
			{
				float xx=gameModel.hud.offset*(GameActivity.player.mirrored?1.0f:-1.1f);

				// In gameMode 8 the HUD row shows only the word Tutorial, with no timer, moves or
				// score.
				this.textRenderer.drawText(xx, isPortrait?gameModel.hud.y:-gameModel.layout.bottom-57, "Tutorial", 0, 20);
			}
		}
		else
		{
			// The compact layout omits the score and scales the text size by textScale. In
			// portrait this is (int)(21*textScale), so textScale 1.2 gives 25.
			float panelY=gameModel.scoreBoard.panels[0].y+50;
			float xx=(!isPortrait?(GameActivity.player.mirrored?50:-50):0)-(isPortrait?0:80);

			this.textRenderer.drawText(gameModel.hud.x-19+xx+(isPortrait?0:10), isPortrait?gameModel.hud.y:panelY, digitStrings[min], 0, (int)((isPortrait?21:20)*textScale));
			this.textRenderer.drawText(gameModel.hud.x+xx+(isPortrait?0:10), isPortrait?gameModel.hud.y:panelY, ":", 0, (int)((isPortrait?21:20)*textScale));
			this.textRenderer.drawText(gameModel.hud.x+18+xx+(isPortrait?0:10), isPortrait?gameModel.hud.y:panelY, digitStrings[sec], 0, (int)((isPortrait?21:20)*textScale));

			this.textRenderer.drawText((isPortrait?layoutScale*140:70)+xx, isPortrait?gameModel.hud.y:panelY, context.getResources().getString(R.string.strMove), 1, (int)((isPortrait?21:20)*textScale));
			this.textRenderer.drawText((isPortrait?layoutScale*290:190)+xx, isPortrait?gameModel.hud.y:panelY, this.gameModel.moveText, 2, (int)((isPortrait?21:20)*textScale));
		}
		}
	}


	/**
	 * Stores the score in the shared scoreEntry, formats it through textBuffer into its text, then
	 * refreshes the label so the shown text matches the new value.
	 */
	public void setScore(short score)
	{
		gameModel.scoreEntry.value=score;
		this.textBuffer.setLength(0);
		this.textBuffer.append(gameModel.scoreEntry.value);
		gameModel.scoreEntry.text = this.textBuffer.toString();
		gameModel.scoreEntry.label.refresh();
	}


	public void drawRestartButton()
	{
		// In landscape the prompt and panel move by -30*layoutScale; portrait adds nothing.
		float mon = isPortrait?0:-30*layoutScale;

		this.batch.begin(GameAssets.uiTexture);

		drawPanel(mon);

		// The two restart buttons sit at the controls' restart slot indices and are scaled by
		// textScale*0.75.
		CardSlot cardSlot2 = (this.controls.grid.slots[this.controls.firstRestartIndex]);
		this.batch.draw(cardSlot2.x, cardSlot2.y, textScale*0.75f, textScale*0.75f, GameAssets.buttonSprites[0]);
		this.batch.draw(cardSlot2.x, cardSlot2.y, textScale*0.75f, textScale*0.75f, GameAssets.iconSprites[4]);

		CardSlot cardSlot3 = (this.controls.grid.slots[this.controls.secondRestartIndex]);
		this.batch.draw(cardSlot3.x, cardSlot3.y, textScale*0.75f, textScale*0.75f, GameAssets.buttonSprites[1]);
		this.batch.draw(cardSlot3.x, cardSlot3.y, textScale*0.75f, textScale*0.75f, GameAssets.iconSprites[3]);

		this.batch.end();

		// The prompt is drawn after batch.end, at a height of -65.5 times textScale plus the
		// landscape shift.
		this.textRenderer.drawText(0, textScale*-65.5f + mon, context.getResources().getString(R.string.startrestartgame), 0, (int)(50/2));

	}


	/**
	 * Clears the selection to -1 and runs handleDeal with the current deal number. It then writes
	 * that saved number back, so gameModel.dealNumber holds the value read before the call.
	 */
	public void startAction(int mode2)
	{
		GameActivity.player.selection.index=-1;


		int mode = this.gameModel.dealNumber;
		this.handleDeal(false, mode);
		this.gameModel.dealNumber=mode;
		// A normal round reloads the level. A special round records mode2 in clickCount: mode2 1
		// runs checkRewardTier, any other value raises confirmShown, and bannerShown is set in
		// both cases.
		if(!isSpecialRound())
		this.reloadLevel();
		else
		{
			this.clickCount=mode2;
			if(mode2==1)
			this.checkRewardTier();
			else confirmShown=true;
			this.bannerShown=true;
		}

	}	    


	public void onIdle()
	{

	}

	/**
	 * Does nothing until elapsedTime2 passes 3. After that it checks the first activeSlots slide
	 * slots, up to three, then advances the slide animation by frameDelta.
	 */
	public void updateAutoMoves()
	{

		if(this.elapsedTime2>3.0f)
		{
			if(this.activeSlots>0)
			{
				CardSlot cardSlot = (this.controls.grid.slots[this.controls.firstSlideIndex]);
				if(cardSlot.triggered)
				{
					// The trigger is cleared before the reset, so each trigger causes only one
					// resetCardSlot call.
					cardSlot.triggered=false;
					resetCardSlot(0);
				}
			}
			if(this.activeSlots>1)
			{
				CardSlot cardSlot = (this.controls.grid.slots[this.controls.secondSlideIndex]);
				if(cardSlot.triggered)
				{
					cardSlot.triggered=false;
					resetCardSlot(1);
				}
			}
			if(this.activeSlots>2)
			{
				CardSlot cardSlot = (this.controls.grid.slots[this.controls.thirdSlideIndex]);
				if(cardSlot.triggered)
				{
					cardSlot.triggered=false;
					resetCardSlot(2);
				}
			}

			this.updateSlideAnim(this.frameDelta);
		}
	}
	
	
	/**
	 * Draws only when gameMode is 1.
	 */
	public void drawLoading()
	{
		if(gameMode==1)
		{
		this.batch.begin(GameAssets.uiTexture);
		
		// The cast binds to z before the multiply, so the spinner angle moves in steps of 30. For
		// example, z 2.7 gives 60.
		int xxx = (int)this.z*30;
		GlContext.getGl().glColor4f(1, 1, 1,1);

		this.batch.drawRotated(0, 0, loadingScale*0.75f, loadingScale*0.75f, xxx, GameAssets.loadingSprite);

		this.batch.end();
		// The caption sits below the spinner at loadingScale*(15+30), which is 45 scaled units.
		this.textRenderer.drawText(0, loadingScale*15.0f+(loadingScale*40.0f*0.75f),"loading...", 0, 17);
		}
	}


	/**
	 * Copies the round's counters, game type, deal number and elapsed time into the model's own
	 * history object, then hands that same object to saveHistory.
	 */
	public void pushStats()
	{

		MoveHistory move = gameModel.history;

		move.undoCount=gameModel.undoCount;
		move.hintCount=gameModel.hintCount;
		move.score=gameModel.scoreValue;
		move.moveCount=gameModel.moveCount;

		move.gameType=gameModel.gameType;

		move.dealNumber=gameModel.dealNumber;
		move.elapsedTime=gameModel.scoreBoard.elapsedTime;

		GameActivity.player.saveHistory(move);

	}
}
