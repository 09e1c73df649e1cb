/*
 * Runs a solitaire card table with eight tableau columns of up to 39 cards, four free cells and
 * four foundations, drawn with OpenGL and driven by Android touch input. Each frame, update caps
 * the time step and, by the value of mode, calls one input or state handler and then one draw
 * method; setMode switches screens and reactivates just the touch slots that screen handles.
 * onTouch maps raw touches into an 800-unit virtual space and hands them to
 * buttonGroup.touchInput, whose pressed, dragging and released flags the handlers consume on a
 * later frame. Game rules and card positions live in gameState, persistent data in
 * GameActivity.saveData, and saved moves are replayed as press and release pairs to restore a game
 * or undo a move. Many public flags, such as interstitialRequested or syncRequested, are only set
 * by this class and never read by it.
 */
package com.jaltebex.freecell;

import app.audio.Assets;
import app.audio.IntTable;
import app.display.CardLayout;
import app.display.CardSlot;
import app.display.CardSprite;
import app.display.EventQueue;
import app.display.FloatingText;
import app.display.GameFlags;
import app.display.OptionsMenu;
import app.display.QueueSlot;
import app.display.SaveData;
import app.display.ScreenUtil;
import app.display.StatisticsPanel;
import app.display.Tween;
import app.table.Card;
import app.table.GameBoard;
import app.table.GameStats;
import app.table.MoveHistory;
import app.table.Particle;
import app.table.ParticleEmitter;
import app.table.SlideMenu;

import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import audio.MusicPlayer;

import core.GameContext;

import engine.BaseGameView;

import game.ButtonGroup;
import game.StringCodec;

import graphics.Texture;

import render.Font;
import render.SpriteBatch;
import render.TextRenderer;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class GameBoardView extends BaseGameView implements View.OnTouchListener, GestureDetector.OnGestureListener {

   public static float sceneScaleX;
   public static float sceneScaleY;
   public static float sceneOffsetY;
   public static float sceneOffsetX;
   public static float dragThreshold;
   /**
    * Scale from design units to the screen. updateScale sets it to 800 × width / height / 640 in
    * portrait and to the inverse ratio in landscape, and most landscape offsets in the draw and
    * hit-test code multiply by it, e.g. the -30 × screenScale shift of dialogs.
    */
   public static float screenScale;
    /**
     * Font and dialog scale from updateScale, kept in [0.87, 1.1], so dialog frames, dialog
     * buttons and some text sizes differ by at most about 26% between devices.
     */
    public static float textScale;
    /**
     * Card size factor from updateScale. Draw calls size card faces at 1.12 by 1.07 times it, and
     * findPileAt and updateHoverIndices build their hit boxes from 87 by 125 units times it.
     */
    public static float cardScale;
    /**
     * Vertical correction subtracted from computed tableau rows in findPileAt and undoMove.
     * updateScale derives it from slots[0].y after the layout calls, so it changes whenever the
     * layout does.
     */
    public static float rowOffsetY;
    public static float backgroundScale;
   /**
    * Counterpart of rowOffsetY for the tightly stacked rows that findPileAt measures 11.5 units
    * apart; it is derived the same way from slots[0].y.
    */
   public static float stackedRowOffsetY;
   public static boolean sceneReady;
   public boolean interstitialRequested;
   public String pendingMessage;
   private String bonusText;
   public String[] promoTitles;
   public int[] tileCounts;
   /**
    * Message selector: drawMessage picks its text from it, and update treats values 2 to 5 as a
    * running match for queued events and the simulated opponent. startMatchDeal sets 2,
    * finishMatch sets 3, and the result buttons set 0 or 4 during online matches.
    */
   public int messageCode;
   public String[] opponentNames;
   public String[] promoPackages;
   public int bigGainCount;
   public float dragDistance;
   /**
    * Step used by animations and timers, copied from deltaTime by update and capped there at 0.019
    * s.
    */
   public float frameDelta;
   /**
    * Seconds since the last setMode or clearBoard, advanced by the uncapped delta. Its fractional
    * part above 0.5 drives the blinking texts and icons, and updateStartup waits for 5.5 s of it.
    */
   public float elapsedTime;
   public float tileSpread;
   public float dragOffset;
   public int tileCount;
   public float dragSpeed;
   /**
    * Value carried between calls: startMatchDeal stores a winnable deal here for newGame, the
    * startup and result paths pass it to newGame, and redealWithAd stores its action code here.
    */
   public int pendingAction;
   public float dragSpeedY;
   public boolean dirty;
   public int slotCount;
   /**
    * Screen selector read by update: 0 startup, 1 and 2 table play, 3 and 4 result screens, 5 runs
    * only the empty onConfirm and onIdle hooks, 6 options, 7 statistics, 8 tutorial. Change it
    * through setMode so elapsedTime and the touch slots reset with it.
    */
   public int mode;
   public int cardStackCount;
   public int counter;
   public float altCards;
   public int tileOffset;
   public float stackOffset;
   public int flipIndex;
   public short score;
   public boolean matchRequested;
   public boolean matchPending;
   public boolean adCheckRequested;
   /**
    * Open state of the side menu. handleToolbarTouch reads it to decide which items can be hit,
    * drawTable draws the menu while it is set, and most releases in processInput and
    * handleOptionsInput clear it.
    */
   public boolean sideMenuOpen;
   public boolean matchCancelRequested;
   public boolean hintsVisible;
   public boolean adLoading;
   /**
    * Vertical offset of the new-game toolbar icon while the game is over; update animates it and
    * drawToolbar adds it only while moveLogIndex is negative.
    */
   private float iconBounce;
   public boolean adCheckPending;
   GestureDetector gestureDetector;
   /**
    * Vertical position of the result banner, eased toward resultAnchor.y once the result buttons
    * show; initResultAnimation resets it to 0.
    */
   private float resultY;
   public boolean newGameRequested;
   private float downX;
   private float downY;
   /**
    * Phase of the icon bounce in update: false while the icon eases toward -25, true while it
    * eases back toward 0.
    */
   private boolean bounceReturning;
   private boolean flipping;
   public String statusText;
   private boolean zooming;
   String[] digitStrings;
   /**
    * Written by two paths: onFling stores the clamped horizontal fling speed here, and update uses
    * it as the count of finished icon bounces, resetting it to 0 after a rest of more than 2 s.
    */
   private float slideOffset;
   public float cardSpacing;
   /**
    * Fill ratio of the experience bar, xpShown divided by the current threshold. drawResultOverlay
    * draws that fraction of the bar, and handleRewardButtons waits for it to pass 3.
    */
   private float xpBarFill;
   public int hintPile;
   private float scaleAnim;
   private float alphaAnim;
   private int menuIndex;
   public int tutorialPage;
   private boolean zoomAnimation;
   private boolean cardAnimation;
   /**
    * Page of the style panel: on page 0 handleStylePanel sets styleCardBack, on page 2
    * styleBackground. handleOptionRow sets it to 0, 1 or 2 for rows 10 to 12, and only 0 and 2
    * open the panel.
    */
   private int stylePage;
   public float opponentStepDelay;
   private int touchTarget;
   public float dropOffset;
   private String ratingChangeText;
   public float spinnerPhase;
   private String saveName;
   public boolean adLoadRequested = false;
   public boolean storePageRequested = false;
   public boolean updateCheckPending = true;
   public boolean updateDialogOpen = false;
   public boolean resetConfirmOpen = false;
   public float matchWaitTime = 0.0F;
   private float cardSlide = 0.0F;
   private float cardLiftValue = 0.0F;
   private boolean resultZoomShrinking = false;
   /**
    * Orientation read by every draw and hit test. The constructor starts in portrait, and
    * updateScale assigns it after its layout calls.
    */
   public boolean isPortrait = false;
   /**
    * Requested screen orientation, screenMode + 1, set by refreshStats and by handleOptionRow rows
    * 3 to 5.
    */
   public int orientationRequest = 0;
   private boolean isAnimating = false;
   private boolean resultButtonsShown = false;
   private int animIndex = 0;
   public boolean moreGamesRequested = false;
   public boolean reviewRequested = false;
   public boolean facebookPageRequested = false;
   public int startupStep = 0;
   public float dragStartX = 0.0F;
   public float dragStartY = 0.0F;
   public boolean updateRequired = false;
   /**
    * Set by addExperience when a gain reached the threshold while the level was below 1500;
    * updateResultAnimation then fills the bar in two stages.
    */
   public boolean leveledUp = false;
   public boolean gameComplete = false;
   /**
    * Pulse factor for the result banner, kept between about 0.98 and 1.02 by updatePulse.
    */
   private float resultZoom = 1.0F;
   public boolean restartConfirmOpen = false;
   public boolean promoPageRequested = false;
   public boolean flipRequested = false;
   public boolean pulseRunning = false;
   public boolean gameModeDealt = false;
   public boolean confettiShown = false;
   public int cardCount = 0;
   /**
    * Experience value the bar shows while it animates toward the saved playerExp; addExperience
    * starts it at the experience before the gain.
    */
   public float xpShown = 0.0F;
   public boolean bouncing = false;
   public boolean showHintFlag = false;
	/**
	 * Index into winnableDeals read by startMatchDeal.
	 */
	public int dealIndex, pendingIndex;
    private float menuOffset;
    /**
     * Level printed on the solo result screen. addExperience sets it to the level before the gain,
     * and updateResultAnimation counts it up once after a level-up fill.
     */
    private int shownLevel;
    /**
     * Result of the last finished game, set by finishGame and finishMatch. drawResultOverlay picks
     * the banner and text color from it, and the confetti and star glow are drawn only for 0.
     */
    private int outcome;
    private String backgroundName;
    /**
     * Stars from computeStars for the last result, 0 to 3. animateStarsUpTo animates only this
     * many stars, and the bonus and experience formulas add 0.3 × base per star.
     */
    private int earnedStars;
    private boolean resultAnimating;
    /**
     * Experience threshold of the level held before the last gain; nextXpThreshold holds the
     * threshold after it, and updateResultAnimation divides by one or the other.
     */
    private float xpThreshold;
    public boolean signInRequested = false;
    public int promoIndex;
    public boolean moreGamesPanelOpen;
    public int cardBack;
    public float boardExtent;
	public boolean pendingRelease;
	public String[] messageLines;
	public int[] opponentAvatars;
	public int tutorialStep;
	public float cardWidth;
	public boolean cantMove = false;
	public boolean signOutRequested = false;
	public boolean syncRequested = false;
	private float[] slideOffsets;
	private boolean levelUpCounted;
	private float nextXpThreshold;
	/**
	 * Advanced by updateResultAnimation for the result sequence, and by update while moveLogIndex
	 * is negative, where it is also reset to 0 after each icon bounce.
	 */
	private float animTimer;
	public boolean isRising;
	/**
	 * Horizontal position of the result banner and stars. initResultAnimation starts it 500 units
	 * to one side, and updateResultAnimation eases it toward 0.
	 */
	private float resultX;
	public int layoutMode;
	public float touchX;
	public float touchY;
	public int selectedIndex;
	public float offsetX;
	public int targetState;
	public float dragX;
	public float dragY;
	public boolean dealing;
	public boolean restored;
	public boolean menuOpen;
	/**
	 * Dash-joined versus wins, losses, draws, player level and session id, built by finishMatch.
	 */
	public String resultSummary;
	private boolean starsDone;
	public int rank;
	private int slideDirection;
	private int starCount;
	public boolean confirmOpen = false;
	private float flingX = 0.0F;
	private float flingY = 0.0F;
	private int frameCount = 0;
	public boolean showInterstitial = false;
	public boolean selecting = false;
	public int selectedCard = 0;
	public boolean showRatePrompt = false;
	private float zoom = 1.0F;
	public boolean initialized = false;
    /**
     * Seconds since the simulated opponent's last step, kept by update during online matches.
     */
    public float opponentStepTimer;
    public float matchTimer;
    public float panelOffset;
    /**
     * Score the simulated opponent steps toward; clearBoard sets 540. Normal steps continue while
     * its score stays at or below this value minus opponentSteps.
     */
    public int opponentGoal;
    /**
     * Steps taken by the simulated opponent. Past 50 its gains follow a second pattern, and each
     * step lowers the score limit at which steady gains begin.
     */
    public int opponentSteps;
    /**
     * Steps since the simulated opponent's last gain, compared with a random wait in update.
     */
    public int idleCount;
    public int smallGainCount;
    /**
     * Running score of the simulated opponent, copied into opponentBoard by setOpponentScore.
     */
    public short opponentScore;
    public boolean redrawAfterAd;
    public boolean hintsShown;
    public boolean newGameConfirmOpen;
    private float lastTouchX;
    private float lastTouchY;
    private float touchTime;
    private boolean touchHandled;
    public float scrollVelocity;
    public int selectedItem;
    public float boardWidth;
    private String xpText;
    public float boardHeight;
    public boolean hintVisible = false;
    public int tapCount = 0;
    public float hintTimer = 0.0F;
    public boolean hintRequested = false;
    public boolean menuRequested = false;
    private float boardScale = 1.0F;
    private boolean zoomed = false;
    public boolean confirmVisible = false;
    public boolean exitRequested = false;
    public boolean needsRefresh = false;
    public boolean resultSaved = false;
    public int animCount = 0;
    /**
     * Uncapped seconds accumulated by update; nothing in this class resets it.
     */
    public float timeSinceAd = 0.0F;
    public int dealSpeed;
    public boolean roundOver;
    /**
     * Scroll momentum for the options and statistics lists. onFling sets it, and the list handlers
     * decay it by 8% a frame and subtract two thirds of it from the scroll offset.
     */
    public float flingMomentum;
    public boolean gameOverMode = false;
    public boolean stylePanelOpen = false;
    public boolean autoFinish = false;
    public int menuType = 0;
    public float dealProgress = 0.0F;
    public int hoverIndex;
    public int animFrame = 0;
    public String[] labelTexts;
    public int activeColumn;
    public boolean cardSelected;
    public boolean dealt;
    public float flingSpeed;
    private boolean overlayVisible;
    public boolean touchDown = false;
    public boolean dragMoved = false;
    public boolean longPressed = false;
    public int dropCount = 0;
    public boolean hintUsed = false;
    public boolean undoUsed = false;
   public boolean touchLocked = false;
   private float motionY = 0;
   public int adPhase;
   public String countryCode;
   public int matchCountdown;
   public int bonusStage;
   /**
    * The hosting activity, cast from the context in the constructor; its resources, application
    * context and saveLocal are used here.
    */
   GameActivity activity;
   Font font;
   SpriteBatch spriteBatch;
   /**
    * Game rules, card table, boards and move log; every handler in this class reads and changes
    * it.
    */
   FreecellGame gameState;
   public OptionsMenu optionsMenu;
   /**
    * Owner of the touch slots: its index fields name the slot of each button, and touchInput holds
    * the slots with their flags and centers.
    */
   ButtonGroup buttonGroup;
   /**
    * Queue of opponent score events, locked while processQueuedEvents pops one.
    */
   EventQueue eventQueue;
   public Tween tween;
   public StatisticsPanel statisticsPanel;
   /**
    * Per-star state for the three result stars: scale, brightness, whether the burst has fired,
    * and whether showStar's animation runs. Every array here has length 3.
    */
   private float[] starScales;
   private float[] starAlphas;
   private boolean[] starPlaced;
   private boolean[] starAnimating;
   /**
    * Only its y is read here, as the target height of the result banner; updateScale sets it per
    * orientation and match state.
    */
   private ParticleEmitter resultAnchor;
   /**
    * List of deal numbers in values. randomWinnableDeal and winnableDealAt pick from it, and
    * startNewGame refreshes it.
    */
   public final IntTable winnableDeals;
   public FloatingText floatingText;
   /**
    * One burst emitter per star, started where each star lands.
    */
   private final ParticleEmitter[] starBursts;
   /**
    * Three confetti emitters with 16 particles each, positioned in columns under the banner and
    * drawn only for outcome 0.
    */
   private final ParticleEmitter[] confetti;
   /**
    * Reusable buffer for composed texts; each use starts with setLength(0), so no text survives
    * between uses.
    */
   StringBuffer textBuffer;
   TextRenderer textRenderer;

   /**
    * Builds the helpers, sets the GL blend state and lays the board out for portrait before
    * entering startup mode 0. The two pixel sizes only reach updateScale, which compares them with
    * the GL surface size to derive backgroundScale and textScale.
    */
   public GameBoardView(GameContext gameContext, float screenWidthPixels, float screenHeightPixels) {
      super(gameContext);
      activity = (GameActivity) gameContext;
      font = new Font(graphics);
      font.load();
      this.spriteBatch = new SpriteBatch(graphics, 150);
      this.gameState = new FreecellGame();
      this.optionsMenu = new OptionsMenu(activity);
      this.buttonGroup = new ButtonGroup();
      this.eventQueue = new EventQueue();
      this.tween = new Tween();
      this.statisticsPanel = new StatisticsPanel(activity);
      starScales = new float[3];
      starAlphas = new float[3];
      starPlaced = new boolean[3];
      starAnimating = new boolean[3];
      this.resultAnchor = new ParticleEmitter();
      this.winnableDeals = new IntTable();
      this.floatingText = new FloatingText();
      this.starBursts = new ParticleEmitter[3];
      this.confetti = new ParticleEmitter[3];
      for (int i = 0; i < 3; i++) {
         this.starBursts[i] = new ParticleEmitter();
         this.confetti[i] = new ParticleEmitter();
      }
      // Enable texturing and premultiplied-alpha blending
      GL10 gl10 = graphics.getGL();
      gl10.glEnable(GL10.GL_TEXTURE_2D);
      gl10.glEnable(GL10.GL_BLEND);
      gl10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
      this.graphics.setup();
      int width = this.graphics.getWidth();
      this.textBuffer = new StringBuffer("");
      // The renderer gets 800 / width as its scale; e.g. a 1080-pixel-wide surface gives about
      // 0.74.
      this.textRenderer = new TextRenderer(this.context, this.spriteBatch, 800.0f / width);
      this.isPortrait = true;
      // updateScale reads resultAnchor, gameState, buttonGroup, tween, optionsMenu and
      // statisticsPanel, so each of them is created above before this call.
      updateScale(true, screenWidthPixels, screenHeightPixels);
      initOpponents();
      initPromotions();
      // initTimeLabels needs textRenderer, created above, and builds the clock strings only once.
      initTimeLabels();
      // Mode 0 makes update call updateStartup and drawTitle on every frame.
      setMode(0);
   }

   /**
    * Startup step 10: closes panels, clears drag and fling state, refreshes the deal list and
    * buttons, resets the result animation and statistics, then copies the saved move notation into
    * gameState.moveLog with saveSnapshot.
    */
   private void startNewGame() {
      clearFlags();
      this.cardSpacing = 0.0f;
      this.matchPending = false;
      clearSelection();
      resetDrag();
      resetInput();
      this.winnableDeals.refresh();
      this.buttonGroup.refresh();
      Assets.font.name = StringCodec.lookup(this.pendingMessage);
      initResultAnimation();
      refreshStats();
      saveSnapshot();
   }

   /**
    * Deals seed with the auto-finish offer and the replay flag cleared first; restart is passed on
    * as startNewGame's first argument.
    */
   private void startDeal(boolean restart, int seed, boolean newGame) {
      if (newGame && GameActivity.saveData.effectSound) {
         Assets.clickSound.play(1.0f);
      }
      gameState.autoFinishing = false;
      gameState.replaying = false;
      // Every call deals its seed; newGame only decides the click above.
      gameState.startNewGame(restart, seed, true);
      // gameModeDealt becomes true only outside a match with a game mode above 0, and nothing in
      // this class sets it back to false.
      if (!gameState.matchMode && gameState.gameMode > 0) {
         this.gameModeDealt = true;
      }
   }

   /**
    * Rebuilds a saved game by redealing the saved seed and replaying every saved move; it acts
    * only in mode 1, which newGame sets just before calling it.
    */
   private void restoreSavedGame() {
      if (this.mode == 1) {
         // saveSnapshot copies the same notation into gameState.moveLog first, so the log holds
         // the moves replayed below and undoMove can replay it later.
         saveSnapshot();
         gameState.gameMode = GameActivity.saveData.notation.prevGameMode;
         gameState.dealType = GameActivity.saveData.notation.dealType;
         gameState.undoCount = GameActivity.saveData.notation.undoCount;
         gameState.seed = GameActivity.saveData.notation.boardGameSeed;
         gameState.moveLogIndex = GameActivity.saveData.notation.moveIndex;
         gameState.moveCount = GameActivity.saveData.notation.moveCount;
         // moveCountText mirrors moveCount, for example 42 becomes "42".
         gameState.moveCountText = String.valueOf(gameState.moveCount);
         SaveData gameSettings = GameActivity.saveData;
         // Both boards get the saved clock and the current player level.
         gameState.playerBoard.setClock(gameSettings.notation.gameTime, gameSettings.getPlayerLevel());
         gameState.opponentBoard.setClock(gameSettings.notation.gameTime, gameSettings.getPlayerLevel());
         // refreshBoard redeals gameState.seed, just taken from the save, with replaying set for
         // the loop below.
         refreshBoard(false);
         // Replay the saved moves; the pile is locked for the last one
         int i = 0;
         while (true) {
            if (i >= gameState.moveLogIndex) {
               break;
            }
            if (i < gameState.moveLogIndex) {
               if (i == gameState.moveLogIndex - 1) {
                  this.gameState.table.lastReplayStep = true;
               }
               MoveHistory savedGame = GameActivity.saveData.notation;
               // Each saved move replays as a press at the saved point (mode 0), then the drag flag
               // and drop target are set, then a release (mode 2). The saved arrays need at least
               // cardCount entries.
               this.gameState.handleTouch(savedGame.pickupPiles[i], savedGame.pickupRows[i], 0);
               this.gameState.dragged = GameActivity.saveData.notation.dragFlags[i] == 1;
               this.gameState.hoverSlot = GameActivity.saveData.notation.dropTargets[i];
               this.gameState.handleTouch(0.0f, 0.0f, 2);
            }
            i++;
         }
         // The replay and error flags are reset after the loop, whatever the last replayed move
         // left in them.
         this.gameState.table.lastReplayStep = false;
         this.gameState.replaying = false;
         this.gameState.invalidTouch = false;
         // After the replay, the auto-finish offer appears when every column is in order and no
         // auto-move runs; a save with zero moves goes through the same check.
         if (!this.gameState.allColumnsOrdered() || this.gameState.autoMoveActive) {
            return;
         }
         this.gameState.autoFinishing = true;
      }
   }

   /**
    * Redeals the current seed with replaying set and the auto-finish offer and last-step flag
    * cleared. restoreSavedGame and undoMove clear replaying themselves after replaying their moves
    * on top of this deal.
    */
   private void refreshBoard(boolean newGame) {
      this.gameState.autoFinishing = false;
      this.gameState.replaying = true;
      this.gameState.table.lastReplayStep = false;
      this.gameState.startNewGame(newGame, this.gameState.seed, true);
   }

   /**
    * Per-frame handler for modes 1 and 2. Card input and animations run first, then the update
    * dialog if open, then at most one button release is acted on, in the order below; each flag is
    * cleared before acting so the release is not seen again next frame.
    */
   private void updateTable() {
      processInput();
      this.gameState.updateAnimations(frameDelta);
      if (adLoading) {
         // spinnerPhase grows 12 units per second of frame time, so a 0.5 s frame adds 6.
         this.spinnerPhase += frameDelta * 12.0f;
      }
      if (gameState.matchMode) {
         gameState.playerBoard.sparks.update(frameDelta);
         this.gameState.opponentBoard.sparks.update(frameDelta);
      }
      this.gameState.menuBar.update(frameDelta);
      // An open update dialog ends the frame; only its button is read.
      if (updateDialogOpen) {
         handleUpdateButton();
         return;
      }
      // Each button is one slot in touchInput, named by an index field of buttonGroup.
      CardSlot[] buttons = buttonGroup.touchInput.slots;
      CardSlot resignButton = buttons[buttonGroup.resignButton];
      if (resignButton.released) {
         resignButton.released = false;
         // toggleSideMenu flips the menu state, and finishMatch(1) records a loss with winnerA
         // set, which can take one star away.
         toggleSideMenu();
         finishMatch(1);
         return;
      }
      // The continue button only flips the side menu and plays the move sound.
      CardSlot continueButton = buttons[buttonGroup.continueButton];
      if (continueButton.released) {
         continueButton.released = false;
         toggleSideMenu();
         if (GameActivity.saveData.effectSound) {
            Assets.moveSound.play(0.35f);
         }
         return;
      }
      CardSlot leftButton = buttons[buttonGroup.left];
      if (leftButton.released) {
         leftButton.released = false;
         // Both arrow buttons close the more-games panel; only the left one also starts an
         // automatic move.
         closeMoreGamesPanel();
         this.gameState.startAutoMove();
         return;
      }
      CardSlot rightButton = buttons[buttonGroup.right];
      if (rightButton.released) {
         rightButton.released = false;
         closeMoreGamesPanel();
         return;
      }
      CardSlot newGameYes = buttons[buttonGroup.newGameConfirm];
      if (newGameYes.released) {
         newGameYes.released = false;
         toggleNewGameConfirm();
         if (GameActivity.saveData.effectSound) {
            Assets.moveSound.play(0.35f);
         }
         // When a middle ad is due, redealWithAd(1) deals again and asks for the ad.
         if (isMiddleAdDue()) {
            redealWithAd(1);
            return;
         }
         // Passing true counts the running game as a loss in statistics slot 0 before the new
         // deal.
         newRandomGame(this.gameState.dealType, true);
         return;
      }
      CardSlot newGameNo = buttons[buttonGroup.newGameCancel];
      if (newGameNo.released) {
         newGameNo.released = false;
         if (GameActivity.saveData.effectSound) {
            Assets.moveSound.play(0.35f);
         }
         toggleNewGameConfirm();
         return;
      }
      CardSlot newGameButton = buttons[buttonGroup.newGame];
      if (newGameButton.released) {
         newGameButton.released = false;
         // Only raises newGameRequested; no method of this class reads it.
         newGameRequested = true;
         if (GameActivity.saveData.effectSound) {
            Assets.moveSound.play(0.35f);
            return;
         }
         return;
      }
      CardSlot helpButton = buttons[buttonGroup.help];
      if (helpButton.released) {
         helpButton.released = false;
         toggleNewGameConfirm();
         return;
      }
      CardSlot restartYes = buttons[buttonGroup.restartConfirm];
      if (restartYes.released) {
         restartYes.released = false;
         if (GameActivity.saveData.effectSound) {
            Assets.moveSound.play(0.35f);
         }
         toggleRestartConfirm();
         // nextDeal takes the seed before the ad check, so it is set on both paths.
         this.gameState.nextDeal = this.gameState.seed;
         if (isMiddleAdDue()) {
            redealWithAd(1);
            return;
         }
         newRandomGame(this.gameState.dealType, true);
         return;
      }
      CardSlot restartNo = buttons[buttonGroup.restartCancel];
      if (restartNo.released) {
         restartNo.released = false;
         if (GameActivity.saveData.effectSound) {
            Assets.moveSound.play(0.35f);
         }
         toggleRestartConfirm();
         return;
      }
      CardSlot previewButton = buttons[buttonGroup.openStoreButton];
      if (previewButton.released) {
         previewButton.released = false;
         // The preview button only sets promoPageRequested and plays the move sound.
         this.promoPageRequested = true;
         if (GameActivity.saveData.effectSound) {
            Assets.moveSound.play(0.35f);
         }
      }
   }

   // Staged startup: load assets, start the game, then deal once ready
   private void updateStartup() {
      // startupStep steps once per call. Call 9 loads assets with soundsLoaded cleared first, call
      // 10 starts the game, call 11 marks dirty, and call 12 does nothing.
      int i = this.startupStep + 1;
      this.startupStep = i;
      if (i == 9) {
         Assets.soundsLoaded = false;
         Assets.load(this.context);
      } else if (i == 10) {
         startNewGame();
      } else if (i == 11) {
         this.dirty = true;
      } else if (i > 12 && this.elapsedTime >= 5.5f && Assets.font != null && GameActivity.saveData != null && Assets.soundsLoaded) {
         // A player with a finished game or a saved seed goes to newGame(false, ...), which
         // restores a saved game or deals a random one; a new player gets tutorial page 0 in mode
         // 8, but only with messageCode 0 and no match state. Otherwise mode 0 stays and the check
         // repeats next frame.
         if (GameActivity.saveData.getTotalGames() > 0 || GameActivity.saveData.notation.boardGameSeed > 0) {
            newGame(false, this.pendingAction);
         } else if (this.messageCode == 0 && !this.gameState.matchMode && !this.matchPending) {
            this.tutorialPage = 0;
            this.gameState.restartGame(0);
            setMode(8);
         }
      }
   }

   /**
    * Clears the match request and the ad check and ad loading flags.
    */
   private void clearFlags() {
      matchRequested = false;
      adCheckRequested = false;
      adLoading = false;
   }

   /**
    * Sets the opponent's score from the next queued event id; update calls it only while the clock
    * runs in a match with messageCode 2 to 5.
    */
   private void processQueuedEvents() {
      // The event queue is locked while one queued event is taken, and at most one event is handled
      // per call.
      synchronized (this.eventQueue) {
         QueueSlot animationEvent = this.eventQueue.pop();
         if (animationEvent != null) {
            setOpponentScore(animationEvent.id);
         }
      }
   }

   // Handles pending touch input; returns the result of a card drop, or 0
   private int processInput() {
      // A win found during a release below sets gameWon, and it is scored here at the start of the
      // next call.
      if (gameState.gameWon) {
         gameState.gameWon = false;
         PlayerBoard deck = gameState.playerBoard;
         // Time bonus: the score minus the elapsed seconds (or, in a match, minus the seconds left
         // of 540), times 10, floored at 0. E.g. score 500 after 120 s outside a match adds (500 -
         // 120) × 10 = 3800; in a match at 100 s it adds (500 - 440) × 10 = 600; score 100 at 200
         // s adds 0.
         int scrolled = deck.score - (int) (!gameState.matchMode ? deck.elapsedTime : 540.0F - deck.elapsedTime);
         if ((scrolled = scrolled * 10) < 0) scrolled = 0;
         deck.addPoints(scrolled);
         // Mode 1 logs the win by deal type and ends the solo game; mode 2 ends the match as code
         // 0, a player win. Other modes only add the points.
         if (this.mode == 1) {
            if (this.gameState.dealType == 0) {
               if (GameActivity.analytics != null) {
                  textBuffer.setLength(0);
                  textBuffer.append("Gamemode");
                  textBuffer.append(gameState.gameMode);
                  textBuffer.append("_WIN");
                  GameActivity.logIntEvent("RandomDeal", textBuffer.toString(), gameState.seed);
               }
            } else if (this.gameState.dealType == 1 && GameActivity.analytics != null) {
               textBuffer.setLength(0);
               textBuffer.append("Gamemode");
               textBuffer.append(gameState.gameMode);
               textBuffer.append("_WIN");
               GameActivity.logIntEvent("WinningDeal", textBuffer.toString(), gameState.seed);
            }

            finishGame(0);
         } else if (this.mode == 2) {
            finishMatch(0);
         }
      }
      // Card and toolbar input is skipped while an automatic move runs; the slot's flags stay set
      // until the move ends.
      if (!this.gameState.autoMoveActive) {
         CardSlot button = buttonGroup.touchInput.slots[buttonGroup.primary];
         if (button.pressed) {
            button.pressed = false;
            float x = button.touchX;
            float y = button.touchY;
            // A press with the side menu closed is handled only off any pile. With it open, every press
            // is handled.
            if (!this.sideMenuOpen) {
               // findPileAt both tests the point and starts a pickup; a negative result sends the
               // press to the toolbar.
               if (findPileAt(x, y) < 0) {
                  handleToolbarTouch(x, y, true);
               }
            } else {
               handleToolbarTouch(x, y, true);
            }
         }
         // Drag positions only matter once a pile is selected; with none, the dragging flag is
         // still consumed.
         if (button.dragging) {
            button.dragging = false;
            if (this.gameState.selectedPile > -1) {
               float x = button.touchX;
               float y = button.touchY;
               float grabX = button.grabX;
               float grabY = button.grabY;
               float dx = grabX - x;
               // Two thresholds apply. Past 15 x cardScale the move counts as moved, and past
               // 30 x it counts as dragging. With cardScale 0.265, that is about 4 and 8 units.
               // Neither flag is cleared here.
               if (Math.abs(dx) > 15.0f * cardScale || Math.abs(grabY - y) > 15.0f * cardScale) {
                  this.gameState.dragStarted = true;
               }
               if (this.gameState.dragStarted) {
                  this.gameState.handleTouch(x, y, 1);
               }
               if (Math.abs(dx) > 30.0f * cardScale || Math.abs(grabY - y) > 30.0f * cardScale) {
                  this.gameState.dragged = true;
               }
               if (this.gameState.dragged) {
                  // The drag offset is added so the hover test follows the card's position rather
                  // than the finger.
                  updateHoverIndices(x + this.gameState.dragOffsetX, y + this.gameState.dragOffsetY);
               }
            }
         }
         if (button.released) {
            button.released = false;
            float x = button.touchX;
            float y = button.touchY;
            int moveResult;
            int touchResult;
            if (this.gameState.selectedPile > -1) {
               // handleTouch with mode 2 drops the selection; results 1, 2 and 3 are handled
               // below, and other values need no action here.
               moveResult = this.gameState.handleTouch(x, y, 2);
               if (moveResult == 1) {
                  if (GameActivity.semiAutoComplete > 0) {
                     if (!this.gameState.replaying) {
                        this.gameState.enableAutoMove();
                     }
                  }
                  // Drag speeds are zeroed only during a match, while GameFlags.onlineMatch is set.
                  if (this.gameState.matchMode && GameFlags.onlineMatch) {
                     this.dragSpeed = 0.0f;
                     this.dragSpeedY = 0.0f;
                  }
               } else if (moveResult == 2) {
                  // The conditional binds before the multiply, so portrait uses a fixed 200 and
                  // only landscape's 150 is scaled.
                  this.floatingText.start(this.isPortrait ? 200.0f : 150.0f * screenScale, 1.2f, this.context.getResources().getString(R.string.game2like));
                  if (GameActivity.saveData.effectSound) {
                     Assets.winSound.play(1.0f);
                  }
               } else if (moveResult == 3) {
                  if (!this.gameState.autoMoveActive) {
                     this.gameState.autoFinishing = true;
                  }
                  // The ordered columns are checked for a win; a win ends the auto-finish offer
                  // and any auto-move.
                  this.gameState.gameWon = this.gameState.isGameWon();
                  if (this.gameState.gameWon) {
                     this.gameState.autoFinishing = false;
                     this.gameState.autoMoveActive = false;
                  }
               }
               // invalidTouch set during the pickup is cleared on every release, whichever branch
               // ran.
               this.gameState.invalidTouch = false;
               touchResult = 0;
            } else {
               // With no selection the release goes to the toolbar; a result below 1 without an
               // error means the tap hit nothing.
               touchResult = handleToolbarTouch(x, y, false);
               if (!this.gameState.invalidTouch && touchResult < 1 && !this.sideMenuOpen) {
                  float grabY = buttonGroup.touchInput.slots[buttonGroup.primary].grabY;
                  float bottomY = this.isPortrait ? 400.0f : 320.0f * screenScale;
                  // While the bar is hidden the band loses 80 × sizeFactor at the bottom; e.g.
                  // portrait with the bar hidden and sizeFactor 1 accepts grabY between -100 and
                  // 320.
                  SlideMenu track = this.gameState.menuBar;
                  boolean shown = track.shown;
                  // A tap that selects nothing toggles the menu bar only inside a vertical band. In
                  // portrait, volume 0.5 and unmuted, that band is endY between -100 and 360.
                  if (grabY < bottomY - (!shown ? 80.0f * track.sizeFactor : 0.0f) && grabY > (this.isPortrait ? -100.0f : -30.0f * screenScale)) {
                     track.setShown(!shown);
                  }
               }
               this.gameState.invalidTouch = false;
               moveResult = 0;
            }
            // sideMenuOpen survives only when handleToolbarTouch returned 1. The selection branch sets
            // touchResult to 0, so a release there always ends sideMenuOpen.
            if (touchResult != 1) {
               this.sideMenuOpen = false;
            }
            // The toolbar branch returns 0; only a card drop returns a move result.
            return moveResult;
         }
      }
      return 0;
   }

    /**
     * Draws the table in layers: background, slot frames, shadows and faces of cards not flagged
     * hidden, free cells, the top three foundation cards, then every card flagged hidden, the held
     * cards with their frame, the status bar, foundation bursts and last any open dialog. A later
     * layer covers an earlier one, so cards flagged hidden appear above the rest.
     */
    private void drawTable() {
        drawBackground();
        this.spriteBatch.begin(Assets.boardBackground);
        // Slots 0 to 15 in table order; indices 12 to 15 are the foundations and also get their
        // foundation art at 0.9 × cardScale.
        for (int i = 0; i < 16; i++) {
            ParticleEmitter cell = this.gameState.table.slots[i];
            float cellX = cell.x;
            float cellY = cell.y;
            if (i > 11) {
                this.spriteBatch.draw(cellX, cellY, cardScale * 0.9f, cardScale * 0.9f, Assets.foundationSlots[i - 12]);
            }
            this.spriteBatch.draw(cellX, cellY, cardScale * 1.12f, cardScale * 1.07f, Assets.cardSlot);
        }
        // All tableau shadows are drawn in their own pass before any tableau face, so within this
        // layer a shadow lies under every face.
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 39; row++) {
                Card card = this.gameState.table.tableau[col][row];
                if (!card.hidden) {
                    int rank = card.rank;
                    int suit = card.suit;
                    // A rank or suit of -1 marks an empty entry, and such entries are skipped in
                    // every pass.
                    if (rank > -1 && suit > -1) {
                        float cardX = card.posX;
                        float cardY = card.posY;
                        if (card.faceUp) {
                            this.spriteBatch.draw(cardX, cardY + (cardScale * GameActivity.shadowOffset), cardScale * 1.05f, cardScale * 1.07f, Assets.cardShadow);
                        }
                    }
                }
            }
        }
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 39; row++) {
                Card card = this.gameState.table.tableau[col][row];
                if (!card.hidden) {
                    int rank = card.rank;
                    int suit = card.suit;
                    if (rank > -1 && suit > -1) {
                        float cardX = card.posX;
                        float cardY = card.posY;
                        boolean faceUp = card.faceUp;
                        boolean highlighted = card.movable;
                        boolean hinted = card.needsSpace;
                        boolean isMarked = card.matchHighlighted; // a next card for the tapped foundation
                        if (faceUp) {
                            // Face index is rank + suit × 13, 0 to 51 for ranks 0 to 12 and suits
                            // 0 to 3; e.g. rank 4 of suit 2 is texture 30.
                            this.spriteBatch.draw(cardX, cardY, cardScale * 1.12f, cardScale * 1.07f, Assets.cardFaces[rank + (suit * 13)]);
                            if (isMarked) {
                                this.spriteBatch.draw(cardX, cardY, cardScale * 1.12f, cardScale * 1.07f, Assets.matchHighlight);
                            }
                            // Hint marks show outside the tutorial when noneFaceActive is 1: cards
                            // that can't move get an outline, and cards flagged needsSpace get a
                            // dot.
                            if (this.mode != 8 && GameActivity.noneFaceActive == 1) {
                                if (!highlighted) {
                                    this.spriteBatch.draw(cardX, cardY, cardScale * 1.12f, cardScale * 1.07f, Assets.hintOutline);
                                }
                                if (hinted) {
                                    this.spriteBatch.draw(cardX, cardY, cardScale * 1.12f, cardScale * 1.07f, Assets.hintDot);
                                }
                            }
                        }
                    }
                }
            }
        }
        for (int col = 0; col < 4; col++) {
            Card cell = this.gameState.table.freeCells[col];
            if (!cell.hidden) {
                int rank = cell.rank;
                int suit = cell.suit;
                boolean isMarked = cell.matchHighlighted;
                if (rank > -1 && suit > -1) {
                    float cellX = cell.posX;
                    float cellY = cell.posY;
                    this.spriteBatch.draw(cellX, cellY + (cardScale * GameActivity.shadowOffset), cardScale * 1.12f, cardScale * 1.07f, Assets.cardShadow);
                    this.spriteBatch.draw(cellX, cellY, cardScale * 1.12f, cardScale * 1.07f, Assets.cardFaces[rank + (suit * 13)]);
                    if (isMarked) {
                        this.spriteBatch.draw(cellX, cellY, cardScale * 1.12f, cardScale * 1.07f, Assets.matchHighlight);
                    }
                }
            }
        }
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 13; row++) {
                Card card = this.gameState.table.foundations[col][row];
                if (!card.hidden) {
                    int rank = card.rank;
                    int suit = card.suit;
                    int topIndex = (this.gameState.table.foundationCount(col) - 1);
                    // only the top three cards of each foundation are drawn
                    if (rank > -1 && suit > -1 && row <= topIndex && row >= topIndex - 2) {
                        card = this.gameState.table.foundations[col][row];
                        float cardX = card.posX;
                        float cardY = card.posY;
                        if (row == topIndex) {
                            this.spriteBatch.draw(cardX, cardY + (cardScale * GameActivity.shadowOffset), cardScale * 1.05f, cardScale * 1.07f, Assets.cardShadow);
                        }
                        this.spriteBatch.draw(cardX, cardY, cardScale * 1.12f, cardScale * 1.07f, Assets.cardFaces[rank + (suit * 13)]);
                    }
                }
            }
            // When lastSelectedSlot is outside 0..3, no foundation gets the marker.
            if (col == this.gameState.lastSelectedSlot) {
                ParticleEmitter foundation = this.gameState.table.slots[col + 12];
                float foundX = foundation.x;
                float foundY = foundation.y;
                this.spriteBatch.draw(foundX, foundY, cardScale * 1.12f, cardScale * 1.07f, Assets.matchHighlight);
            }
        }
        // Second set of passes: cards flagged hidden, drawn above everything drawn before them.
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 39; row++) {
                Card card = this.gameState.table.tableau[col][row];
                if (card.hidden) {
                    int rank = card.rank;
                    int suit = card.suit;
                    if (rank > -1 && suit > -1) {
                        float cardX = card.posX;
                        float cardY = card.posY;
                        boolean faceUp = card.faceUp;
                        boolean hinted = card.needsSpace;
                        if (faceUp) {
                            this.spriteBatch.draw(cardX, cardY + (cardScale * GameActivity.shadowOffset), cardScale * 1.05f, cardScale * 1.07f, Assets.cardShadow);
                            this.spriteBatch.draw(cardX, cardY, cardScale * 1.12f, cardScale * 1.07f, Assets.cardFaces[rank + (suit * 13)]);
                            if (this.mode != 8 && GameActivity.noneFaceActive == 1 && hinted) {
                                this.spriteBatch.draw(cardX, cardY, cardScale * 1.12f, cardScale * 1.07f, Assets.hintDot);
                            }
                        }
                    }
                }
            }
        }
        for (int col = 0; col < 4; col++) {
            Card cell = this.gameState.table.freeCells[col];
            if (cell.hidden) {
                int rank = cell.rank;
                int suit = cell.suit;
                if (rank > -1 && suit > -1) {
                    float cellX = cell.posX;
                    float cellY = cell.posY;
                    this.spriteBatch.draw(cellX, cellY + (cardScale * GameActivity.shadowOffset), cardScale * 1.12f, cardScale * 1.07f, Assets.cardShadow);
                    this.spriteBatch.draw(cellX, cellY, cardScale * 1.12f, cardScale * 1.07f, Assets.cardFaces[rank + (suit * 13)]);
                }
            }
        }
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 13; row++) {
                Card card = this.gameState.table.foundations[col][row];
                if (card.hidden) {
                    int rank = card.rank;
                    int suit = card.suit;
                    if (rank > -1 && suit > -1) {
                        float cardX = card.posX;
                        float cardY = card.posY;
                        // In this pass only row 0 of a foundation casts a shadow.
                        if (row == 0) {
                            this.spriteBatch.draw(cardX, cardY + (cardScale * GameActivity.shadowOffset), cardScale * 1.05f, cardScale * 1.07f, Assets.cardShadow);
                        }
                        this.spriteBatch.draw(cardX, cardY, cardScale * 1.12f, cardScale * 1.07f, Assets.cardFaces[rank + (suit * 13)]);
                    }
                }
            }
        }
        // Counts the held cards with a valid rank and suit; the count sizes the frame drawn around
        // them.
        int wasteCount = 0;
        for (int i = 0; i < 13; i++) {
            Card card = this.gameState.table.heldCards[i];
            int rank = card.rank;
            int suit = card.suit;
            if (rank > -1 && suit > -1) {
                wasteCount++;
            }
        }
        if (wasteCount > 0) {
            // Frame around the held stack, anchored on the first held card and raised by heldLift:
            // top, stretched middle and bottom pieces. E.g. with 3 cards, cardScale 1 and no lift
            // the stack height is 46 × 2 + 133.75 = 225.75, the top piece sits at posY - 63.875,
            // the bottom at posY + 155.875, and the middle is scaled to 225.75 - 21.4 - 6 =
            // 198.35.
            this.spriteBatch.draw(this.gameState.table.heldCards[0].posX + (this.gameState.table.heldLift * cardScale), this.gameState.table.heldCards[0].posY + ((23 * (wasteCount - 1)) * cardScale) - (((46 * (wasteCount - 1)) + 133.75f) * cardScale * 0.5f) + (cardScale * 3.0f) + (this.gameState.table.heldLift * cardScale), cardScale * 1.12f, cardScale * 1.07f, Assets.heldFrameTop);
            this.spriteBatch.draw(this.gameState.table.heldCards[0].posX + (this.gameState.table.heldLift * cardScale), this.gameState.table.heldCards[0].posY + (((wasteCount - 1) * 23) * cardScale) + (this.gameState.table.heldLift * cardScale), cardScale * 1.12f, (((46 * (wasteCount - 1)) + 133.75f) * cardScale) - (20.0f * cardScale * 1.07f) - (cardScale * 6.0f), Assets.heldFrameMiddle);
            this.spriteBatch.draw(this.gameState.table.heldCards[0].posX + (this.gameState.table.heldLift * cardScale), this.gameState.table.heldCards[0].posY + (((wasteCount - 1) * 23) * cardScale) + (((46 * (wasteCount - 1)) + 133.75f) * cardScale * 0.5f) - (3.0f * cardScale) + (this.gameState.table.heldLift * cardScale), cardScale * 1.12f, cardScale * 1.07f, Assets.heldFrameBottom);
        }
        for (int i = 0; i < 13; i++) {
            Card card = this.gameState.table.heldCards[i];
            int rank = card.rank;
            int suit = card.suit;
            boolean hinted = card.needsSpace;
            if (rank > -1 && suit > -1) {
                float cardX = card.posX;
                float cardY = card.posY;
                this.spriteBatch.draw(cardX, cardY + (cardScale * GameActivity.shadowOffset), cardScale * 1.05f, cardScale * 1.07f, Assets.cardShadow);
                this.spriteBatch.draw(cardX, cardY, cardScale * 1.12f, cardScale * 1.07f, Assets.cardFaces[rank + (suit * 13)]);
                if (GameActivity.noneFaceActive == 1 && hinted) {
                    this.spriteBatch.draw(cardX, cardY, cardScale * 1.12f, cardScale * 1.07f, Assets.hintDot);
                }
            }
        }
        this.spriteBatch.end();
        drawStatusBar();
        this.spriteBatch.begin(Assets.boardBackground);
        // Each foundation with an active burst draws 16 particles tinted by their life and turned
        // 180 degrees per second of the slot's elapsed time.
        for (int i = 0; i < 4; i++) {
            if (this.gameState.table.slots[i + 12].burst) {
                for (int j = 0; j < 16; j++) {
                    ParticleEmitter mi = this.gameState.table.slots[i + 12];
                    Particle p = mi.particles[j];
                    float px = p.posX;
                    float py = p.posY;
                    float alpha = p.life;
                    float size = 0.2f;
                    float rot = mi.elapsed * 180.0f;
                    GlHolder.getGl().glColor4f(alpha, alpha, alpha, alpha);
                    this.spriteBatch.drawRotated(px, py, size, size, rot, Assets.particleUnit);
                    this.spriteBatch.end();
                }
            }
        }
        // Color is reset to white before the overlays.
        GlHolder.getGl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        // Overlays follow in a fixed order, so the update dialog covers any other open panel.
        if (this.adLoading) {
            drawLoading();
        }
        if (this.sideMenuOpen) {
            drawSideMenu();
        }
        if (this.newGameConfirmOpen) {
            drawNewGameConfirm();
        }
        if (this.moreGamesPanelOpen) {
            drawMoreGamesPanel();
        }
        if (this.restartConfirmOpen) {
            drawRestartConfirm();
        }
        if (this.updateDialogOpen) {
            drawUpdateDialog();
        }
    }

    /**
     * Maps a value to a band from 0 to 9: 0 to 999 gives 0, 200-wide bands up to 2399 give 1 to 7,
     * 2400 to 2699 gives 8, and anything else, negatives included, gives 9. Callers pass a rating
     * divided by 10; e.g. rating 14500 gives 1450 and band 3.
     */
    public static int scoreToLevel(int score) {
        if (score >= 0 && score <= 999) {
            return 0;
        }
        if (score >= 1000 && score <= 1199) {
            return 1;
        }
        if (score >= 1200 && score <= 1399) {
            return 2;
        }
        if (score >= 1400 && score <= 1599) {
            return 3;
        }
        if (score >= 1600 && score <= 1799) {
            return 4;
        }
        if (score >= 1800 && score <= 1999) {
            return 5;
        }
        if (score >= 2000 && score <= 2199) {
            return 6;
        }
        if (score >= 2200 && score <= 2399) {
            return 7;
        }
        if (score >= 2400 && score <= 2699) {
            return 8;
        }
        return 9;
    }

    // zoom swings back and forth between 0.98 and 1.02
    private void updatePulse(float deltaTime) {
        // resultZoomShrinking is used here as the direction: false grows the zoom, true shrinks it. One
        // step can pass a bound by up to 0.037*deltaTime before the direction flips.
        if (!this.resultZoomShrinking) {
            // resultZoom widens the result banner while its reciprocal narrows it in
            // drawResultOverlay; at the capped step of 0.019 s one swing from 0.98 to 1.02 takes
            // about 57 frames.
            this.resultZoom += 0.037f * deltaTime;
            if (this.resultZoom >= 1.02f) {
                this.resultZoomShrinking = true;
                return;
            }
            return;
        }
        this.resultZoom -= 0.037f * deltaTime;
        if (this.resultZoom <= 0.98f) {
            this.resultZoomShrinking = false;
        }
    }

    /**
     * Draws the title logo scaled by textScale and one fixed line of text below the center.
     */
    private void drawTitle() {
        this.spriteBatch.begin(Assets.titleBackground);
        this.spriteBatch.draw(0.0f, 0.0f, textScale * 1.15f, textScale * 1.15f, Assets.titleLogo);
        this.spriteBatch.end();
        this.textRenderer.drawText(-500.0f, 600.0f, "Examplesoft", 0, 20);
    }

    /**
     * The code is stored in messageCode, which drawMessage switches on.
     */
    public void setMessageCode(int messageCode) {
        this.messageCode = messageCode;
    }

    /**
     * Mode 4 drawing: the table and the result overlay, then a line of text chosen by messageCode,
     * 50 units above resultY so it moves with the banner.
     */
    public void drawMessage() {
        drawTable();
        drawResultOverlay();
        // Text shows only while the fractional second of elapsedTime is above 0.5, so it blinks
        // once per second; at 3.7 s it shows, at 4.2 s it doesn't.
        if (!(this.elapsedTime - ((int) this.elapsedTime) > 0.5f)) {
            return;
        }
        // Codes 1 to 3 and anything above 6 show no text.
        switch (this.messageCode) {
            case 0:
                this.textRenderer.drawText(0.0f, this.resultY - 50.0f, this.context.getResources().getString(R.string.dialog_prompt), 0, 25);
                return;
            case 4:
                this.textRenderer.drawText(0.0f, this.resultY - 50.0f, this.context.getResources().getString(R.string.dialog_continue), 0, 25);
                return;
            case 5:
                this.textRenderer.drawText(0.0f, this.resultY - 50.0f, this.context.getResources().getString(R.string.dialog_replay), 0, 25);
                return;
            case 6:
                // With code 6, an outcome other than 0 or 1 shows no text.
                if (this.outcome == 0) {
                    this.textRenderer.drawText(0.0f, this.resultY - 50.0f, this.context.getResources().getString(R.string.dialog_win), 0, 25);
                    return;
                } else if (this.outcome == 1) {
                    this.textRenderer.drawText(0.0f, this.resultY - 50.0f, this.context.getResources().getString(R.string.dialog_lose), 0, 25);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Switches screens. Besides storing mode it restarts elapsedTime, which the startup wait and
     * the blinking texts time from, and for modes 1 to 8 clears every touch slot and activates
     * only the slots that screen handles. Mode 0 and unknown values leave the touch slots and the
     * menu bar as they were.
     */
    public void setMode(int mode) {
        this.mode = mode;
        this.elapsedTime = 0.0f;
        this.dragDistance = 0.0f;
        switch (mode) {
            case 1:
            case 2:
                this.gameState.menuBar.focusIndex = 2;
                this.gameState.menuBar.setShown(false);
                this.buttonGroup.touchInput.resetAll();
                this.buttonGroup.touchInput.activateSlot(this.buttonGroup.idle);
                return;
            case 3:
            case 4:
                this.gameState.menuBar.focusIndex = 2;
                resetZoom();
                this.sideMenuOpen = false;
                this.gameState.menuBar.setShown(false);
                this.buttonGroup.touchInput.resetAll();
                // Modes 3 and 4 enable the five result buttons in this order.
                this.buttonGroup.touchInput.activateSlot(this.buttonGroup.resultFirstButton);
                this.buttonGroup.touchInput.activateSlot(this.buttonGroup.resultSecondButton);
                this.buttonGroup.touchInput.activateSlot(this.buttonGroup.rewardFirstButton);
                this.buttonGroup.touchInput.activateSlot(this.buttonGroup.rewardSecondButton);
                this.buttonGroup.touchInput.activateSlot(this.buttonGroup.rewardThirdButton);
                return;
            case 5:
                this.gameState.menuBar.focusIndex = 1;
                this.gameState.menuBar.setShown(false);
                this.buttonGroup.touchInput.resetAll();
                // When updateRequired, updateDialogOpen is set, and drawTable then draws the update dialog. No other
                // mode clears it here.
                if (!this.updateRequired) {
                    this.buttonGroup.touchInput.activateSlot(this.buttonGroup.idle);
                    return;
                } else {
                    this.updateDialogOpen = true;
                    this.buttonGroup.touchInput.activateSlot(this.buttonGroup.updateDialogButton);
                    return;
                }
            case 6:
            case 7:
                this.gameState.menuBar.focusIndex = 0;
                this.gameState.menuBar.setShown(false);
                // Modes 6 and 7 return statisticsPanel to position 0.
                this.statisticsPanel.page = 0;
                this.buttonGroup.touchInput.resetAll();
                this.buttonGroup.touchInput.activateSlot(this.buttonGroup.idle);
                return;
            case 8:
                this.gameState.menuBar.focusIndex = 2;
                this.sideMenuOpen = false;
                // The tutorial shows the menu bar; the other modes set here hide it.
                this.gameState.menuBar.setShown(true);
                this.buttonGroup.touchInput.resetAll();
                this.buttonGroup.touchInput.activateSlot(this.buttonGroup.idle);
                return;
            default:
                return;
        }
    }

	/**
	 * Draws the options list scrolled by scrollY: thin separators, wider separators under section
	 * rows, icons and texts, then the toolbar and the style panel if it is open. Each pass skips
	 * rows outside the visible band.
	 */
	public void drawOptions() {
		OptionsMenu model = optionsMenu;
		// placeOffset moves every row; e.g. listTopY -300 and scrollY 140 give -440, placing row
		// 3's separator at 3 × 70 + 35 - 440 = -195.
		float placeOffset = -model.scrollY + model.listTopY;
		
		drawBackground();
		
		spriteBatch.begin(Assets.spriteSheet);
		
		// The equal 0.37 in all four channels dims the separators under the premultiplied blend
		// set in the constructor.
		GlHolder.getGl().glColor4f(0.37f, 0.37f, 0.37f, 0.37f);
		
		//thin separators under the ordinary rows
		for(int i = 0; i < optionsMenu.itemCount; i++){
			
			float y = i * 70 + 35 + placeOffset;
			
			// Culling bounds: a fixed ±400 in portrait, ±320 * screenScale in landscape (about
			// ±225 when screenScale is 0.70).
			if(isPortrait){
				if(y < -400 || y > 400){
					continue;
				}				
				
			} else if(y < -320 * screenScale || y > 320 * screenScale){
				continue;
			}
			
			// Rows 1, 5, 8, 12, 15 and 19 skip the thin line here and get the wider one in the
			// next pass.
			if( i==1 || i==5 || i==8 || i==12 || i==15  || i==19) {
				continue;
			}			
			
			float drawWidth = isPortrait ? screenScale * 50 : 64f;
			
			spriteBatch.draw(0, y, drawWidth, 0.1f, Assets.shade);
		}
		
		spriteBatch.end();
		
		GlHolder.getGl().glColor4f(1,1,1,1);
		
		//wider separators under the rows 1, 5, 8, 12, 15 and 19
		for(int i = 0; i < optionsMenu.itemCount; i++){
			
			float y = i * 70 + 35 + placeOffset;
			
			if(isPortrait){
				if(y < -400 || y > 400){
					continue;
				}				
				
			} else if(y< -320 * screenScale || y > 320 * screenScale){
				continue;
			}
			
			if( i==1 || i==5 || i==8 || i==12 || i==15  || i==19) {				
				float drawWidth = isPortrait ? screenScale * 64 : 80f;
				spriteBatch.draw(0, y, drawWidth, 0.2f, Assets.shade);
			}
		}
		
		//icons of the rows
		for(int i = 0; i < optionsMenu.itemCount; i++){
			ParticleEmitter item = optionsMenu.items[i];
			
			float itemX = item.x, itemY = item.y + placeOffset;
			boolean selected = item.checked;
			
			if(isPortrait){
				if(itemY < -400 || itemY > 400){
					continue;
				}				
				
			} else if(itemY < -320 * screenScale || itemY > 320 * screenScale){
				continue;
			}			
			
			// These rows draw no rank or suit icon. Row 2 shows its arrow only under the same
			// condition that handleOptionRow case 2 checks and that the "How to Play?" text uses.
			if(i == 0 || i==2 || i==6 || i==9 || i==13 || i ==16 ){
				if(i == 0){
					spriteBatch.drawRotated(itemX, itemY, 0.5f, 0.5f, 2, 90f, Assets.arrow);
				} else if(i == 2 && messageCode == 0 && !gameState.matchMode
						&& !matchPending) {
					spriteBatch.drawRotated(itemX, itemY, 0.5f, 0.5f, 2, 90f, Assets.arrow);					
				}				
				continue;
			}
			
			// Rows 10 to 12 and 17 to 19 show an arrow instead of a check icon; handleOptionRow
			// opens panels or raises requests for them instead of toggling a setting.
			if(i == 10 || i== 11 || i== 12 || i== 17 || i== 18 || i==19){
				spriteBatch.drawRotated(itemX, itemY, 0.5f, 0.5f, 2, 90, Assets.arrow);
			} else {
				// Rows below 13 use a radio icon at 0.4 scale; later rows use a sound icon at
				// 0.5. The selected flag picks the second texture of each pair, and row 15 uses
				// sound icons 2 and 3 instead of 0 and 1.
				spriteBatch.drawAligned(itemX, itemY, i<13?0.4f:0.5f, i<13?0.4f:0.5f, 2, 
						i<13 ?
								Assets.radioIcons[selected?1:0]
								: Assets.soundIcons[i==15?2+(selected?1:0):0+(selected?1:0)]);
			}			
		}
		
		spriteBatch.end();		
		
		//texts of the rows
		for(int i = 0; i < optionsMenu.itemCount; i++){
			// Texts use i × 70 without the 35 offset, so they sit half a row above their
			// separators.
			float itemY = i * 70 + placeOffset;
			if(isPortrait){
				if(itemY < -400 || itemY > 400){
					continue;
				}				
				
			} else if(itemY< -320 * screenScale || itemY > 320 * screenScale){
				continue;
			}
			
			if(i == 0){
				textRenderer.drawText(optionsMenu.items[i].x - 30f,
						optionsMenu.items[i].y + placeOffset, 
						context.getResources().getString(2131755429), 
						2, 17);
				
			} else
			if(i == 2){
				if(messageCode == 0 && !gameState.matchMode && !matchPending){
				
					textRenderer.drawText(optionsMenu.items[i].x - 30f,
							optionsMenu.items[i].y + placeOffset, 
							"How to Play?",
							2, 17);
				}
			} else if(i == 19){
				// Row 19's status text is green when signed in and red otherwise; the color is
				// reset to white before the label is drawn.
				if(GameActivity.signedIn){
					GlHolder.getGl().glColor4f(0.1f, 1,0.1f, 1f);
					textRenderer.drawText(optionsMenu.items[i].x - 30f,
							optionsMenu.items[i].y + placeOffset, 
							context.getResources().getString(2131755390), 
							2, 17);
				} else {
					GlHolder.getGl().glColor4f(1, 0.2f, 0.2f, 1);
					textRenderer.drawText(optionsMenu.items[i].x - 30f,
							optionsMenu.items[i].y + placeOffset, 
							context.getResources().getString(2131755410), 
							2, 17);
				}
				GlHolder.getGl().glColor4f(1, 1,1, 1);
			}
			
			// Every visible row also gets its label from optionsMenu.labels, left-aligned at a
			// fixed x.
			textRenderer.drawText(isPortrait ? screenScale * -230 : -300, itemY, 
					optionsMenu.labels[i], 1, 20);
		}
		
		drawToolbar();				
		// Drawn last so the style panel covers the list.
		if(stylePanelOpen){
			drawStylePanel();
		}
	}
	

	/**
	 * Handles a tap on the menu row with the given index.
	 */
	public void handleOptionRow(int row){
		// hasChanged becomes syncRequested at the end; rows that only open screens or raise
		// requests leave it false, so a tap on them also clears any pending sync request.
		boolean hasChanged = false;
		switch(row){
		case 0:
			// Row 0 switches to the statistics screen.
			setMode(7);
			break;
		case 1:
			GameActivity.saveData.gameMode = 0;
			hasChanged = true;
			break;
		case 2: 
			
			if(messageCode != 0 || gameState.matchMode || matchPending){
				break;
			}
			
			// The running game is saved into the notation before the tutorial deal replaces it.
			saveGameInProgress();
			tutorialPage = 0;
			gameState.restartGame(0);
			setMode(8);
			break;
		case 3:
			GameActivity.saveData.screenMode = 0;
			// orientationRequest is always difficulty + 1, the same rule refreshStats applies.
			orientationRequest = 1;
			hasChanged = true;
			break;
		case 4:
			GameActivity.saveData.screenMode = 1;
			orientationRequest = 2;
			hasChanged = true;
			break;
		case 5:
			GameActivity.saveData.screenMode = 2;
			orientationRequest = 3;
			hasChanged = true;
			break;
		case 7:
			GameActivity.saveData.rightHand = false;
			// Rows 7 and 8 lay out the slots and the menu again for the current orientation after
			// the hand setting changes.
			if(isPortrait){
				gameState.table.layoutCardSlots();
				gameState.menuBar.layoutMenuAlternate();			
			} else {
				gameState.table.layoutTopRow();
				gameState.menuBar.layoutMenu();
			}
			hasChanged = true;
			break;
		case 8:
			GameActivity.saveData.rightHand = true;
			if(isPortrait){
				gameState.table.layoutCardSlots();
				gameState.menuBar.layoutMenuAlternate();			
			} else {
				gameState.table.layoutTopRow();
				gameState.menuBar.layoutMenu();
			}
			hasChanged = true;
			break;
		case 10:
			stylePage = 0;
			toggleStylePanel();
			break;
		case 11:
			stylePage = 1;
			// Row 11 only shows a floating message; stylePage is still set to 1.
			floatingText.start(0,
					1.2f,
					context.getResources().getString(2131755052));
			break;
		case 12: 
			stylePage = 2;
			toggleStylePanel();
			break;
		case 14:
			// The setting and the item's check change together, and syncSettingsMenu below
			// rebuilds every check from the settings anyway.
			GameActivity.saveData.effectSound = !GameActivity.saveData.effectSound;
			optionsMenu.items[14].checked = GameActivity.saveData.effectSound;
			hasChanged = true;
			break;
		case 15:
			GameActivity.saveData.music = !GameActivity.saveData.music;
			optionsMenu.items[15].checked = GameActivity.saveData.music;
			hasChanged = true;
			break;
		case 17:
			moreGamesRequested = true;
			break;
		case 18: facebookPageRequested = true;
			break;
		case 19:
			if(GameActivity.signedIn){
				signOutRequested = true;
			} else {
				signInRequested = true;
			}
			break;
		// Rows not listed, 6, 9, 13, 16 and anything else, only request a sync.
		default:
			hasChanged = true;
			break;
		}
		
		// The click plays after the action, so turning effects off with row 14 is silent while
		// turning them on clicks.
		if(GameActivity.saveData.effectSound)
			Assets.clickSound.play(0.35f);
		
		// Rebuilding the checks also resumes or pauses the music to match the setting.
		syncSettingsMenu();
		syncRequested = hasChanged;
	}
	
	/**
	 * Draws the side menu: a 30 × 30 panel with one-unit edges at ±152 and a corner image mirrored
	 * by negative scales. Outside a match it labels toolbar items 5 to 7 with two dividers; in a
	 * match it labels the slots at firstLabelIndex and secondLabelIndex.
	 */
	public void drawSideMenu(){
		
		// Landscape lifts the whole menu by 30 × screenScale, e.g. -21 at scale 0.7.
		float offset = isPortrait ? 0 : -screenScale * 30;
		spriteBatch.begin(Assets.spriteSheet);
		spriteBatch.draw(0, isPortrait ? 150 : 210 * screenScale, 1.5f, 1f, Assets.backdrop);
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
		
		if(!gameState.matchMode){
			spriteBatch.draw(0, gameState.menuBar.items[5].y + 50 + offset, 280, 0.5f, Assets.divider);
			spriteBatch.draw(0, gameState.menuBar.items[6].y + 50 + offset, 280, 0.5f, Assets.divider);
		}
		else
			spriteBatch.draw(0, gameState.menuBar.items[6].y + 37.5f + offset, 280, 0.5f, Assets.divider);
		
		spriteBatch.end();
		
		if(!gameState.matchMode){
			textRenderer.drawText(gameState.menuBar.items[5].x, gameState.menuBar.items[5].y + offset,
					context.getResources().getString(2131755409), 
					0, 30);
			textRenderer.drawText(gameState.menuBar.items[6].x, gameState.menuBar.items[6].y + offset,
					context.getResources().getString(2131755429), 
					0, 30);
			textRenderer.drawText(gameState.menuBar.items[7].x, gameState.menuBar.items[7].y + offset,
					context.getResources().getString(2131755421), 
					0, 30);
		} else {
			CardSlot pickedCard = buttonGroup.touchInput.slots[buttonGroup.firstLabelIndex];
			textRenderer.drawText(pickedCard.centerX, 
					pickedCard.centerY,
					context.getResources().getString(2131755397), 
					0, 25);

			pickedCard = buttonGroup.touchInput.slots[buttonGroup.secondLabelIndex];
			textRenderer.drawText(pickedCard.centerX, pickedCard.centerY,
					context.getResources().getString(2131755400), 
					0, 25);
		}		
	}
	

	/**
	 * Flips the style panel and swaps the touch groups: while it is open the menu group is off and
	 * the help group on, and closing reverses that.
	 */
	public void toggleStylePanel(){
		stylePanelOpen = !stylePanelOpen;
		
		if(stylePanelOpen){
			buttonGroup.touchInput.deactivateSlot(buttonGroup.menuGroup);
			buttonGroup.touchInput.activateSlot(buttonGroup.helpGroup);			
		} else {
			buttonGroup.touchInput.activateSlot(buttonGroup.menuGroup);
			buttonGroup.touchInput.deactivateSlot(buttonGroup.helpGroup);	
		}
	}
	
	/**
	 * Same frame as drawSideMenu but 40 units wide, so the vertical edges sit at ±202, with
	 * everything scaled by textScale.
	 */
	public void drawDialogFrame(float offset){
		spriteBatch.begin(Assets.spriteSheet);
		// The backdrop sits at 140 in portrait without the offset; in landscape at 200 ×
		// screenScale plus the offset.
		spriteBatch.draw(0, isPortrait ? 140 : screenScale * 200 + offset, textScale * 1.7f, 1f, Assets.backdrop);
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
		// Floor for backgroundScale, so the background is never scaled below 1.
		float minScale = 1f;
		if(portrait){
			font.loadPortrait();
			
			float screenWidth = GlHolder.getWidth();
			float screenHeight = GlHolder.getHeight();
			
			// Example at 1080 x 1920: 1920 / 1080 ≈ 1.78 is not under 1.4, so boardExtent = 450 and
			// screenScale = 800 * 1080 / 1920 / 640 ≈ 0.70.
			if(screenHeight / screenWidth < 1.4){
				boardExtent = 400 * screenHeight / screenWidth;
			} else {
				boardExtent = screenWidth * 800 / screenHeight;
			}

			screenScale = 800 * screenWidth / screenHeight / 640;

			float baseScale = boardExtent / 640f;
			cardScale = baseScale;
			// For any positive baseScale this condition holds. Example: baseScale = 450 / 640 ≈
			// 0.70, so cardScale = (450 - 5) / 816 ≈ 0.545.
			if(baseScale * 640f - 5 < baseScale * 816f)
				cardScale = (baseScale * 640f - 5) / 816f;
			
			// Ratio of the horizontal to the vertical pixel scale, divided by about 0.6. backgroundScale
			// never drops below 1, and textScale is clamped to [0.87, 1.1].
			float aspect = screenWidth / width / (screenHeight / height) / 0.59998f;
			backgroundScale = Math.abs(aspect) >= 1 ? Math.abs(aspect) : minScale;
			
			textScale = Math.abs(aspect);
			if(textScale >= 1.1f)
				textScale = 1.1f;
			else if(textScale <= 0.87f)
				textScale = 0.87f;
			
			// resultAnchor is checked for null first; portrait puts the banner target at -100, or
			// -90 in a match.
			if(resultAnchor != null){
				resultAnchor.y = !gameState.matchMode ?
					-100 : -90;				
			}
			
			// Portrait layouts for buttons, board, tween, options and statistics; the landscape
			// branch calls the matching landscape variants.
			buttonGroup.layoutPortrait();
			gameState.layoutNarrowScreen();
			tween.layoutDefault();
			optionsMenu.layoutDefault();
			statisticsPanel.layoutDefault();
		} else {
			font.loadLandscape();
			
			float screenWidth = GlHolder.getWidth();
			float screenHeight = GlHolder.getHeight();
			
			double ratio = screenWidth / screenHeight;
			
			// Landscape compares width over height, the inverse of the portrait test, with the
			// same 1.4 limit.
			if(ratio < 1.4){
				boardExtent = 400 * screenWidth / screenHeight;
			} else {
				boardExtent = screenHeight * 800 / screenWidth;
			}
			
			screenScale = 800 * screenHeight / screenWidth / 640;
			
			float baseScale = boardExtent / 653f;
			cardScale = baseScale;
			
			// For positive baseScale both conditions hold. Example at 1920 x 1080: baseScale = 450
			// / 653 ≈ 0.689, so cardScale = (441 - 35) / 653 ≈ 0.62.
			if(ratio < 1.4){
				if(baseScale * 640f < baseScale * 700f)
					cardScale = (baseScale * 640f - 35) / 700f;
			}				
			else {
				if(baseScale * 640f - 35 < baseScale * 653f)
					cardScale = (baseScale * 640f - 35) / 653f;
			}
			
			float aspect = screenHeight / height / (screenWidth / width) / 0.59998f;
			backgroundScale = Math.abs(aspect) >= 1 ? Math.abs(aspect) : minScale;
			
			textScale = Math.abs(aspect);
			
			if(textScale >= 1.1f)
				textScale = 1.1f;
			else if(textScale <= .87f)
				textScale = 0.87f;
			
			if(resultAnchor != null){
				resultAnchor.y = !gameState.matchMode ?
						-15f : -5;
					
				// Only the landscape offset is scaled: -15 becomes about -10.5 when screenScale is
				// 0.70.
				resultAnchor.y = screenScale * resultAnchor.y;
			}
			
			buttonGroup.layoutLandscape();
			gameState.layoutWideScreen();
			tween.layoutForScreen();
			optionsMenu.layoutScaled();
			statisticsPanel.layoutScaled();
		}
		// isPortrait is assigned only after the layout calls of both branches have run.
		isPortrait = portrait;	
		
		// Both row offsets depend on slots[0].y, placed by the layout calls above. E.g. cardScale
		// 0.545 and slot y -200 give stackedRowOffsetY |5.25 × 0.545 + 200| ≈ 202.9 and rowOffsetY
		// |-219 × 0.545 + 200| ≈ 80.6.
		stackedRowOffsetY = Math.abs(-74.75f * cardScale + cardScale * 80 - gameState.table.slots[0].y);
		rowOffsetY = Math.abs(-299f * cardScale + cardScale * 80 - gameState.table.slots[0].y);
	}
	
	/**
	 * Draws the statistics reset prompt in the shared dialog frame: buttons at the
	 * firstOptionIndex and secondOptionIndex slots and one line of text, all shifted down by 30 ×
	 * screenScale in landscape.
	 */
	public void drawResetPrompt(){
		float placeOffset;
		if(isPortrait){
			placeOffset = 0;
		} else {
			// Same landscape shift as drawSideMenu so the frame and its contents line up.
			placeOffset = -30 * screenScale;
		}
		
		drawDialogFrame(placeOffset);
		
		spriteBatch.begin(Assets.spriteSheet);
		// The first button gets highlight 0 with marker 4 and the second highlight 1 with marker
		// 3, the same pairing drawNewGameConfirm uses.
		CardSlot button = buttonGroup.touchInput.slots[buttonGroup.firstOptionIndex];			
		spriteBatch.draw(button.centerX, 
				button.centerY,
				0.75f * textScale, 0.75f * textScale, 
				Assets.highlights[0]);	
		spriteBatch.draw(button.centerX, 
				button.centerY,
				0.75f * textScale, 0.75f * textScale, 
				Assets.markers[4]);
		button = buttonGroup.touchInput.slots[buttonGroup.secondOptionIndex];		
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
		
		for(int i = 0; i < 2; i++){
			// Missing statistics for slots 0 and 1 are created before their labels are formatted,
			// so later draws find both slots filled.
			if(GameActivity.saveData.statistics[i] == null)
				GameActivity.saveData.statistics[i] = new GameStats();
			
			GameActivity.saveData.statistics[i].formatLabels(res);
		}
		
		// Before gameState exists only the board update is skipped; orientationRequest, the reward and
		// saving still run.
		if(gameState != null){
			gameState.playerBoard.rating = GameActivity.saveData.getRating();
			gameState.playerBoard.ratingText = String.valueOf(GameActivity.saveData.getRating());
			// The rank digit is scoreToLevel of rating / 10; e.g. rating 14500 gives 1450 and
			// digit 3.
			int level = GameActivity.saveData.getRating()/10;
			gameState.playerBoard.rankDigit = scoreToLevel(level);
		}
		
		orientationRequest = GameActivity.saveData.screenMode + 1;
		
		// menuOffset keeps the experience threshold of the current level.
		menuOffset = computeXpThreshold();
		
		syncSettingsMenu();
	}

	/**
	 * Draws the statistics list of the current page: eleven separators and rows, each row with a
	 * caption on the left and the page's value on the right, then the toolbar, the page title,
	 * page arrows and, if open, the reset prompt.
	 */
	public void drawStatistics() {
		drawBackground();
		
		float placeOffset = (-statisticsPanel.scrollY + statisticsPanel.listTopY);
		spriteBatch.begin(Assets.atlas);
		GlHolder.getGl().glColor4f(0.37f, 0.37f, 0.37f, 0.37f);
		
		for (int i = 0; i < 11; i++) {
			float rowY = i * 70 + 35 + placeOffset;
			
			// Rows outside the visible band are skipped: ±400 in portrait and ±320 × screenScale
			// in landscape.
			if (isPortrait) {
				if (rowY < -400f || rowY > 400f ) continue;
			} else {
				if (rowY < -320f * screenScale || rowY > screenScale * 320f ) continue;
			}
			
			spriteBatch.draw( 0, rowY, isPortrait ? screenScale * 58f : 64f, 0.15f, Assets.panel );
		}
		spriteBatch.end();
		
		GlHolder.getGl().glColor4f(1f, 1f, 1f, 1f);
		
		for (int i = 0; i < 11; i++) {
			float rowY = i * 70 + placeOffset;
			
			if (isPortrait) {
				if (rowY < -400f || rowY > 400f ) continue;
			} else {
				if (rowY < -320f * screenScale || rowY > screenScale * 320f ) continue;
			}
			
			// Rows are skipped while statistics slot 0 is missing.
			if (GameActivity.saveData.statistics[0] == null) {
				continue;
			}
			if (isPortrait)
			{
				textRenderer.drawText(-270f * screenScale, rowY, statisticsPanel.labels[i], 1, 20);
				// For the eleven rows i / 11 is 0, so each value comes from statistics[page],
				// entry i.
				textRenderer.drawText(270f * screenScale, rowY, GameActivity.saveData.statistics[i / 11 + statisticsPanel.page].labels[i % 11], 2, 20);
			}
			else
			{
				textRenderer.drawText(-300f, rowY, statisticsPanel.labels[i], 1, 20);
				textRenderer.drawText(300, rowY, GameActivity.saveData.statistics[i / 11 + statisticsPanel.page].labels[i % 11], 2, 20);
			}
		}
		
		drawToolbar();
		
		if ( statisticsPanel.page == 0 ) {
			textRenderer.drawText( isPortrait ? 0 : gameState.menuBar.items[4].x, isPortrait ? gameState.headerBar.menuY : gameState.menuBar.items[4].y, context.getResources().getString( R.string.transfer1story ), 0, 22 );
		}
		
		if ( statisticsPanel.page == 1 ) {
			textRenderer.drawText( !isPortrait ? gameState.menuBar.items[4].x : 0, isPortrait ? gameState.headerBar.menuY : gameState.menuBar.items[4].y, context.getResources().getString( R.string.transfer2story ), 0, 22 );
		}
		
		spriteBatch.begin(Assets.atlas);
		
		// A left arrow, mirrored by a negative x scale, shows on page 1 and a right arrow on page
		// 0.
		if (isPortrait)
		{
			if (statisticsPanel.page != 0) {
				spriteBatch.draw(-250f * screenScale, gameState.headerBar.menuY, -0.3f, 0.3f, Assets.arrow);
			}
			if (statisticsPanel.page != 1) {
				spriteBatch.draw(250f * screenScale, gameState.headerBar.menuY, 0.3f, 0.3f, Assets.arrow);
			}
		}
		else
		{
			if (statisticsPanel.page != 0) {
				spriteBatch.draw(-360, optionsMenu.listCenterY, -0.45f, 0.45f, Assets.arrow);
			}
			if (statisticsPanel.page != 1) {
				spriteBatch.draw(360, optionsMenu.listCenterY, 0.45f, 0.45f, Assets.arrow);
			}
		}
		spriteBatch.end();
		
		if (resetConfirmOpen) {
			drawResetPrompt();
		}
	}
	
	/**
	 * Copies the saved notation into gameState.moveLog: the first moveIndex moves, at most 1000,
	 * then the counters. A moveIndex of 0 or below copies no move but still copies the counters; a
	 * null moveLog skips everything.
	 */
	public void saveSnapshot() {
		if (gameState.moveLog != null)
		{
			for (int i = 0; i < 1000; i++) {
				if (i >= GameActivity.saveData.notation.moveIndex) {
					break;
				}
				gameState.moveLog.pickupPiles[i] = GameActivity.saveData.notation.pickupPiles[i];
				gameState.moveLog.pickupRows[i] = GameActivity.saveData.notation.pickupRows[i];
				gameState.moveLog.dragFlags[i] = GameActivity.saveData.notation.dragFlags[i];
				gameState.moveLog.dropTargets[i] = GameActivity.saveData.notation.dropTargets[i];	
			}
			
			gameState.moveLog.moveCount = GameActivity.saveData.notation.moveCount;
			gameState.moveLog.prevGameMode = GameActivity.saveData.notation.prevGameMode;
			gameState.moveLog.boardGameSeed = GameActivity.saveData.notation.boardGameSeed;
			gameState.moveLog.dealType = GameActivity.saveData.notation.dealType;
			gameState.moveLog.moveIndex = GameActivity.saveData.notation.moveIndex;
			gameState.moveLog.gameTime = GameActivity.saveData.notation.gameTime;
			gameState.moveLog.undoCount = GameActivity.saveData.notation.undoCount;					
		}
	}

	/**
	 * Draws the floating banner and its text faded by alpha; under the premultiplied blend set in
	 * the constructor, scaling all four channels by alpha fades the banner evenly.
	 */
	public void drawFloatingText() {
		GlHolder.getGl().glColor4f(floatingText.alpha, floatingText.alpha, floatingText.alpha, floatingText.alpha);
		spriteBatch.begin(Assets.atlas);
		spriteBatch.draw( 0, floatingText.posY, floatingText.widthScale, 1.0f, Assets.banner );
		spriteBatch.end();
		textRenderer.drawText(0, floatingText.posY, floatingText.text, 0, floatingText.textSize);
	}

	/**
	 * Advances the result sequence while resultAnimating: the banner slides in after 0.1 s, stars
	 * follow from 0.4 s once it has nearly arrived, buttons appear at 2 s and the experience bar
	 * fills from 2.7 s. The banner pulse updates on every call, animating or not.
	 */
	public void updateResultAnimation(float dt) {
		if( resultAnimating )
		{
			animTimer += dt;
			
			if (animTimer > 0.1f) {
				// resultX closes 15 × dt of its distance to 0 each frame; at dt 0.019 that is
				// 28.5%, so from -500 the first step lands at -357.5.
				resultX += (0.0f - resultX) * dt * 15.0f;
				// Stars and the button timer wait until the banner is within one unit of center.
				if ( Math.abs( resultX ) < 1.0f ) {
					if ( animTimer > 0.4f ) {
						animateStarsUpTo(dt, animTimer, 0.4f);
					}
					if( animTimer > 2.0f )
					{
						resultButtonsShown = true;
					}
				}
				if( resultButtonsShown )
				{
					// Same easing toward resultAnchor.y, at rate 7.
					resultY += (resultAnchor.y - resultY) * dt * 7.0f;
					if( animTimer > 2.7f )
					{
						if (!leveledUp) {
							// Without a level-up the bar eases toward the saved experience by 2 ×
							// dt of the gap per frame, about 3.8% at dt 0.019.
							xpShown += (GameActivity.saveData.playerExp - xpShown) * dt * 2.0f;
						} else if (!levelUpCounted) {
							// After a level-up, the bar first fills at a fixed 20 units per second.
							// For an xpThreshold of 100 that takes 5 s. shownLevel then counts up
							// once, the bar resets to zero and from then on eases toward the saved
							// progress.
							if (xpBarFill <= 1.0f) {
								xpShown += 20.0f * dt;
							}
							if (xpBarFill >= 1.0f) {
								++shownLevel;
								levelUpCounted = true;
								xpBarFill = (xpShown = 0.0f);
							}
						}
						else {
							xpShown += (GameActivity.saveData.playerExp - xpShown) * dt * 2.0f;
						}
						// The ratio is taken after the branch above. On the frame a stack
						// completes it is already measured against nextXpThreshold.
						if (!levelUpCounted) {
							xpBarFill = xpShown / xpThreshold;
						} else {
							xpBarFill = xpShown / nextXpThreshold;
						}
					}
				}
			}
			int p = 0;
			while( p < 3 )
			{
				// Bursts and confetti advance every frame while animating, and the confetti
				// origins follow the banner as it moves.
				starBursts[p].update(frameDelta);
				confetti[p].updateParticles(frameDelta);
				for( int i = 0; i < 16; i++ )
				{
					// Columns sit at x = resultX - 135, -45 and +45 for p = 0, 1, 2. Each
					// column must have at least 16 children.
					confetti[p].particles[i].setOrigin( resultX + ( p - 1.5f ) * 90, resultY );
				}
				p++;
			}
		}
		updatePulse(dt);
	}
	
	/**
	 * Draws the table under one of six tutorial pages, then a page counter and the page arrows.
	 * Pages 0 and 1 dim the board, pages 2 to 4 mark slots 2 to 7, 12 to 15 and 8 to 11, and page
	 * 5 points at toolbar items with a blinking highlight.
	 */
	public void drawTutorialPage() {
		drawTable();
		
		// Tutorial pages are numbered 0 to 5. The counter below shows tutorialPage + 1 out of 6.
		switch (tutorialPage)
		{
			case 0:
				spriteBatch.begin(Assets.atlas);
				GlHolder.getGl().glColor4f(0.7f,0.7f,0.7f,0.7f);
				spriteBatch.draw( 0, 0, isPortrait ? 64f * screenScale : 80f, isPortrait ? 80f : 64f * screenScale, Assets.panel );
				spriteBatch.end();
				GlHolder.getGl().glColor4f(1f,1f,1f,1f);
				textRenderer.drawText( 0, isPortrait ? -50 : screenScale * -120, context.getResources().getString( R.string.tutorial_page1 ), 0, 25 );
				textRenderer.drawText( 0, (isPortrait ? -50 : screenScale * -120) + 40, context.getResources().getString( R.string.tutorial_page2 ), 0, 25 );
				textRenderer.drawText( 0, (isPortrait ? -50 : screenScale * -120) + 80, context.getResources().getString( R.string.tutorial_page3 ), 0, 25 );
				textRenderer.drawText( 0, (isPortrait ? -50 : screenScale * -120) + 180, context.getResources().getString( R.string.tutorial_page4 ), 0, 30 );
				break;
			case 1:
				spriteBatch.begin(Assets.atlas);
				GlHolder.getGl().glColor4f(0.2f,0.2f,0.2f,0.2f);
				spriteBatch.draw( 0, 0, isPortrait ? 64f * screenScale : 80f, isPortrait ? 80f : 64f * screenScale, Assets.panel );
				spriteBatch.end();
				
				GlHolder.getGl().glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
				// Letters are centered between two neighbouring slots, C and B in green and A in
				// red, and the color is reset before the page text.
				textRenderer.drawText( (gameState.table.slots[9].x + gameState.table.slots[10].x) * 0.5f, gameState.table.slots[9].y, "C", 0, 35);
				textRenderer.drawText( (gameState.table.slots[3].x + gameState.table.slots[4].x) * 0.5f, gameState.table.slots[3].y, "B", 0, 35);
				GlHolder.getGl().glColor4f(1.0f, 0.0f, 0.0f, 1.0f);
				textRenderer.drawText( (gameState.table.slots[13].x + gameState.table.slots[14].x) * 0.5f, gameState.table.slots[13].y, "A", 0, 35);
				GlHolder.getGl().glColor4f(1f,1f,1f,1f);
				textRenderer.drawText( 0, isPortrait ? 50 : screenScale * 50, context.getResources().getString( R.string.tutorial_page5 ), 0, 25 );
				textRenderer.drawText( 0, (isPortrait ? 50 : screenScale * 50) + 40, context.getResources().getString( R.string.tutorial_page6 ), 0, 25 );
				textRenderer.drawText( 0, (isPortrait ? 50 : screenScale * 50) + 80, context.getResources().getString( R.string.tutorial_page7 ), 0, 25 );
				break;
			case 2:
				GlHolder.getGl().glColor4f(1f,1f,1f,1f);
				spriteBatch.begin(Assets.atlas);
				for (int i = 2; i < 8; i++ )
				{
					spriteBatch.draw( gameState.table.slots[i].x, gameState.table.slots[i].y - 10, 0.5f, 0.5f, Assets.markers[4] );
				}
				spriteBatch.end();
				GlHolder.getGl().glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
				textRenderer.drawText( (gameState.table.slots[4].x + gameState.table.slots[5].x) * 0.5f, gameState.table.slots[5].y, "B", 0, 35);
				GlHolder.getGl().glColor4f(1f,1f,1f,1f);
				textRenderer.drawText( -80, isPortrait ? -100 : screenScale * -100, context.getResources().getString( R.string.tutorial_page8 ), 1, 23 );
				textRenderer.drawText( -80, (isPortrait ? -100 : screenScale * -100) + 40, context.getResources().getString( R.string.tutorial_page9 ), 1, 23 );
				textRenderer.drawText( -80, (isPortrait ? -100 : screenScale * -100) + 80, context.getResources().getString( R.string.tutorial_page10 ), 1, 23 );
				textRenderer.drawText( -80, (isPortrait ? -100 : screenScale * -100) + 150, context.getResources().getString( R.string.tutorial_page11 ), 1, 23 );
				textRenderer.drawText( -80, (isPortrait ? -100 : screenScale * -100) + 190, context.getResources().getString( R.string.tutorial_page12 ), 1, 23 );
				break;
			case 3:
				GlHolder.getGl().glColor4f(1f,1f,1f,1f);
				spriteBatch.begin(Assets.atlas);
				for (int i = 12; i < 16; i++ )
				{
					spriteBatch.draw( gameState.table.slots[i].x, gameState.table.slots[i].y - 10, 0.5f, 0.5f, Assets.markers[4] );
				}
				spriteBatch.end();
				GlHolder.getGl().glColor4f(1.0f, 0.0f, 0.0f, 1.0f);
				textRenderer.drawText( (gameState.table.slots[13].x + gameState.table.slots[14].x) * 0.5f, gameState.table.slots[14].y, "A", 0, 35);
				GlHolder.getGl().glColor4f(1f,1f,1f,1f);
				textRenderer.drawText( -80, isPortrait ? -100 : screenScale * -100, context.getResources().getString( R.string.tutorial_page15 ), 1, 23 );
				textRenderer.drawText( -80, (isPortrait ? -100 : screenScale * -100) + 40, context.getResources().getString( R.string.tutorial_page16 ), 1, 23 );
				textRenderer.drawText( -80, (isPortrait ? -100 : screenScale * -100) + 80, context.getResources().getString( R.string.tutorial_page17 ), 1, 23 );
				break;
			case 4:
				GlHolder.getGl().glColor4f(1f,1f,1f,1f);
				spriteBatch.begin(Assets.atlas);
				for (int i = 8; i < 12; i++)
				{
					spriteBatch.draw( gameState.table.slots[i].x, gameState.table.slots[i].y - 10, 0.5f, 0.5f, Assets.markers[4] );
				}
				spriteBatch.end();
				GlHolder.getGl().glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
				textRenderer.drawText( (gameState.table.slots[9].x + gameState.table.slots[10].x) * 0.5f, gameState.table.slots[10].y, "C", 0, 35);
				GlHolder.getGl().glColor4f(1f,1f,1f,1f);
				textRenderer.drawText( 0, isPortrait ? 50 : screenScale * 50, context.getResources().getString( R.string.tutorial_page13 ), 0, 23 );
				textRenderer.drawText( 0, (isPortrait ? 50 : screenScale * 50) + 40, context.getResources().getString( R.string.tutorial_page14 ), 0, 23 );
				break;
			case 5:
				spriteBatch.begin(Assets.atlas);
				spriteBatch.draw( -90, gameState.menuBar.items[5].y - 10 + (!isPortrait ? -30 * screenScale : 0), 0.8f, 0.8f, Assets.markers[4] );
				// blink during the second half of every second
				if (elapsedTime - (int)elapsedTime > 0.5f)
					spriteBatch.draw( gameState.menuBar.items[2].x, gameState.menuBar.items[2].y, 0.65f, 0.65f, Assets.highlights[0] );
				spriteBatch.draw( 0, 170, 1.5f, 1.0f, Assets.banner );
				spriteBatch.end();
				textRenderer.drawText( 0, 170, context.getResources().getString( R.string.tutorial_page18 ), 0, 23 );
				break;
		}
		
		textBuffer.setLength(0);
		textBuffer.append(tutorialPage + 1);
		textBuffer.append(" / ");
		textBuffer.append(6);
		textRenderer.drawText( 0, isPortrait ? 250 : screenScale * 250, textBuffer.toString(), 0, 23 );
		
		// Arrows are drawn on pages 0 to 4 only: the left one from page 1 on, mirrored by a
		// negative x scale, the right one on each of them.
		if ( tutorialPage < 5 )
		{
			spriteBatch.begin(Assets.atlas);
			if ( tutorialPage > 0 ) {
				spriteBatch.draw(isPortrait ? -200f * screenScale : -300, isPortrait ? 250 : 100 * screenScale, -0.8f, 0.8f, Assets.arrow);
			}
			spriteBatch.draw(isPortrait ? 200 * screenScale : 300, !isPortrait ? 100 * screenScale : 250, 0.8f, 0.8f, Assets.arrow);
			spriteBatch.end();
		}
	}

	/**
	 * The items are hidden whenever sideMenuOpen turns off. When it turns on while the game is
	 * inactive, only the flag changes and the main item stays visible.
	 */
	public void toggleSideMenu() {
		sideMenuOpen = !sideMenuOpen;
		
		if (!sideMenuOpen)
		{
			buttonGroup.touchInput.deactivateSlot( buttonGroup.altItem );
			buttonGroup.touchInput.deactivateSlot( buttonGroup.extraItem );
			buttonGroup.touchInput.activateSlot( buttonGroup.mainItem );
		}
		else
		{
			if ( gameState.matchMode )
			{
				buttonGroup.touchInput.deactivateSlot( buttonGroup.mainItem );
				buttonGroup.touchInput.activateSlot( buttonGroup.altItem );
				buttonGroup.touchInput.activateSlot( buttonGroup.extraItem );
			}
		}
	}

	/**
	 * Dims the screen, draws the dialog frame and its single button, then two lines of text
	 * shifted by 30 × screenScale in landscape.
	 */
	public void drawUpdateDialog() {
		// In landscape the text is lifted by 30 × screenScale; in portrait there is no offset.
		float t = -30 * screenScale;
		if ( isPortrait )
			t = 0;
		
		spriteBatch.begin(Assets.atlas);
		GlHolder.getGl().glColor4f(0.7f,0.7f,0.7f,0.7f);
		spriteBatch.draw( 0, 0, isPortrait ? 64f * screenScale : 80f, !isPortrait ? 64f * screenScale : 80f, Assets.panel );
		spriteBatch.end();
		GlHolder.getGl().glColor4f(1f,1f,1f,1f);
		
		drawDialogFrame(t);
		
		CardSlot card = buttonGroup.touchInput.slots[buttonGroup.updateDialogButton];
		spriteBatch.draw( card.centerX, card.centerY, textScale * 0.75f, textScale * 0.75f, Assets.highlights[0] );
		spriteBatch.draw( card.centerX, card.centerY, textScale * 0.75f, textScale * 0.75f, Assets.markers[4] );
		spriteBatch.end();
		
		textRenderer.drawText( 0, -75.5f * textScale + t, context.getResources().getString( R.string.hint6 ), 0, 22 );
		textRenderer.drawText( 0, -25.5f * textScale + t, context.getResources().getString( R.string.hint7 ), 0, 22 );
	}

	/**
	 * Draws the new-game confirm dialog with confirm and cancel buttons and one line of text;
	 * landscape shifts it by 30 × screenScale.
	 */
	public void drawNewGameConfirm() {
		float t = -30 * screenScale;
		if ( isPortrait )
			t = 0;
		
		drawDialogFrame(t);
		
		spriteBatch.begin(Assets.atlas);
		
		// The confirm button gets highlight and marker 0 and 4, the cancel button gets 1 and 3.
		CardSlot card = buttonGroup.touchInput.slots[buttonGroup.newGameConfirm];
		spriteBatch.draw( card.centerX, card.centerY, textScale * 0.75f, textScale * 0.75f, Assets.highlights[0] );
		spriteBatch.draw( card.centerX, card.centerY, textScale * 0.75f, textScale * 0.75f, Assets.markers[4] );
		card = buttonGroup.touchInput.slots[buttonGroup.newGameCancel];
		spriteBatch.draw( card.centerX, card.centerY, textScale * 0.75f, textScale * 0.75f, Assets.highlights[1] );
		spriteBatch.draw( card.centerX, card.centerY, textScale * 0.75f, textScale * 0.75f, Assets.markers[3] );
		spriteBatch.end();
		
		textRenderer.drawText( 0, -55.5f * textScale + t, context.getResources().getString( R.string.hint2 ), 0, 25 );
	}
	
	/**
	 * Stores in minusRating the pool spacingForWidth(rating / 10) weighted by sigmoidWeight of the
	 * opponent's and the player's rating, truncated and floored at 10, then requests a sync. E.g.
	 * a pool of 32 and a weight of 0.25 give 8, raised to 10.
	 */
	public void recalculateLevel() {
		int oldLevel = GameActivity.saveData.getRating();
		float weight = ScreenUtil.sigmoidWeight( gameState.opponentBoard.rating, oldLevel );
		int newLevel = (int) (ScreenUtil.spacingForWidth( GameActivity.saveData.getRating() / 10 ) * weight);
		GameActivity.saveData.minusRating = newLevel < 10 ? 10 : newLevel;
		syncRequested = true;
		// The opponent's rank digit follows the same rule refreshStats applies to the player.
		gameState.opponentBoard.rankDigit = scoreToLevel( gameState.opponentBoard.rating / 10 );
	}

	/**
	 * Clear board.
	 */
	public void clearBoard() {
		syncRequested = false;
		elapsedTime = 0.0F;
		// The simulated opponent restarts: its first step waits opponentStepDelay + 1 = 3 s, it
		// aims for 540, and all gain counters start at 0.
		opponentStepDelay = 2.0F;
		opponentGoal = 540;
		idleCount = 0;
		bigGainCount = 0;
		smallGainCount = 0;
		offsetX = 0.0F;
		spinnerPhase = 0.0F;
		// Pending opponent events are dropped before the current seed is redealt.
		eventQueue.clearOccupied();
		refreshBoard(false);
	}

	/**
	 * Starts a new game, either with the given deal or a random one.
	 */
	public void newGame(boolean fixedDeal, int deal) {
		if (!fixedDeal) {
			// Mode 1 is set first because restoreSavedGame acts only in mode 1.
			setMode(1);
			if (GameActivity.saveData.notation.moveIndex > -1) {
				restoreSavedGame();
				return;
			}
			// deal is not read on this path; the seed is uniform in [stageStartNumber,
			// stageStartNumber + stageNum).
			startDeal(fixedDeal, GameActivity.random.nextInt(GameActivity.stageNum) + GameActivity.stageStartNumber, false);
			return;
		}
		// A fixed deal plays in mode 2 and is also recorded as gameState.seed.
		setMode(2);
		gameState.seed = deal;
		startDeal(fixedDeal, deal, true);
	}

	/**
	 * Inits the name table.
	 */
	public void initOpponents() {

		// opponentNames and opponentAvatars are parallel: opponentNames[i] has avatar opponentAvatars[i], 104 entries
		// each.
		String[] n = opponentNames = new String[104];

		int[] j = opponentAvatars = new int[104];

		n[0] = "Player001";
		j[0] = 222;
		n[1] = "Player002";
		j[1] = 94;
		n[2] = "Player003";
		j[2] = 97;
		n[3] = "Player004";
		j[3] = 193;
		n[4] = "Player005";
		j[4] = 104;
		n[5] = "Player006";
		j[5] = 172;
		n[6] = "Player007";
		j[6] = 172;
		n[7] = "Player008";
		j[7] = 80;
		n[8] = "Player009";
		j[8] = 66;
		n[9] = "Player010";
		j[9] = 104;
		n[10] = "Player011";
		j[10] = 192;
		n[11] = "Player012";
		j[11] = 168;
		n[12] = "Player013";
		j[12] = 117;
		n[13] = "Player014";
		j[13] = 173;
		n[14] = "Player015";
		j[14] = 200;
		n[15] = "Player016";
		j[15] = 76;
		n[16] = "Player017";
		j[16] = 172;
		n[17] = "Player018";
		j[17] = 102;
		n[18] = "Player019";
		j[18] = 76;
		n[19] = "Player020";
		j[19] = 76;
		n[20] = "Player021";
		j[20] = 193;
		n[21] = "Player022";
		j[21] = 104;
		n[22] = "Player023";
		j[22] = 38;
		n[23] = "Player024";
		j[23] = 139;
		n[24] = "Player025";
		j[24] = 168;
		n[25] = "Player026";
		j[25] = 104;
		n[26] = "Player027";
		j[26] = 104;
		n[27] = "Player028";
		j[27] = 76;
		n[28] = "Player029";
		j[28] = 200;
		n[29] = "Player030";
		j[29] = 76;
		n[30] = "Player031";
		j[30] = 76;
		n[31] = "Player032";
		j[31] = 95;
		n[32] = "Player033";
		j[32] = 173;
		n[33] = "Player034";
		j[33] = 173;
		n[34] = "Player035";
		j[34] = 207;
		n[35] = "Player036";
		j[35] = 98;
		n[36] = "Player037";
		j[36] = 205;
		n[37] = "Player038";
		j[37] = 167;
		n[38] = "Player039";
		j[38] = 192;
		n[39] = "Player040";
		j[39] = 222;
		n[40] = "Player041";
		j[40] = 222;
		n[41] = "Player042";
		j[41] = 98;
		n[42] = "Player043";
		j[42] = 102;
		n[43] = "Player044";
		j[43] = 165;
		n[44] = "Player045";
		j[44] = 212;
		n[45] = "Player046";
		j[45] = 222;
		n[46] = "Player047";
		j[46] = 31;
		n[47] = "Player048";
		j[47] = 125;
		n[48] = "Player049";
		j[48] = 31;
		n[49] = "Player050";
		j[49] = 193;
		n[50] = "Player051";
		j[50] = 222;
		n[51] = "Player052";
		j[51] = 94;
		n[52] = "Player053";
		j[52] = 97;
		n[53] = "Player054";
		j[53] = 193;
		n[54] = "Player055";
		j[54] = 104;
		n[55] = "Player056";
		j[55] = 172;
		n[56] = "Player057";
		j[56] = 172;
		n[57] = "Player058";
		j[57] = 80;
		n[58] = "Player059";
		j[58] = 66;
		n[59] = "Player060";
		j[59] = 104;
		n[60] = "Player061";
		j[60] = 192;
		n[61] = "Player062";
		j[61] = 168;
		n[62] = "Player063";
		j[62] = 117;
		n[63] = "Player064";
		j[63] = 173;
		n[64] = "Player065";
		j[64] = 200;
		n[65] = "Player066";
		j[65] = 76;
		n[66] = "Player067";
		j[66] = 172;
		n[67] = "Player068";
		j[67] = 102;
		n[68] = "Player069";
		j[68] = 76;
		n[69] = "Player070";
		j[69] = 76;
		n[70] = "Player071";
		j[70] = 193;
		n[71] = "Player072";
		j[71] = 104;
		n[72] = "Player073";
		j[72] = 38;
		n[73] = "Player074";
		j[73] = 139;
		n[74] = "Player075";
		j[74] = 168;
		n[75] = "Player076";
		j[75] = 104;
		n[76] = "Player077";
		j[76] = 104;
		n[77] = "Player078";
		j[77] = 76;
		n[78] = "Player079";
		j[78] = 200;
		n[79] = "Player080";
		j[79] = 76;
		n[80] = "Player081";
		j[80] = 76;
		n[81] = "Player082";
		j[81] = 95;
		n[82] = "Player083";
		j[82] = 173;
		n[83] = "Player084";
		j[83] = 173;
		n[84] = "Player085";
		j[84] = 207;
		n[85] = "Player086";
		j[85] = 98;
		n[86] = "Player087";
		j[86] = 205;
		n[87] = "Player088";
		j[87] = 167;
		n[88] = "Player089";
		j[88] = 192;
		n[89] = "Player090";
		j[89] = 222;
		n[90] = "Player091";
		j[90] = 222;
		n[91] = "Player092";
		j[91] = 98;
		n[92] = "Player093";
		j[92] = 222;
		n[93] = "Player094";
		j[93] = 102;
		n[94] = "Player095";
		j[94] = 165;
		n[95] = "Player096";
		j[95] = 212;
		n[96] = "Player097";
		j[96] = 222;
		n[97] = "Player098";
		j[97] = 31;
		n[98] = "Player099";
		j[98] = 125;
		n[99] = "Player100";
		j[99] = 31;
		n[100] = "Player101";
		j[100] = 193;
		n[101] = "Player102";
		j[101] = 193;
		n[102] = "Player103";
		j[102] = 193;
		n[103] = "Player104";
		j[103] = 222;
	}

	/**
	 * Resets the zoom.
	 */
	public void resetZoom() {
		zoom = 1.0F;
		zooming = false;
	}

	/**
	 * Marks the settings menu items that match the current settings.
	 */
	public void syncSettingsMenu() {
		// Does nothing before optionsMenu exists; otherwise every check is rebuilt from saveData,
		// which needs at least 20 items.
		if (optionsMenu != null) {
			for (int i = 0; i < 20; i++) {
				optionsMenu.items[i].checked = false;
			}
			int i = 0;
			while (true) {
				boolean checked = true;
				if (i > 1) {
					break;
				}
				ParticleEmitter item = optionsMenu.items[i];
				// Item i is checked when it equals gameMode + 1, so gameMode -1 checks item 0 and
				// gameMode 0 checks item 1.
				if (i != GameActivity.saveData.gameMode + 1) {
					checked = false;
				}
				item.checked = checked;
				i++;
			}
			for (int option = 2; option <= 5; option++) {
				// screenMode 0, 1 and 2 check items 3, 4 and 5, the rows handleOptionRow uses to
				// set them; item 2 stays unchecked for those values.
				optionsMenu.items[option].checked = option == GameActivity.saveData.screenMode + 3;
			}
			SaveData settings = GameActivity.saveData;
			// Exactly one of items 7 and 8 is checked.
			if (!settings.rightHand) {
				optionsMenu.items[7].checked = true;
			} else {
				optionsMenu.items[8].checked = true;
			}
			if (settings.effectSound) {
				optionsMenu.items[14].checked = true;
			}
			// Music follows the setting as well: resumed when on and paused when off, provided a
			// player exists.
			if (settings.music) {
				optionsMenu.items[15].checked = true;
				MusicPlayer music = Assets.music;
				if (music != null) {
					music.resume();
					return;
				}
				return;
			}
			MusicPlayer music = Assets.music;
			if (music != null) {
				music.pause();
			}
			return;
		}
	}

	/**
	 * Clears the statistics of the given mode.
	 */
	public void resetStats(int mode) {
		// A negative mode leaves every statistic alone; any other value must be a valid statistics
		// slot. Labels are not formatted here; handleStatisticsInput calls refreshStats right
		// after.
		if (mode > -1) {
			GameStats stats = GameActivity.saveData.statistics[mode];
			stats.draws = 0;
			stats.wins = 0;
			stats.losses = 0;
			stats.streak = 0;
			stats.totalUndos = 0;
			stats.bestStreak = 0;
			stats.bestTime = 0L;
			stats.totalTime = 0L;
			stats.fewestMoves = 0;
			stats.totalScore = 0;
			stats.totalMoves = 0;
			stats.highScore = 0;
		}
	}

	/**
	 * Fills the list of promoted games and picks one of them.
	 */
	public void initPromotions() {
		String[] titles = promoTitles = new String[6];
		promoPackages = new String[6];
		titles[0] = context.getResources().getString(2131755449);
		promoPackages[0] = "com.jaltebex.solitaire";
		promoTitles[1] = context.getResources().getString(2131755450);
		promoPackages[1] = "com.jaltebex.spidersolitaire";
		promoTitles[2] = context.getResources().getString(2131755451);
		promoPackages[2] = "com.jaltebex.freecell";
		promoTitles[3] = context.getResources().getString(2131755452);
		promoPackages[3] = "com.jaltebex.projecto";
		promoTitles[4] = context.getResources().getString(2131755453);
		promoPackages[4] = "com.jaltebex.blockpuzzleultimate";
		promoTitles[5] = context.getResources().getString(2131755454);
		promoPackages[5] = "com.jaltebex.sweetcookiesaga";
		// Indices 2 and 3 fall back to 0, so entry 0 is picked three times in six and entries 1, 4
		// and 5 once each; entries 2 and 3 are never picked here.
		int index = GameActivity.random.nextInt(6);
		promoIndex = index;
		if (index == 2) {
			promoIndex = 0;
			return;
		}
		if (index == 3) {
			promoIndex = 0;
		}
	}

	/**
	 * Places the stars off screen for the result animation.
	 */
	public void initResultAnimation() {
		int direction = this.outcome; // 0 won, 1 lost, 2 draw
		if (direction == 0) {
			// Outcome 0 starts the banner at x -500, any other outcome at 500.
			resultX = -500.0F;
		} else if (direction == 1) {
			resultX = 500.0F;
		} else {
			resultX = 500.0F;
		}
		resultButtonsShown = false;
		starsDone = false;
		levelUpCounted = false;
		resultY = 0.0F;
		animTimer = 0.0F;
		for (int star = 0; star < 3; star++) {
			// Stars restart small and dim; starAnimating is not reset here.
			starScales[star] = 0.7F;
			starAlphas[star] = 0.3F;
			starPlaced[star] = false;
			for (int part = 0; part < 16; part++) {
				// Confetti starts at resultX + (star - 1.5) × 90; for a win that is -635, -545 and
				// -455.
				confetti[star].particles[part].setOrigin(resultX + (star - 1.5F) * 90.0F, resultY);
				confetti[star].particles[part].respawn();
			}
		}
		// Float division: a zero xpThreshold gives Infinity or NaN here instead of an exception.
		xpBarFill = xpShown / xpThreshold;
		resultAnimating = true;
	}

	/**
	 * Creates the texts for the clock and draws them once off screen.
	 */
	public void initTimeLabels() {
		if (textRenderer != null && digitStrings == null) {
			digitStrings = new String[60];
			int number = 0;
			for (int i = 0; i < 60; i++) {
				if (i < 10) {
					digitStrings[i] = "0" + i;
				} else {
					digitStrings[i] = Integer.toString(i);
				}
				textRenderer.drawText(0.0F, -500.0F, digitStrings[i], 0, 20);
			}
			for (; number < 100; number++) {
				textRenderer.drawText(-500.0F, -500.0F, Integer.toString(number), 0, 20);
			}
		}
	}

	/**
	 * Starts a new random game, counting the current one as lost if it was abandoned.
	 */
	public void newRandomGame(int dealType, boolean abandoned) {
		if (abandoned) {
			// The abandoned game counts as a loss in statistics slot 0 and is saved before the new
			// deal.
			recordResult(0, 1);
			activity.saveLocal();
			refreshStats();
			FreecellGame board = gameState;
			// Only games past 35 moves in mode 1 are logged as losses.
			if (board.moveCount > 35 && mode == 1) {
				int type = board.dealType;
				if (type == 0) {
					if (GameActivity.analytics != null) {
						textBuffer.setLength(0);
						textBuffer.append("Gamemode");
						textBuffer.append(gameState.gameMode);
						textBuffer.append("_LOSE");
						GameActivity.logIntEvent("RandomDeal", textBuffer.toString(), gameState.seed);
					}
				} else if (type == 1 && GameActivity.analytics != null) {
					textBuffer.setLength(0);
					textBuffer.append("Gamemode");
					textBuffer.append(gameState.gameMode);
					textBuffer.append("_LOSE");
					GameActivity.logIntEvent("WinningDeal", textBuffer.toString(), gameState.seed);
				}
			}
		}
		gameState.dealType = dealType;
		Random random = GameActivity.random;
		// nextInt(100) + 1 is 1 to 100, and 71 of those 100 values pick from the winnable list;
		// the other 29 draw a plain seed from the stage range.
		int deal = random.nextInt(100) + 1 >= 30 ? randomWinnableDeal() : random.nextInt(GameActivity.stageNum) + GameActivity.stageStartNumber;
		FreecellGame board = gameState;
		int pending = board.nextDeal;
		// A deal queued in nextDeal overrides the pick once and is then cleared to -1.
		if (pending > -1) {
			board.nextDeal = -1;
			deal = pending;
		}
		restored = false;
		// The deal happens before setMode(1), which then resets the menu bar and touch slots.
		startDeal(false, deal, true);
		setMode(1);
	}

	/**
	 * Opens or closes the menu panel.
	 */
	public void toggleMenu() {
		if (GameActivity.saveData.effectSound) {
			Assets.clickSound.play(0.35F);
		}
		boolean wasOpen = this.menuOpen;
		this.menuOpen = !wasOpen;
		// Opening turns the toolbar slot off and the panel, its buttons and the shade on; closing
		// does the reverse.
		if (!wasOpen) {
			buttonGroup.touchInput.deactivateSlot(buttonGroup.toolbar);
			buttonGroup.touchInput.activateSlot(buttonGroup.menuPanel);
			buttonGroup.touchInput.activateSlot(buttonGroup.menuButtons);
			buttonGroup.touchInput.activateSlot(buttonGroup.menuShade);
			return;
		}
		buttonGroup.touchInput.deactivateSlot(buttonGroup.menuPanel);
		buttonGroup.touchInput.deactivateSlot(buttonGroup.menuButtons);
		buttonGroup.touchInput.deactivateSlot(buttonGroup.menuShade);
		buttonGroup.touchInput.activateSlot(buttonGroup.toolbar);
	}

	/**
	 * Starts the animation of the given star.
	 */
	public void showStar(int star) {
		starAlphas[star] = 1.0F;
		starScales[star] = 0.8F;
		starPlaced[star] = false;
		starAnimating[star] = true;
	}

	/**
	 * Animates the stars started by showStar: they grow, burst at their place and shrink back.
	 */
	public void animateStars(float dt) {
		for (int star = 0; star < 3; star++) {
			boolean[] animating = this.starAnimating;
			if (animating[star]) {
				if (!starPlaced[star]) {
					float[] scales = this.starScales;
					float scale = scales[star];
					// A growing star gains 1.9 scale per second, about 0.036 per capped frame, so
					// from 0.8 it passes 0.95 after five frames and fires its burst on the next.
					if (scale <= 0.95F) {
						scales[star] = scale + 1.9F * dt;
					} else {
						// Portrait y is -230 for stars 0 and 2 and -250 for star 1. In landscape,
						// y scales with screenScale, e.g. at scale 1 star 0 sits at (starsX - 200,
						// -200).
						float y = -230.0F;
						float x;
						if (star != 0) {
							if (star != 1) {
								if (star != 2) {
									x = 0.0F;
									y = 0.0F;
								} else {
									float scaleFactor = GameBoardView.screenScale;
									x = this.resultX + 220.0F * scaleFactor;
									if (!isPortrait) {
										y = scaleFactor * -200.0F + 20.0F;
									}
								}
							} else {
								x = this.resultX;
								y = isPortrait ? -250.0F : GameBoardView.screenScale * -220.0F;
							}
						} else {
							float scaleFactor = GameBoardView.screenScale;
							x = this.resultX - 200.0F * scaleFactor;
							if (!isPortrait) {
								y = scaleFactor * -220.0F + 20.0F;
							}
						}
						if (GameActivity.saveData.effectSound) {
							Assets.starSound.play(0.5F);
						}
						starBursts[star].start(x, y);
						starPlaced[star] = true;
					}
				} else {
					float[] scales = this.starScales;
					float scale = scales[star];
					// Once placed, the star shrinks back to 0.8 and its animation stops; star 2
					// finishing sets starsDone.
					if (scale <= 0.8F) {
						scales[star] = 0.8F;
						if (star == 2) {
							starsDone = true;
						}
						animating[star] = false;
					} else {
						scales[star] = scale - 1.9F * dt;
					}
				}
			}
		}
	}

	/**
	 * Switches to state 4 once the table has faded out.
	 */
	public void checkFadeOut() {
		// The mode check makes setMode(4) run once, not on every frame while the clock
		// (playerBoard.elapsedTime) stays below 0.1.
		if (gameState.playerBoard.elapsedTime < 0.1F && mode != 4) {
			setMode(4);
		}
	}

	/**
	 * Animates the earned stars one after another, every 0.4 seconds after the start.
	 */
	public void animateStarsUpTo(float dt, float time, float start) {
		// elapsed counts from start; updateResultAnimation passes start 0.4, so measured on
		// animTimer the stars begin at 0.8, 1.2 and 1.6 s.
		float elapsed = time - start;
		for (int star = 0; star < 3; star++) {
			// Star k starts once more than (k + 1) * 0.4 s have passed, so at 0.4, 0.8 and 1.2 s,
			// and only for the stars earned (earnedStars, computeStars's count).
			if (star < earnedStars && elapsed > (star + 1) * 0.4F) {
				if (!starPlaced[star]) {
					float[] scales = this.starScales;
					float scale = scales[star];
					if (scale <= 0.95F) {
						scales[star] = scale + 1.9F * dt;
					} else {
						float y = -230.0F;
						float x;
						if (star != 0) {
							if (star != 1) {
								if (star != 2) {
									x = 0.0F;
									y = 0.0F;
								} else {
									float scaleFactor = GameBoardView.screenScale;
									x = this.resultX + 220.0F * scaleFactor;
									if (!isPortrait) {
										y = scaleFactor * -200.0F + 20.0F;
									}
								}
							} else {
								x = this.resultX;
								y = isPortrait ? -250.0F : GameBoardView.screenScale * -220.0F;
							}
						} else {
							float scaleFactor = GameBoardView.screenScale;
							x = this.resultX - 200.0F * scaleFactor;
							if (!isPortrait) {
								y = scaleFactor * -220.0F + 20.0F;
							}
						}
						if (GameActivity.saveData.effectSound) {
							Assets.starSound.play(0.5F);
						}
						starBursts[star].start(x, y);
						// Full brightness is set here, when the burst fires; animateStars gets it
						// from showStar instead.
						starAlphas[star] = 1.0F;
						starPlaced[star] = true;
					}
				} else {
					float[] scales = this.starScales;
					float scale = scales[star];
					// A placed star shrinks back to 0.8 and then stays; starAnimating is not
					// touched here.
					if (scale <= 0.8F) {
						scales[star] = 0.8F;
						if (star == 2) {
							starsDone = true;
						}
					} else {
						scales[star] = scale - 1.9F * dt;
					}
				}
			}
		}
	}

	/**
	 * Toggles the auto-finish offer.
	 */
	public void toggleAutoFinish() {
		gameState.autoFinishing ^= true;
	}

	/**
	 * Decides from the number of played games whether an ad or the rate prompt is due.
	 */
	public void checkAdSchedule() {
		// Schedule by total games: 1 to 9 ask for an interstitial on multiples of 3; 10 to 20 mark
		// adShowing on even counts, asking for the review at exactly 10 and an interstitial
		// otherwise; 0 or below and above 20 ask for an interstitial every time. E.g. 12 requests
		// an interstitial and 15 requests nothing.
		int played = GameActivity.saveData.getTotalGames();
		if (played > 0 && played < 10) {
			if (played % 3 == 0) {
				GameActivity.adShowing = true;
				interstitialRequested = true; // GameActivity shows the interstitial
				return;
			}
		} else {
			if (played < 10 || played > 20) {
				GameActivity.adShowing = true;
				interstitialRequested = true; // GameActivity shows the interstitial
				return;
			}
			if (played % 2 == 0) {
				GameActivity.adShowing = true;
				if (played == 10) {
					reviewRequested = true; // the rate prompt: GameActivity asks for the review
					return;
				}
				interstitialRequested = true; // GameActivity shows the interstitial
			}
		}
	}

	/**
	 * Opens or closes the confirm panel.
	 */
	public void toggleConfirm() {
		boolean wasOpen = this.confirmOpen;
		this.confirmOpen = !wasOpen;
		if (!wasOpen) {
			buttonGroup.touchInput.deactivateSlot(buttonGroup.toolbar);
			buttonGroup.touchInput.activateSlot(buttonGroup.confirmPanel);
			buttonGroup.touchInput.activateSlot(buttonGroup.confirmButtons);
			return;
		}
		buttonGroup.touchInput.deactivateSlot(buttonGroup.confirmPanel);
		buttonGroup.touchInput.deactivateSlot(buttonGroup.confirmButtons);
		buttonGroup.touchInput.activateSlot(buttonGroup.toolbar);
	}

    /**
     * Ends a solo game in mode 3. A result of 0 records the win, the stars, the bonus text and the
     * experience, marks the game over, restarts the result animation and may schedule an ad; any
     * other result only switches to mode 3.
     */
    public void finishGame(int result) {
        if (result == 0) {
            if (GameActivity.saveData.effectSound) {
                Assets.winSound.play(0.7f);
            }
            recordResult(0, 0);
            earnedStars = computeStars();
            int base = computeBonus();
            if (gameState.gameMode == 0) {
                textBuffer.setLength(0);
                textBuffer.append(context.getResources().getString(2131755418));
                textBuffer.append(" Bonus! +");
                // The text shows base × (1 + 0.3 × stars); e.g. base 100 with 2 stars shows +160,
                // while the experience added below is 260.
                textBuffer.append((int) (base * (1.0f + earnedStars * 0.3f)));
                bonusText = textBuffer.toString();
            } else {
                bonusText = "";
            }
            // in game mode 0 the XP is base * (earnedStars * 0.3 + 2); e.g. base 100 and earnedStars 2
            // give 260.
            addExperience(gameState.gameMode == 0 ? (int) (base * (earnedStars * 0.3f + 2.0f)) : base);
            outcome = 0;
            needsRefresh = true;
            // a negative moveLogIndex marks the game over: it starts the card bounce in update and
            // makes undo do nothing.
            gameState.moveLogIndex = -1;
            refreshStats();
            initResultAnimation();
            animCount = 0;
            if (isAdDue()) {
                checkAdSchedule();
            }
        }
        setMode(3);
    }

    /**
     * Opening clears every touch slot and leaves only the dialog button active; closing turns it
     * off and reactivates menuButton alone.
     */
    public void toggleUpdateDialog() {
        boolean wasOn = updateDialogOpen;
        updateDialogOpen = !wasOn;
        if (!wasOn) {
            buttonGroup.touchInput.resetAll();
            buttonGroup.touchInput.activateSlot(buttonGroup.updateDialogButton);
            return;
        }
        buttonGroup.touchInput.deactivateSlot(buttonGroup.updateDialogButton);
        buttonGroup.touchInput.activateSlot(buttonGroup.menuButton);
    }

    /**
     * codes 0 and 3 are a win, 1 and 2 a loss, 4 compares scores, and any other code takes the
     * draw branch with no rating change. winnerA is 1 only for code 1, and only then can a loss
     * lower earnedStars by one.
     */
    public void finishMatch(int winner) {
        int winnerA = 0, winningTeam = 0;
        switch (winner) {
            case 0:
                winningTeam = 0;
                winnerA = 0;
                break;
            case 1:
                winningTeam = 1;
                winnerA = 1;
                break;
            case 2:
                winningTeam = 1;
                winnerA = 0;
                break;
            case 3:
                winningTeam = 0;
                winnerA = 0;
                break;
            case 4:
                if (gameState.playerBoard.score > gameState.opponentBoard.score) {
                    winningTeam = 0;
                    winnerA = 0;
                } else if (gameState.playerBoard.score < gameState.opponentBoard.score) {
                    winningTeam = 1;
                    winnerA = 0;
                } else {
                    winningTeam = 2;
                    winnerA = 0;
                }
                break;
            default:
                winningTeam = -1;
                winnerA = 0;
                break;
        }

        SaveData data = GameActivity.saveData;
        data.minusRating = 0;
        int rating = data.getRating();

        float coinRatio = ScreenUtil.sigmoidWeight(gameState.opponentBoard.rating, rating);

        float poolSize = ScreenUtil.spacingForWidth(GameActivity.saveData.getRating() / 10);

        earnedStars = computeStars();

        if (winningTeam == 0) {
            // Win reward is the pool times (1 - weight) and a loss costs the pool times the
            // weight, each truncated and floored at 10 rating units and shown divided by 10. E.g.
            // pool 320 and weight 0.25 give +240, shown +24, for a win and -80, shown -8, for a
            // loss.
            int reward = (int) (poolSize * (1.0f - coinRatio));
            if (reward < 10) {
                reward = 10;
            }
            // No gain at a shown rating of 5500 or above; the loss branch likewise takes nothing
            // at a shown rating of 700 or below.
            if (GameActivity.saveData.getRating() / 10 >= 5500) {
                reward = 0;
            }
            GameActivity.saveData.rating += reward;
            // disconnectWin drops by one on a win outside an online match and is kept at 0 or
            // above.
            if (!GameFlags.onlineMatch) {
                GameActivity.saveData.disconnectWin--;
            }
            if (GameActivity.saveData.disconnectWin < 0) {
                GameActivity.saveData.disconnectWin = 0;
            }
            textBuffer.setLength(0);
            textBuffer.append("+");
            textBuffer.append(reward / 10);
            // rating gained
            ratingChangeText = textBuffer.toString();
            recordResult(1, 0);
            int base = computeBonus();
            textBuffer.setLength(0);
            textBuffer.append("Winning Bonus! +");
            // The text shows base × (2 + 0.3 × stars) while the experience added is base × (3 +
            // 0.3 × stars); e.g. base 100 with 3 stars shows +290 and adds 390.
            textBuffer.append((int) (base * (2.0f + earnedStars * 0.3f)));
            bonusText = textBuffer.toString();
            addExperience((int) (base * (3.0f + earnedStars * 0.3f))); // xp gained
            outcome = 0; // 0 = won
            if (GameActivity.saveData.effectSound) {
                Assets.winSound.play(0.7f);
            }
        } else if (winningTeam == 1) {
            int reward = (int) (poolSize * coinRatio);
            if (reward < 10) {
                reward = 10;
            }
            if (GameActivity.saveData.getRating() / 10 <= 700) {
                reward = 0;
            }
            GameActivity.saveData.rating -= reward;
            textBuffer.setLength(0);
            textBuffer.append("-");
            textBuffer.append(reward / 10);
            // rating lost
            ratingChangeText = textBuffer.toString();
            if (winnerA != 0 && earnedStars > 0) {
                earnedStars--;
            }
            recordResult(1, 1);
            int base = computeBonus();
            textBuffer.setLength(0);
            textBuffer.append("MultiPlayer Bonus! +");
            textBuffer.append((int) (base * (0.5f + earnedStars * 0.3f)));
            bonusText = textBuffer.toString();
            addExperience((int) (base * (1.5f + earnedStars * 0.3f))); // smaller xp
            // reward
            outcome = 1; // 1 = lost
            if (GameActivity.saveData.effectSound) {
                Assets.loseSound.play(0.5f);
            }
        } else {
            textBuffer.setLength(0);
            textBuffer.append("+");
            textBuffer.append(0);
            ratingChangeText = textBuffer.toString();
            bonusText = "";
            recordResult(1, 2);
            // A draw adds a fifth of the bonus as experience, e.g. 1000 gives 200, and shows no
            // bonus text.
            addExperience(computeBonus() / 5);
            outcome = 2; // 2 = draw
            if (GameActivity.saveData.effectSound) {
                Assets.winSound.play(0.7f);
            }
        }
        PlayerBoard slot = gameState.opponentBoard;
        slot.ratingText = String.valueOf(slot.rating / 10);
        // The summary reads wins-losses-draws-level-session from statistics slot 1.
        resultSummary = GameActivity.saveData.statistics[1].wins + "-" + GameActivity.saveData.statistics[1].losses + "-"
                + GameActivity.saveData.statistics[1].draws + "-" + GameActivity.saveData.getPlayerLevel() + "-"
                + Assets.session.id;
        refreshStats();
        needsRefresh = true;
        initResultAnimation();
        // The result then runs in mode 4 with messageCode 3, for which drawMessage shows no text.
        setMessageCode(3);
        setMode(4);
    }

    /**
     * Opening swaps menuButton for the confirm and cancel slots; closing swaps them back.
     */
    public void toggleRestartConfirm() {
        restartConfirmOpen = !restartConfirmOpen;
        if (restartConfirmOpen) {
            buttonGroup.touchInput.deactivateSlot(buttonGroup.menuButton);
            buttonGroup.touchInput.activateSlot(buttonGroup.restartConfirm);
            buttonGroup.touchInput.activateSlot(buttonGroup.restartCancel);
        } else {
            buttonGroup.touchInput.deactivateSlot(buttonGroup.restartConfirm);
            buttonGroup.touchInput.deactivateSlot(buttonGroup.restartCancel);
            buttonGroup.touchInput.activateSlot(buttonGroup.menuButton);
        }
    }

    public void addExperience(int amt) {
        // oldLevel holds getLevel() from before the gain, not an xp amount.
        int oldLevel = GameActivity.saveData.getPlayerLevel();
        leveledUp = false;
        int currentXp = GameActivity.saveData.playerExp;
        xpShown = currentXp;
        int gain = currentXp + amt;
        // the threshold before the gain goes to xpThreshold and the one after to nextXpThreshold;
        // xpShown and shownLevel keep the xp and level from before.
        int threshold = computeXpThreshold();
        xpThreshold = threshold;
        shownLevel = GameActivity.saveData.getPlayerLevel();
        // E.g. at level 15 the threshold is 6; with 4 experience and a gain of 5 the total of 9
        // reaches it, the level becomes 16 and 3 carries over. At level 1500 the level stays and
        // the experience is set to 0.
        if (gain >= threshold) {
            if (GameActivity.saveData.getPlayerLevel() < 1500) {
                GameActivity.saveData.playerLevel++;
                leveledUp = true;
            }
            gain -= threshold;
            // Crossing from a level ending in 99 to one ending in 00 lays the board out again for
            // the orientation and drops any carry-over.
            if (GameActivity.saveData.getPlayerLevel() % 100 == 0 && oldLevel % 100 == 99) {
                if (isPortrait) {
                    gameState.layoutNarrowScreen();
                } else {
                    gameState.layoutWideScreen();
                }
                gain = 0;
            }
        }
        if (GameActivity.saveData.getPlayerLevel() < 1500) {
            GameActivity.saveData.playerExp = gain;
        } else {
            GameActivity.saveData.playerExp = 0;
        }
        nextXpThreshold = computeXpThreshold();
        textBuffer.setLength(0);
        textBuffer.append("+");
        textBuffer.append(amt);
        textBuffer.append(" XP");
        xpText = textBuffer.toString();
    }

    /**
     * Opening swaps menuButton for the confirm and cancel slots of the new-game dialog; closing
     * swaps them back.
     */
    public void toggleNewGameConfirm() {
        newGameConfirmOpen = !newGameConfirmOpen;
        if (newGameConfirmOpen) {
            buttonGroup.touchInput.deactivateSlot(buttonGroup.menuButton);
            buttonGroup.touchInput.activateSlot(buttonGroup.newGameConfirm);
            buttonGroup.touchInput.activateSlot(buttonGroup.newGameCancel);
        } else {
            buttonGroup.touchInput.deactivateSlot(buttonGroup.newGameConfirm);
            buttonGroup.touchInput.deactivateSlot(buttonGroup.newGameCancel);
            buttonGroup.touchInput.activateSlot(buttonGroup.menuButton);
        }
    }

    /**
     * stats are published only when no game is in progress; the deal uses valueAt(dealIndex), kept
     * in pendingAction.
     */
    public void startMatchDeal() {
        if (!gameState.matchMode) {
            // A solo game in progress is saved into the notation first; during a match nothing is
            // saved.
            saveGameInProgress();
        }
        dragStartY = 0;
        dragStartX = 0;
        newGameConfirmOpen = false;
        gameState.autoFinishing = false;
        pendingAction = winnableDealAt(dealIndex);
        setMessageCode(2);
        // clearBoard resets the opponent simulation and redeals the current seed; newGame(true,
        // ...) then deals pendingAction in mode 2.
        clearBoard();
        newGame(true, pendingAction);
    }

    /**
     * a press marks an item, a release over a pressed item acts on it, and any release clears
     * every pressed flag. The hit box reaches hitWidth + 10 left of the item x, 10 right, and 32
     * above and below; items must hold at least 20 entries.
     */
    public void handleOptionsTouch(float tx, float ty, boolean down) {
        OptionsMenu menu = optionsMenu;
        float offset = -menu.scrollY + menu.listTopY;
        // the widened hit width carries over to the following items
        float hitWidth = 40;
        float hitHalfHeight = 32;

        for (int i = 0; i < 20; i++) {
            ParticleEmitter item = optionsMenu.items[i];

            float itemX = item.x;
            float itemY = item.y + offset;

            // Rows 6, 9, 13 and 16 are never hit.
            if (i != 6 && i != 9 && i != 13 && i != 16) {
                // E.g. in portrait with screenScale 0.7 the wide box reaches 322 + 10 units left
                // of the item; an item at x 250 is hit for tx from -82 to 260.
                if (i == 0 || i == 10 || i == 11 || i == 12 || i == 14 || i == 15 || i == 17 || i == 18) {
                    // the wide box is 600 in landscape and 460 * screenScale in portrait.
                    hitWidth = isPortrait ? screenScale * 460 : 600;
                }

                if (tx >= itemX - hitWidth - 10 && tx <= itemX + 10 && ty >= itemY - hitHalfHeight && ty <= itemY + hitHalfHeight) {
                    if (down) {
                        // mark the item as pressed
                        item.pressed = true;
                    } else if (item.pressed) {
                        // act on release
                        handleOptionRow(i);
                    }
                }
            }

            if (!down) {
                optionsMenu.items[i].pressed = false;
            }
        }
    }

    /**
     * Undoes the last recorded move: it redeals the seed, replays every move but the last, then
     * places the last move's cards at the spot they had been dropped and flags them inFlight.
     */
    public void undoMove() {
        // With no recorded move only the auto-finish check at the end runs.
        if (gameState.moveLogIndex > 0) {
            if (GameActivity.saveData.effectSound) {
                Assets.undoSound.play(1f);
            }

            refreshBoard(gameState.matchMode);
            // source slot and row are packed as row * 39 + slot
            int lastMove = gameState.table.dropPosition;
            // E.g. dropPosition 80 gives slot 80 % 39 = 2 and row 80 / 39 = 2.
            int startStack = lastMove % 39;
            int endStack = lastMove / 39;

            boolean updateSlot = true;
            for (int i = 0; i < gameState.moveLogIndex; i++) {
                int pile = gameState.moveLog.pickupPiles[i];
                byte index = gameState.moveLog.pickupRows[i];

                if (i < gameState.moveLogIndex - 1) {

                    if (i == gameState.moveLogIndex - 2) {
                        gameState.table.lastReplayStep = true;
                    }
                    gameState.handleTouch(pile, index, 0);

                    gameState.dragged = gameState.moveLog.dragFlags[i] == 1;
                    gameState.hoverSlot = gameState.moveLog.dropTargets[i];

                    gameState.handleTouch(0, 0, 2);
                }

                // the last recorded move is put back at its source
                if (i == gameState.moveLogIndex - 1) {
                    gameState.table.lastReplayStep = true;

                    if (pile > -1 && pile < 8) {

                        if (startStack > -1 && startStack < 8) {
                            // When both the drop row and the picked row are 0, updateSlot turns
                            // false and the move count below stays as it is.
                            if (endStack == 0 && index == 0) {
                                updateSlot = false;
                            }
                            // every card from index to the column end moves, each one 46 *
                            // cardScale lower than the last; e.g. with cardScale 1, rowOffsetY
                            // 0 and endStack 2 the card at index lands at 80 + (2 - 6.5) * 46 =
                            // -127.
                            for (int row = index; row < 39; row++) {

                                gameState.table.tableau[pile][row].posX = gameState.table.slots[startStack].x;
                                gameState.table.tableau[pile][row].posY = 80 * cardScale + (endStack + row - index - 6.5f) * 46 * cardScale
                                        - rowOffsetY;
                                gameState.table.tableau[pile][row].inFlight = true;
                            }
                        } else {
                            // A tableau card dropped on a cell or foundation is placed at that
                            // slot's position.
                            gameState.table.tableau[pile][index].posX = gameState.table.slots[startStack].x;
                            gameState.table.tableau[pile][index].posY = gameState.table.slots[startStack].y;
                            gameState.table.tableau[pile][index].inFlight = true;
                        }

                    } else if (pile > 7 && pile < 12) {

                        // A free-cell card dropped on a column is placed on the row it was dropped
                        // at.
                        if (startStack > -1 && startStack < 8) {

                            gameState.table.freeCells[pile - 8].posX = gameState.table.slots[startStack].x;
                            gameState.table.freeCells[pile - 8].posY = 80 * cardScale + (endStack - 6.5f) * 46 * cardScale
                                    - rowOffsetY;
                            gameState.table.freeCells[pile - 8].inFlight = true;

                        } else {
                            if (startStack > 7 && startStack < 12) { // cell to cell
                                updateSlot = false;
                            }
                            gameState.table.freeCells[pile - 8].posX = gameState.table.slots[startStack].x;
                            gameState.table.freeCells[pile - 8].posY = gameState.table.slots[startStack].y;
                            gameState.table.freeCells[pile - 8].inFlight = true;
                        }
                    }

                    gameState.table.lastReplayStep = false;
                }
            }

            // moveLogIndex never drops below 0, and undoCount counts each undo done.
            gameState.moveLogIndex--;

            if (gameState.moveLogIndex < 0) {
                gameState.moveLogIndex = 0;
            }
            gameState.table.lastReplayStep = false;

            gameState.undoCount++;

            // incrementMoveCount(false) runs unless the last move went cell to cell or from row 0
            // to row 0.
            if (updateSlot) {
                gameState.incrementMoveCount(false);
            }

        }

        gameState.replaying = false;

        // The auto-finish offer returns when the columns are ordered, no auto-move runs and at
        // least one logged move remains.
        if (gameState.allColumnsOrdered() && !gameState.autoMoveActive && gameState.moveLogIndex > 0) {
            gameState.autoFinishing = true;
        }
    }

    @Override
    public void dispose() {}

    /**
     * a release within 110 of the dial centre picks an option; in landscape the centre is offset by
     * -30 * screenScale in y. Menu pages other than 0 and 2 only click.
     */
    public void handleStylePanel() {
        CardSlot button = buttonGroup.touchInput.slots[buttonGroup.dialButton];
        if (button.released) {

            float centerY = isPortrait ? 0 : -30 * screenScale;
            float radius = 110;
            int index = 0;

            button.released = false;
            float x = button.touchX;
            float y = button.touchY;

            // a release inside the dial picks an option, outside it closes the dial
            if (x <= radius && x >= -radius && y <= radius + centerY && y >= -radius + centerY) {
                int menuState = stylePage;

                if (menuState == 0) {
                    // Three columns 100 units wide: x from -110 to 110 gives 0 to 2; e.g. x 40
                    // gives (int)(0.4 + 1.5) = 1.
                    int column = (int) (x / 100 + 1.5f);
                    if (column >= 0) {
                        index = column;
                    }
                    GameActivity.saveData.styleCardBack = index <= 2 ? index : 2;

                } else if (menuState == 2) {
                    // A 2 by 2 grid 60 units apart: (col, row) (0,0) gives 0, (1,0) 1, (0,1) 2 and
                    // (1,1) 3; e.g. x 50 and y - centerY 50 give col 1, row 1 and index 3.
                    int col = (int) (x / 60 + 0.5f);
                    int row = (int) ((y - centerY) / 60 + 0.5f);

                    if (col < 0) {
                        col = 0;
                    }
                    if (col > 1) {
                        col = 1;
                    }
                    if (row < 0) {
                        row = 0;
                    }
                    if (row > 1) {
                        row = 1;
                    }

                    if (col == 0) {
                        if (row == 1) {
                            index = 2;
                        }
                    } else {
                        if (row == 0) {
                            index = 1;
                        } else if (row == 1) {
                            index = 3;
                        }
                    }

                    GameActivity.saveData.styleBackground = index;
                }

                // A pick inside the dial keeps the panel open.
                if (GameActivity.saveData.effectSound) {
                    Assets.clickSound.play(0.35f);
                    return;
                }

            } else {
                if (GameActivity.saveData.effectSound) {
                    Assets.clickSound.play(0.35f);
                }
                // A release outside the dial closes the panel and sets needsRefresh.
                toggleStylePanel();

                needsRefresh = true;
            }

        }
    }

    /**
     * Releases the text renderer and clears the sprite batch's bound texture.
     */
    @Override
    public void pause() {
        if (textRenderer != null) {
            textRenderer.release();
        }
        if (spriteBatch != null) {
            spriteBatch.boundTexture = null;
        }
    }

    public void onConfirm() {
    }

    /**
     * Frame entry point: caps the step, clears the screen, runs the handler and drawing of the
     * current mode, then the floating text, the game-over icon bounce, the clock and queued
     * events, the simulated opponent of online matches and the wait timers.
     */
    @Override
    public void update(float deltaTime) {
        this.frameDelta = deltaTime;
        // dt is capped at 0.019 s, so a stalled frame of e.g. 0.1 s moves animations only one
        // capped step; elapsedTime and timeSinceAd still take the full deltaTime.
        if (deltaTime > 0.019f) {
            this.frameDelta = 0.019f;
        }
        this.elapsedTime += deltaTime;

        GL10 gl = graphics.getGL();

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        // The clear color is set after glClear, so it applies from the next frame's clear.
        gl.glClearColor(0, 0, 0, 1);

        switch (mode) {
            case 0:
                updateStartup();
                drawTitle();
                break;
            case 1:
            case 2:
                updateTable();
                drawTable();
                break;
            case 3:
                updateResult();
                drawResult();
                break;
            case 4:
                updateMatchResult();
                drawMessage();
                break;
            case 5:
                onConfirm();
                onIdle();
                break;
            case 6:
                handleOptionsInput();
                drawOptions();
                break;
            case 7:
                handleStatisticsInput();
                drawStatistics();
                break;
            case 8:
                handleTutorialInput();
                drawTutorialPage();
                break;
            default:
                break;
        }

        // The floating text is updated and drawn on top in every mode.
        if (floatingText.active) {
            updateFloatingText();
            drawFloatingText();
        }

        // card bounce while the game is over: iconBounce eases toward -25 until it passes -17, then
        // toward 10 until it reaches 0; after two bounces it rests until animTimer passes 2 s.
        // E.g. from 0 with dt 0.019 the first step is -25 * 0.019 * 7 = -3.3.
        if (gameState.moveLogIndex < 0) {
            this.animTimer += this.frameDelta;
            if (slideOffset <= 1) {
                if (!bounceReturning) {
                    this.iconBounce += (-25 - this.iconBounce) * this.frameDelta * 7;

                    if (this.iconBounce <= -17) {
                        bounceReturning = true;
                    }
                } else {
                    this.iconBounce += (10 - this.iconBounce) * this.frameDelta * 3;
                    if (this.iconBounce >= 0) {
                        bounceReturning = false;
                        this.iconBounce = 0;
                        this.animTimer = 0;
                        slideOffset++;
                    }
                }
            } else {
                if (this.animTimer > 2) {
                    slideOffset = 0;
                }
            }
        }

        if (gameState.clockStarted) {
            gameState.tickClock(this.frameDelta, this.mode);

            // queued events are handled only while messageCode is 2 to 5 and a game is in progress.
            if (messageCode >= 2 && messageCode <= 5 && gameState.matchMode) {
                processQueuedEvents();
            }
        }

        // in online matches the opponent's score advances over time
        if (messageCode >= 2 && messageCode <= 5 && GameFlags.onlineMatch) {
            if (opponentGoal > 0) {
                // matchTimer only runs while opponentGoal is above 0.
                matchTimer += this.frameDelta;
                // Normal stepping lasts while the opponent's score is at most opponentGoal -
                // opponentSteps, so each step lowers that limit by one.
                if (gameState.opponentBoard.score <= opponentGoal - opponentSteps) {
                    if (opponentStepTimer < opponentStepDelay + 1) {
                        opponentStepTimer += this.frameDelta;
                    } else {
                        Random random = GameActivity.random;
                        boolean one = random.nextBoolean();
                        opponentStepTimer = 0;
                        // the wait between opponent steps is opponentStepDelay + 1 seconds: 2 s above a
                        // shown rating of 900, 2 to 4 s above 850, 3 to 5 s otherwise.
                        opponentStepDelay = random.nextInt(GameActivity.saveData.getRating() / 10 > 900 ? 1 : 3)
                                + (GameActivity.saveData.getRating() / 10 > 850 ? 1 : 2);

                        int callType = 0;

                        // for the first 50 steps the opponent gains 9 after every 7 to 12 idle
                        // steps; later after 3 to 8, as 9 or 4 by coin flip. bigGainCount caps
                        // 9-point gains at 52 and smallGainCount caps 4-point gains at 5.
                        if (opponentSteps < 50) {
                            if (idleCount >= random.nextInt(6) + 7) {
                                if (bigGainCount < 52) {
                                    bigGainCount++;
                                    callType = 9;
                                } else {
                                    callType = 0;
                                }
                                idleCount = 0;
                            } else {
                                idleCount++;
                            }
                        } else if (idleCount >= random.nextInt(6) + 3) {
                            if (one) {
                                if (bigGainCount < 52) {
                                    bigGainCount++;
                                    callType = 9;
                                } else {
                                    callType = 0;
                                }
                            } else {
                                if (smallGainCount <= 4) {
                                    smallGainCount++;
                                    callType = 4;
                                } else {
                                    callType = 0;
                                }
                            }
                            idleCount = 0;
                        } else {
                            idleCount++;
                        }

                        // callType 0 adds nothing but still counts as a step.
                        opponentScore += callType;
                        setOpponentScore(opponentScore);
                        opponentSteps++;
                    }
                } else {
                    // Past the limit the opponent gains 9 every frame and ends the match once its
                    // score passes 870, unless mode 4 already shows a result.
                    opponentStepTimer = 0;
                    opponentScore += 9;
                    setOpponentScore(opponentScore);
                    PlayerBoard opponent = gameState.opponentBoard;
                    int score = opponent.score;
                    if (score > 870) {
                        if (messageCode >= 2 && messageCode <= 5) {
                            boolean inProgress = gameState.matchMode;
                            if (inProgress && mode != 4) {
                                float progress = gameState.playerBoard.elapsedTime;
                                // The opponent's end bonus uses the player's clock: e.g. score 880
                                // with 300 s on it gives (880 - 240) × 10 = 6400, for a final
                                // 7280.
                                int streakBonus = (score - (int) (inProgress ? 540 - progress : progress)) * 10;
                                opponent.score = score + (streakBonus < 0 ? 0 : streakBonus);
                                opponent.scoreText = String.valueOf(opponent.score);

                                // An equal or higher opponent score ends as code 2, a loss without
                                // the star penalty; a lower one as code 0, a player win.
                                int winner = gameState.opponentBoard.score >= gameState.playerBoard.score ? 0 : 1;

                                opponentStepTimer = 0;
                                finishMatch(winner == 0 ? 2 : 0);
                            }
                        }
                    }
                }
            }
        }

        if (matchPending) {
            matchWaitTime += this.frameDelta;
        }

        timeSinceAd += deltaTime;
    }

    @Override
    public void resume() {
        if (isPortrait) {
            font.loadPortrait();
        } else {
            font.loadLandscape();
        }
        graphics.getGL().glEnable(GL10.GL_TEXTURE_2D);
        graphics.getGL().glEnable(GL10.GL_BLEND);
        graphics.getGL().glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        syncSettingsMenu();
    }

    /**
     * Starts a new random game without counting the current one; gameState.gameMode is passed as
     * the deal type.
     */
    public void redrawCurrent() {
        newRandomGame(gameState.gameMode, false);
    }

    @Override
    public void present(float deltaTime) {
    }

	public void attachTouchListener(View touchArea) {
		touchArea.setOnTouchListener(this);
	}

   @Override
	public boolean onTouch(View v, MotionEvent ev) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(activity.getApplicationContext(), this);
        }
        // Only modes 5 to 7 feed the gesture detector, whose onFling gives the lists their
        // momentum.
        if (mode == 5 || mode == 6 || mode == 7)
            gestureDetector.onTouchEvent(ev);
        if (buttonGroup.touchInput == null) return false;
        int viewWidth = GlHolder.getWidth();
        int viewHeight = GlHolder.getHeight();
        // screen coordinates are mapped into an 800-unit virtual board
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN: {
                float inputX;
                float inputY;
                // Portrait scales by the height instead, and the x shift becomes
                // viewWidth*400/viewHeight so the centre still lands on x = 0.
                if (isPortrait) {
                    // Portrait example on a 1080 × 1920 view: x 540 maps to 540 × 800 / 1920 - 225
                    // = 0 and y 960 to 0, the center.
                    inputX = (ev.getX() * 800.0f / viewHeight) - ((viewWidth * 400.0f) / viewHeight);
                    inputY = (ev.getY() * 800.0f / viewHeight) - 400.0f;
                } else {
                    // Landscape example on 1920 × 1080: x 960 maps to 0, y 540 to 225 - 225 = 0,
                    // and x 0 to -400.
                    inputX = (ev.getX() * 800.0f / viewWidth) - 400.0f;
                    inputY = (ev.getY() * 800.0f / viewWidth) - ((viewHeight * 400.0f) / viewWidth);
                }
			buttonGroup.touchInput.onPress(inputX, inputY);
		}
			break;
        case MotionEvent.ACTION_MOVE: {
                float inputX;
                float inputY;
                if (isPortrait) {
                    inputX = (ev.getX() * 800.0f / viewHeight) - ((viewWidth * 400.0f) / viewHeight);
                    inputY = (ev.getY() * 800.0f / viewHeight) - 400.0f;
                } else {
                    inputX = (ev.getX() * 800.0f / viewWidth) - 400.0f;
                    inputY = (ev.getY() * 800.0f / viewWidth) - ((viewHeight * 400.0f) / viewWidth);
                }
			buttonGroup.touchInput.onDrag(inputX, inputY);
		}
			break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            {
            float inputX;
            float inputY;
            if (isPortrait) {
                inputX = (ev.getX() * 800.0f / viewHeight) - ((viewWidth * 400.0f) / viewHeight);
                inputY = (ev.getY() * 800.0f / viewHeight) - 400.0f;
            } else {
                inputX = (ev.getX() * 800.0f / viewWidth) - 400.0f;
                inputY = (ev.getY() * 800.0f / viewWidth) - ((viewHeight * 400.0f) / viewWidth);
            }
			// Up, cancel and outside events all count as a release at the reported point.
			buttonGroup.touchInput.onRelease(inputX, inputY);
		}
			break;
        default:
            break;
        }
		// Returning true consumes the event, so the view keeps receiving the rest of the gesture.
		return true;

    }

 /**
  * Mode 4 handler: input first, then the online-match timeout, the result buttons, animations and
  * the result sequence, and last the reward buttons.
  */
 public void updateMatchResult() {
        processInput();
        boolean onlineMatch = GameFlags.onlineMatch;
        // The online-match flag is cleared after 3.5 s, with message 0 shown at that moment.
        if (onlineMatch && elapsedTime > 3.5f) {
            if (onlineMatch) setMessageCode(0);
            GameFlags.onlineMatch = false;
        }
        handleMatchResultButtons();
        gameState.updateAnimations(frameDelta);
        if (gameState.matchMode) {
            gameState.playerBoard.sparks.update(frameDelta);
            gameState.opponentBoard.sparks.update(frameDelta);
        }
        gameState.menuBar.update(frameDelta);
        updateResultAnimation(frameDelta);
        handleRewardButtons();
   }

    public void handleMatchResultButtons() {
        if (buttonGroup.touchInput.consumeRelease(buttonGroup.resultFirstButton)) {
         if (GameFlags.onlineMatch) setMessageCode(4);
        }

        // The second button asks for an ad check and starts a new game through newGame(false,
        // ...), which restores a saved game or deals a random one.
        if (buttonGroup.touchInput.consumeRelease(buttonGroup.resultSecondButton)) {
            adCheckRequested = true;
            if (GameFlags.onlineMatch) setMessageCode(0);
            newGame(false, pendingAction);
        }
    }

    public void handleOptionsInput() {
        gameState.menuBar.update(frameDelta);
        CardSlot touched;
        touched = buttonGroup.touchInput.slots[buttonGroup.primary];
        if (touched.pressed) {
            touched.pressed = false;
            float x = touched.touchX;
            float y = touched.touchY;
            // A press inside the list band starts a scroll and marks the row under it; a press
            // outside goes to the toolbar.
            if (y < optionsMenu.listCenterY + optionsMenu.listHalfHeight &&
                    y > optionsMenu.listCenterY - optionsMenu.listHalfHeight) {
                flingMomentum = 0.0f;

                optionsMenu.scrolling = true;
                optionsMenu.dragged = false;
                handleOptionsTouch(x, y, true);
            }else{
                handleToolbarTouch(x, y, true);
            }
        }
        touched = buttonGroup.touchInput.slots[buttonGroup.primary];
        if (touched.dragging) {
            touched.dragging = false;
            if (optionsMenu.scrolling) {
                // Scrolling follows the finger, scrollY = baseScrollY + (grabY - touchY), and a
                // move of more than 5 units turns the touch into a drag.
                float dragDistance = touched.grabY - touched.touchY;
                if (Math.abs(dragDistance) > 5.0f) {
                    optionsMenu.dragged = true;
                }
                optionsMenu.scrollY = optionsMenu.baseScrollY + dragDistance;


            }
        }
        touched = buttonGroup.touchInput.slots[buttonGroup.primary];
        if (touched.released) {

            touched.released = false;
            float x = touched.touchX;
            float y = touched.touchY;

            if (optionsMenu.scrolling) {
                optionsMenu.scrolling = false;
                optionsMenu.baseScrollY = optionsMenu.scrollY;

                // A release that never moved past the threshold counts as a tap in the scroll
                // area. handleToolbarTouch below still runs for every release.
                if (!optionsMenu.dragged) handleOptionsTouch(x, y, false);
                optionsMenu.dragged = false;
            } else {
                flingMomentum = 0.0f;
            }
            int hitResult = handleToolbarTouch(x, y, false);
            // Any result other than 1 closes the side menu.
            if (hitResult != 1) {
                sideMenuOpen = false;
            }
        }
        if (!optionsMenu.scrolling) {
            // ease the offset back into the scrollable range
            float screenCenter;
            if (optionsMenu.scrollY < 0) {
                // Out of range, the list eases back by 25 × dt of the overshoot per frame, about
                // 47.5% at dt 0.019.
                optionsMenu.scrollY += -optionsMenu.scrollY * frameDelta * 25;
            } else if (optionsMenu.itemCount < optionsMenu.visibleRows) {
                optionsMenu.scrollY += -optionsMenu.scrollY * frameDelta * 25;
            } else if (optionsMenu.scrollY > (optionsMenu.itemCount - optionsMenu.visibleRows) * 70) {
                screenCenter = (optionsMenu.itemCount - optionsMenu.visibleRows) * 70 - optionsMenu.scrollY;
                optionsMenu.scrollY += screenCenter * frameDelta * 25;
            }
            // Momentum decays 8% a frame and moves the list by two thirds of itself; a fling of 23
            // moves it about 15.3 units at first.
            flingMomentum *= 0.92f;
            optionsMenu.scrollY -= flingMomentum / 1.5f;
            optionsMenu.baseScrollY = optionsMenu.scrollY;
        }
        if (stylePanelOpen) {
            handleStylePanel();
        }
    }

    /**
     * Mode 3 handler, the solo counterpart of updateMatchResult.
     */
    public void updateResult () {

        processInput();
        handleResultButtons();
        gameState.menuBar.update( frameDelta);
        gameState.updateAnimations( frameDelta);
        updateResultAnimation( frameDelta);
        handleRewardButtons();
    }

    public void handleResultButtons() {
        if (buttonGroup.touchInput.consumeRelease(buttonGroup.resultFirstButton)) {
            showStatistics(0);
        }

        if (buttonGroup.touchInput.consumeRelease(buttonGroup.resultSecondButton)) {
            // Clearing moveIndex stops newGame from restoring, so a random deal follows; the seed
            // passed is not read on that path.
            GameActivity.saveData.notation.moveIndex = -1;

            newGame(false, gameState.seed);
            if (isAdDue()) interstitialRequested = true;
        }
    }

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
        // Horizontal fling speed is clamped to ±1500 and stored as slideOffset. Vertical speed is
        // clamped to ±23 and becomes the scroll momentum in flingMomentum.
        if (velocityX > 1500.0f) velocityX = 1500.0f;
        else if (velocityX < -1500.0f) velocityX = -1500.0f;
        if (velocityY > 23.0f) velocityY = 23.0f;
        else if (velocityY < -23.0f) velocityY = -23.0f;
		slideOffset = velocityX;
        flingMomentum = velocityY;
		return false;
	}

	public boolean isMiddleAdDue() {
        // middleAdTime is multiplied by 60 before it is compared with playerBoard.elapsedTime. Either limit
        // alone ends the interval.
        if (gameState.playerBoard.elapsedTime >= GameActivity.middleAdTime*60) return true;
        if (gameState.moveCount >= GameActivity.middleAdCount) return true;

        return false;
	}

    public int randomWinnableDeal() {
        return winnableDeals.values[randomDealIndex()];
    }

    /**
     * index must lie inside winnableDeals.values.
     */
    public int winnableDealAt(int index) {
        return winnableDeals.values[index];
    }

    public int randomDealIndex() {

        // Draws a uniform index. winnableDeals.values must not be empty, since nextInt rejects a bound
        // of 0.
        return GameActivity.random.nextInt(winnableDeals.values.length);
    }

    public void drawBackground() {
        int theme = GameActivity.saveData.styleBackground;
        // Themes 0 and 1 share the first sheet. The theme also indexes backgroundRegions, so it
        // must be a valid index there. The background is rotated 90° in landscape.
        if (theme <= 1) spriteBatch.begin(Assets.backgroundSheet);
        else {
            spriteBatch.begin(Assets.altBackgroundSheet);
        }
        GlHolder.getGl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        spriteBatch.drawRotated(0.0F, 0.0F, backgroundScale, backgroundScale, isPortrait ? 0.0F : 90.0F, Assets.backgroundRegions[theme]);
        spriteBatch.end();
    }

    /**
     * The base grows with the level's last two digits, from 30 at x00 to x09 up to 7000 at x90 to
     * x99, and multiplies by level / 500 + 1; e.g. level 245 gives 1000 and level 612 gives 100 ×
     * 2 = 200.
     */
    public int computeBonus() {
        int gameNumber = GameActivity.saveData.getPlayerLevel();
        int bonus = 100;
        int boundary = gameNumber % 100;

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

        return bonus * (GameActivity.saveData.getPlayerLevel() / 500 + 1);
    }

    public void handleFacebookButton() {
        CardSlot touched = buttonGroup.touchInput.slots[buttonGroup.facebookButton];
        if (touched.released) {
            touched.released = false;
            if (GameActivity.saveData.effectSound) Assets.clickSound.play(0.35f);
            // Only raises the flag; the rest is left to whoever reads facebookPageRequested.
            facebookPageRequested = true;
        }
    }

    public void handleStatisticsInput () {
        gameState.menuBar.update( frameDelta);

        // With the cursor shown, only confirm and cancel are handled, and board taps are ignored.
        // Confirm resets the page's statistics and sets syncRequested.
        if (resetConfirmOpen) {

            CardSlot focused = buttonGroup.touchInput.slots[buttonGroup.confirmButton];
            if (focused.released) {
                focused.released = false;

                if (GameActivity.saveData.effectSound) Assets.clickSound.play(0.35f);
                floatingText.start(0.0f, 1.2f, activity.getResources().getString(R.string.complete));
                resetStats(statisticsPanel.selectedIndex);
                refreshStats();
                closeResetConfirm();
                syncRequested = true;
                return;
            } focused = buttonGroup.touchInput.slots[buttonGroup.cancelButton];
            if (focused.released) {
                focused.released = false;
                if (GameActivity.saveData.effectSound) Assets.clickSound.play(0.35f);
                closeResetConfirm();
                return;
            }
        }

        else {
            CardSlot touched;
            float x, y;
            touched = buttonGroup.touchInput.slots[buttonGroup.primary];
            if (touched.pressed) {
                touched.pressed = false;
                x = touched.touchX;
                y = touched.touchY;
                if (y < statisticsPanel.listCenterY + statisticsPanel.listHalfHeight && y > statisticsPanel.listCenterY - statisticsPanel.listHalfHeight) {
                    // In landscape only the middle ±300 band scrolls. Taps beyond it flip between
                    // page 0 and page 1, and the scroll offset resets on every flip.
                    if (isPortrait || x < 300 && x > -300) {
                        flingMomentum = 0.0f;

                        statisticsPanel.scrolling = true;
                        statisticsPanel.dragged = false;
                    }

                    else if (x > 0) {
                        if (statisticsPanel.page < 1) {
                            if (GameActivity.saveData.effectSound) Assets.clickSound.play(0.35f);
                            statisticsPanel.scrollY = 0;
                            statisticsPanel.page++;
                        }
                    }

                    else if (x < 0) {
                        if (statisticsPanel.page > 0) {
                            if (GameActivity.saveData.effectSound) Assets.clickSound.play(0.35f);
                            statisticsPanel.scrollY = 0;
                            statisticsPanel.page--;
                        }
                    }
                }

            else if (y < -(statisticsPanel.listCenterY + statisticsPanel.listHalfHeight) && isPortrait) {

                    // Portrait taps above the list flip the page by side, beyond ±100 ×
                    // screenScale; taps between those limits do nothing, and taps elsewhere go to
                    // the toolbar.
                    if (x > 100 * GameBoardView.screenScale) {
                        if (statisticsPanel.page < 1) {
                            if (GameActivity.saveData.effectSound) Assets.clickSound.play(0.35f);
                            statisticsPanel.scrollY = 0;
                            statisticsPanel.page++;
                        }
                    }

               else if (x < -100 * GameBoardView.screenScale) {
                        if (statisticsPanel.page > 0) {
                            if (GameActivity.saveData.effectSound) Assets.clickSound.play(0.35f);
                            statisticsPanel.scrollY = 0;
                            statisticsPanel.page--;
                        }
                    }
                } else handleToolbarTouch(x, y, true);
            }
            touched = buttonGroup.touchInput.slots[buttonGroup.primary];
            if (touched.dragging) {
                touched.dragging = false;
                if (statisticsPanel.scrolling) {
                    y = touched.grabY - touched.touchY;
                    if (Math.abs(y) > 5.0f) statisticsPanel.dragged = true;
                    // Scrolling and the snapback below work as in handleOptionsInput.
                    statisticsPanel.scrollY = statisticsPanel.baseScrollY + y;
                }
            }
            touched = buttonGroup.touchInput.slots[buttonGroup.primary];
            if (touched.released) {
                touched.released = false;
                x = touched.touchX;
                y = touched.touchY;
                if (statisticsPanel.scrolling) {
                    statisticsPanel.scrolling = false;
                    statisticsPanel.baseScrollY = statisticsPanel.scrollY;
                    if (!statisticsPanel.dragged) statisticsPanel.dragged = false;
                } else flingMomentum = 0.0F;
                // Every release also goes to the toolbar, and its result is not used here.
                handleToolbarTouch(x, y, false);
            }
            if (!statisticsPanel.scrolling) {
                if (statisticsPanel.scrollY < 0.0F) statisticsPanel.scrollY += -statisticsPanel.scrollY * frameDelta * 25.0F;
                else if (statisticsPanel.itemCount < statisticsPanel.visibleRows) statisticsPanel.scrollY += -statisticsPanel.scrollY * frameDelta * 25.0F;
                else if (statisticsPanel.scrollY > (statisticsPanel.itemCount - statisticsPanel.visibleRows) * 70.0F) statisticsPanel.scrollY += ((statisticsPanel.itemCount - statisticsPanel.visibleRows) * 70.0F - statisticsPanel.scrollY) * frameDelta * 25.0F;
                flingMomentum *= 0.92F;
                statisticsPanel.scrollY -= flingMomentum / 1.5F;
                statisticsPanel.baseScrollY = statisticsPanel.scrollY;
            }
        }
    }

    public boolean isAdDue() {
        boolean result = false;
        int i = GameActivity.saveData.getTotalGames();
        // Over games 1–9 an ad is due on multiples of 3, and over games 10–20 on even numbers. At 0
        // games or below, and above 20, one is always due.
        if (i > 0 && i < 10) {
            if (i % 3 == 0)
                result = true;
        } else if (i >= 10 && i <= 20) {
            if (i % 2 == 0) result = true;
        } else result = true;
        return result;
    }

    /**
     * Rates the finished game from 0 to 3 stars out of a time score and a points score. E.g. above
     * level 20, 350 s and 400 points give 2 + 2 and (int)(100 × 4 / 6) = 66, so 3 stars; with 30
     * or fewer logged moves the time score is 0.
     */
    public int computeStars () {
        int scoreA = 0,scoreB = 1;
        float elapsed;

        // In a match elapsed is 540 minus the board clock.
        if (!gameState.matchMode) elapsed = gameState.playerBoard.elapsedTime;
        else elapsed = 540.0f - gameState.playerBoard.elapsedTime;

        if (gameState.moveLogIndex > 30) {
            if (elapsed >= 0 && elapsed <= (GameActivity.saveData.getPlayerLevel() > 20 ? 300 : 540)) scoreA = 3;
            else if (elapsed > (GameActivity.saveData.getPlayerLevel() <= 20 ? 540 : 300) && elapsed <= (GameActivity.saveData.getPlayerLevel() > 20 ? 420 : 660)) scoreA = 2;
            else if (elapsed > (GameActivity.saveData.getPlayerLevel() > 20 ? 420 : 660) && elapsed < (GameActivity.saveData.getPlayerLevel() <= 20 ? 780 : 540)) scoreA = 1;
            else scoreA = 1;
        }

        int points = gameState.playerBoard.score;
        // Up to 350 points scores 1, up to 500 scores 2, more scores 3.
        if (points >= 0 && points <= 200) scoreB = 1;
        else if (points > 200 && points <= 350) scoreB = 1;
        else if (points > 350 && points <= 500) scoreB = 2;
        else scoreB = 3;

        int percentage = (int) (100 * ((scoreA + scoreB) / 6f ));
        // Bands: up to 42 gives 1, 43 to 65 gives 2, and anything above gives 3.
        if (percentage >= 0 && percentage <= 19) percentage = 1;
        else if (percentage > 19 && percentage <= 42) percentage = 1;
        else if (percentage >= 42 && percentage <= 65) percentage = 2;
        else  percentage = 3;


        // Players below level 10 and games with a chain get 3, but fewer than 10 logged moves give
        // 0, checked last.
        percentage = GameActivity.saveData.getPlayerLevel() < 10 ? 3 : percentage;
        percentage = gameState.chainCount > 0 ? 3 : percentage;
        if (gameState.moveLogIndex < 10) return 0;
        return percentage;
    }

    /**
     * Threshold that addExperience compares the total against: a step from 3 to 54 by the level's
     * last two digits, times level / 500 + 1. E.g. level 37 needs 18 and level 512 needs 6 × 2 =
     * 12.
     */
    public int computeXpThreshold() {
        int multiplier = 0;
        int cmp = 100;
        int boundary;

        if ((boundary = GameActivity.saveData.getPlayerLevel() % cmp) > -1 && boundary < 10) multiplier = 3;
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

        int limit = (GameActivity.saveData.getPlayerLevel() / cmp) + 1;
        limit *= multiplier;

        return limit;
    }

    public void updateFloatingText() {
        this.floatingText.update(frameDelta);
    }

    public void handleTutorialInput() {
        gameState.updateAnimations(frameDelta);
        gameState.menuBar.update(frameDelta);
        CardSlot touched;
        touched = buttonGroup.touchInput.slots[buttonGroup.primary];
        if (touched.released) {
            touched.released = false;
            float x = touched.touchX;
            int newCycle;
            // A tap on the left half steps tutorialPage back, and a tap on the right half steps it
            // forward, up to 6. Reaching 5 disables the board. A left tap at 5, or reaching 6,
            // performs the action and returns before setPage runs.
            if (x < 0) {
                if (tutorialPage == 5) {
                    sideMenuOpen = false;
                    if (gameState.moveLogIndex > -1) {
                        if (GameActivity.saveData.effectSound) Assets.clickSound.play(0.35f);
                        newGame(false, pendingAction);
                    } else {
                        if (GameActivity.saveData.gameMode == 0) gameState.dealType = 1;
                        else gameState.dealType = 0;
                        startDeal(false, randomWinnableDeal(), true);
                        setMode(1);
                    }
                    return;
                } else if (tutorialPage > 0) tutorialPage--;
                sideMenuOpen = false;
            } else {
                if (tutorialPage < 6) {
                    newCycle = ++tutorialPage;
                    if (newCycle == 5) {
                        if (GameActivity.saveData.effectSound) {
                            Assets.clickSound.play(0.35f);
                        }
                         gameState.menuBar.setShown(false);
                        sideMenuOpen = true;
                    }
                }
                if (tutorialPage == 6) {
                    sideMenuOpen = false;
                    if (gameState.moveLogIndex > -1) {
                        if (GameActivity.saveData.effectSound) {
                            Assets.clickSound.play(0.35f);
                        }
                        newGame(false, pendingAction);
                    } else {
                        if (GameActivity.saveData.gameMode == 0) gameState.dealType = 1;
                        else gameState.dealType = 0;
                        startDeal(false, randomWinnableDeal(), true);
                        setMode(1);
                    }
                    return;
                }
            }
            // gameState.restartGame is called with the page just chosen.
            gameState.restartGame(tutorialPage);
        }
    }

    /**
     * Draws the menu panel, shifted by -30 * screenScale in landscape. Page 0 shows three options
     * with a marker under the chosen one, page 2 a 2 by 2 icon grid, and any other page only the
     * panel.
     */
    public void drawStylePanel() {
        boolean portrait = isPortrait;
        float boardY = portrait ? 0.0f : -30.0f * screenScale;
        // panel background, its edges and corners
        spriteBatch.begin(Assets.uiTexture);
        spriteBatch.draw(0.0f, boardY, 30.0f, 30.0f, Assets.panelFill);

        spriteBatch.draw(0.0f, boardY + -152.0f, 30.0f, 1.0f, Assets.panelFill);
        spriteBatch.draw(-152.0f, boardY, 1.0f, 30.0f, Assets.panelFill);
        spriteBatch.draw(0.0f, boardY + 152.0f, 30.0f, 1.0f, Assets.panelFill);
        spriteBatch.draw(152.0f, boardY, 1.0f, 30.0f, Assets.panelFill);
        spriteBatch.draw(-152.0f, boardY + -152.0f, 1.0f, 1.0f, Assets.panelCorner);
        spriteBatch.draw(152.0f, boardY + -152.0f, -1.0f, 1.0f, Assets.panelCorner);
        spriteBatch.draw(-152.0f, boardY + 152.0f, 1.0f, -1.0f, Assets.panelCorner);
        spriteBatch.draw(152.0f, boardY + 152.0f, -1.0f, -1.0f, Assets.panelCorner);
        spriteBatch.draw(150.0f, boardY + -150.0f, 0.9f, 0.9f, Assets.roundButton);
        spriteBatch.draw(150.0f, boardY + -150.0f, 0.6f, 0.6f, Assets.icons[3]);
        spriteBatch.end();

        if (this.stylePage != 0) {
            if (this.stylePage == 2) {
                this.spriteBatch.begin(Assets.pageTextureTop);
                for (int i = 0; i < 2; i++) {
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
            // Options sit at x -100, 0 and 100; the marker below uses the same formula with
            // styleCardBack.
            this.spriteBatch.draw(((i2 - 1.5f) * 100.0f) + 50.0f, boardY, 0.784f, 0.73499995f, Assets.optionIcons[i2]);
        }
        this.spriteBatch.end();
        // marker under the selected option
        spriteBatch.begin(Assets.uiTexture);
        float columnCount = GameActivity.saveData.styleCardBack - 1.5f;
        this.spriteBatch.draw((100.0f * columnCount) + 50.0f, boardY - 65.0f, 0.5f, 0.5f, Assets.icons[4]);
        this.spriteBatch.end();
    }

    /**
     * Hit-tests toolbar items 0 to 9 for a press or release. It returns 0 when nothing acted, 2
     * when handled, and 1 when item 2 opened the side menu, the one result that lets processInput
     * and handleOptionsInput keep sideMenuOpen. A press only marks the hit item; a release acts on
     * a marked item and clears the pressed flag of each tested item.
     */
    public int handleToolbarTouch(float touchX, float touchY, boolean isDown) {
        int result = 0;

        for (int i = 0; i < 10; i++) {
            // item 8 is never hit-tested
            if (i == 8) {
                continue;
            }
            FreecellGame state = this.gameState;

            ParticleEmitter item = state.menuBar.items[i];
            float itemY;
            float itemX;

            itemX = item.x;
            itemY = item.y;
            float boardOffset = 0.0f;

            if (i < 5) {
                // Items 0 to 4 use a 64 by 64 box centred on the item, and they are ignored while
                // the menu is open (sideMenuOpen).
                if (!this.sideMenuOpen && touchX >= itemX - 32.0f && touchX <= itemX + 32.0f && touchY >= itemY - 32.0f && touchY <= itemY + 32.0f) {
                    if (isDown) {
                        item.pressed = true;
                    } else if (i == 0) {
                        if (item.pressed) {
                            if (GameActivity.saveData.effectSound) {
                                Assets.clickSound.play(0.35f);
                            }
                            setMode(6);
                        }
                        // Item 0 reports handled even without a prior press.
                        result = 2;
                    } else if (i == 1) {
                        result = 2;
                    } else if (i == 2) {
                        if (item.pressed) {
                            if (GameActivity.saveData.effectSound) {
                                Assets.clickSound.play(0.35f);
                            }
                            // From modes 5, 6 and 7 this goes back to mode 2 when messageCode is 2,
                            // and to mode 1 otherwise.
                            if (this.mode == 5 || this.mode == 6 || this.mode == 7) {
                                if (this.messageCode == 2) {
                                    setMode(2);
                                } else {
                                    setMode(1);
                                }
                                result = 2;
                            } else {
                                if (!this.sideMenuOpen) {
                                    result = 1;
                                } else {
                                    result = 2;
                                }
                                toggleSideMenu();
                            }
                        } else {
                            result = 2;
                        }
                    } else if (i == 3) {
                        // Item 3 acts only in mode 1 with a game in progress, or in mode 7 as the
                        // reset button of the statistics screen.
                        if (this.mode == 1) {
                            if (state.moveLogIndex > -1) {
                                // The bar opens only in landscape, but the touch is reported as
                                // handled in both orientations.
                                if (!this.isPortrait) {
                                    this.gameState.menuBar.setShown(true);
                                }
                                result = 2;
                            }
                        } else if (this.mode == 7) {
                            if (GameActivity.saveData.effectSound) {
                                Assets.clickSound.play(0.35f);
                            }
                            this.statisticsPanel.selectedIndex = this.statisticsPanel.page;
                            openResetConfirm();
                        }
                    } else if (i == 4) {
                        if (item.pressed) {
                            // undoMove runs only in modes 1 and 2 and never while gameState is
                            // busy. The touch counts as handled either way.
                            if (this.mode == 2 || this.mode == 1) {
                                if (!this.gameState.replaying) {
                                    undoMove();
                                }
                            }
                        }
                        result = 2;
                    }
                }
            } else if (i == 9) {
                // banner button; its hit box grows with the text scale
                if (!this.sideMenuOpen && touchX >= itemX - textScale * 146.5 * 1.25
                        && touchX <= itemX + textScale * 146.5 * 1.25
                        && touchY >= itemY - textScale * 50.0f * 1.25f
                        && touchY <= itemY + textScale * 50.0f * 1.25f) {
                    if (isDown) {
                        item.pressed = true;
                    } else if (i == 9
                            && item.pressed
                            && this.gameState.autoFinishing) {
                        if (GameActivity.saveData.effectSound) {
                            Assets.clickSound.play(0.35f);
                        }
                        gameState.startAutoMove();
                        gameState.autoFinishing = false;
                        result = 2;
                    }
                }

            } else if (this.sideMenuOpen && !this.gameState.matchMode) {
                if (!this.isPortrait) {
                    // In landscape the boxes shift by -30 * screenScale, matching boardY in
                    // drawOptions.
                    boardOffset = screenScale * -30.0f;
                }

                if (touchX >= itemX - 150.0f
                        && touchX <= itemX + 150.0f
                        && touchY >= itemY - 37.5f + boardOffset
                        && touchY < itemY + 37.5f + boardOffset) {
                    if (isDown) {
                        item.pressed = true;
                    } else {
                        if (i == 5) {
                            if (item.pressed) {
                                // With moves made, the new-game confirm opens in mode 1; with
                                // none, a new random game starts at once.
                                if (this.gameState.moveCount > 0) {
                                    if (this.mode == 1) {
                                        if (GameActivity.saveData.effectSound) {
                                            Assets.clickSound.play(0.35f);
                                        }
                                        this.gameState.tapRegion = 0;
                                        toggleNewGameConfirm();
                                    }
                                } else {
                                    newRandomGame(0, false);
                                }
                            }
                            result = 2;
                        } else if (i == 6) {
                            if (item.pressed) {
                                if (GameActivity.saveData.effectSound) {
                                    Assets.clickSound.play(0.35f);
                                }
                                setMode(7);
                            }
                            result = 2;
                        } else if (i == 7) {
                            if (item.pressed && this.mode == 1) {
                                if (GameActivity.saveData.effectSound) {
                                    Assets.clickSound.play(0.35f);
                                }
                                toggleRestartConfirm();
                            }
                            result = 2;
                        } else if (i == 8) {
                            result = 2;
                        }
                        // Any release on a side menu entry closes the menu.
                        this.sideMenuOpen = false;
                    }
                }

            }

            if (!isDown) {
                this.gameState.menuBar.items[i].pressed = false;
            }
        }

        return result;
    }

    public void drawStatusBar() {
        drawToolbar();

        float time = gameState.playerBoard.elapsedTime;
        if (time < 0.0f) {
            time = 0.0f;
        }
        // E.g. 3725 s shows 02:05, since % 3600 drops whole hours.
        int minutes = (int) ((time % 3600.0f) / 60.0f);
        int seconds = (int) (time % 60.0f);
        if (minutes >= 60) {
            minutes = 0;
        }


        GL10 gl = GlHolder.getGl();

        FreecellGame state = this.gameState;

        if (!state.matchMode) {
            if (this.mode != 8) {
                SlideMenu panel = state.headerBar;
                // The header offset is used as is for right-handed play and flipped and scaled by
                // -1.1 otherwise.
                float offset = panel.offset * (GameActivity.saveData.rightHand ? 1.0f : -1.1f);
                float textY = isPortrait ? panel.menuY : -state.menuBar.barY - 57.0f;
                this.textRenderer.drawText(panel.anchor.x - 19.0f + offset + (isPortrait ? 0 : 10), textY, this.digitStrings[minutes], 0, 20);
                this.textRenderer.drawText(panel.anchor.x + offset + (isPortrait ? 0 : 10), textY, ":", 0, 20);
                this.textRenderer.drawText(panel.anchor.x + 18.0f + offset + (isPortrait ? 0 : 10), textY, this.digitStrings[seconds], 0, 20);

                this.textRenderer.drawText((isPortrait ? screenScale * 140.0f : 70.0f) + offset, textY, context.getResources().getString(R.string.time), 1, 20);
                this.textRenderer.drawText((isPortrait ? screenScale * 290.0f : 190.0f) + offset, textY, state.moveCountText, 2, 20);
                this.textRenderer.drawText((isPortrait ? screenScale * -300.0f : -170.0f) + offset, textY, context.getResources().getString(R.string.pts), 1, 20);
                this.textRenderer.drawText((isPortrait ? screenScale * -140.0f : -50.0f) + offset, textY, state.playerBoard.scoreText, 2, 20);

                int dealType = state.dealType;
                // dealType 0 shows the hint label, 1 the shuffle label, and any other value
                // neither.
                if (dealType == 0) {
                    this.textRenderer.drawText(isPortrait ? screenScale * -310.0f : (!GameActivity.saveData.rightHand ? 1 : -1) * 31.6f, -state.menuBar.barY - 57.0f, context.getResources().getString(R.string.hint), isPortrait || !GameActivity.saveData.rightHand ? 1 : 2, 19);
                } else if (dealType == 1) {
                    this.textRenderer.drawText(isPortrait ? screenScale * -310.0f : (!GameActivity.saveData.rightHand ? 1 : -1) * 31.6f, -state.menuBar.barY - 57.0f, context.getResources().getString(R.string.shuffle), isPortrait || !GameActivity.saveData.rightHand ? 1 : 2, 19);
                }
            } else {
                SlideMenu panel = state.headerBar;
                float offset = panel.offset * (GameActivity.saveData.rightHand ? 1.0f : -1.1f);
                this.textRenderer.drawText(offset, isPortrait ? panel.menuY : -state.menuBar.barY - 57.0f, "Tutorial", 0, 20);
            }
        } else {
            float labelY = state.playerBoard.layouts[0].originY + (isPortrait ? 50.0f : 65.0f * screenScale);
            // In landscape this is +50 for right-to-left and -50 otherwise, minus 80. Portrait
            // adds nothing.
            float shift = (!isPortrait ? GameActivity.saveData.rightHand ? 50 : -50 : 0) - (isPortrait ? 0 : 80);
            // The size is truncated to an int: textScale 1.5 gives 31 in portrait and 30 in
            // landscape.
            int size = (int) ((isPortrait ? 21 : 20) * textScale);

            SlideMenu panel = state.headerBar;
            this.textRenderer.drawText(panel.anchor.x - 19.0f + shift + (isPortrait ? 0 : 10), isPortrait ? panel.menuY : labelY, this.digitStrings[minutes], 0, size);
            this.textRenderer.drawText(panel.anchor.x + shift + (isPortrait ? 0 : 10), isPortrait ? panel.menuY : labelY, ":", 0, size);
            this.textRenderer.drawText(panel.anchor.x + 18.0f + shift + (isPortrait ? 0 : 10), isPortrait ? panel.menuY : labelY, this.digitStrings[seconds], 0, size);
            this.textRenderer.drawText((isPortrait ? screenScale * 140.0f : 70.0f) + shift, isPortrait ? panel.menuY : labelY, context.getResources().getString(R.string.time), 1, size);
            this.textRenderer.drawText((isPortrait ? screenScale * 290.0f : 190.0f) + shift, isPortrait ? panel.menuY : labelY, state.moveCountText, 2, size);
        }


        if (this.gameState.matchMode) {
            CardLayout column = this.gameState.playerBoard.layouts[0];
            float leftX = column.originX;
            float rightX = this.gameState.opponentBoard.layouts[0].originX;
            float y = column.originY + (isPortrait ? 50 : 65 * screenScale);
            float barY = column.originY + (isPortrait ? 90 : 115 * screenScale);
            float shiftX = 0;

            if (!isPortrait) {
                // In landscape, shiftX moves the whole versus block by 50, with the sign set by
                // rightToLeft. Portrait uses 0.
                shiftX = (GameActivity.saveData.rightHand ? 1 : -1) * 50;
            }

            this.textRenderer.drawText(leftX + 31.0f + shiftX, y, Assets.profile.name, 1, 17);
            this.textRenderer.drawText(rightX - 31.0f + shiftX, y, Assets.remoteProfile.name, 2, 17);
            if (isPortrait) {
                this.textBuffer.setLength(0);
                this.textBuffer.append(GameActivity.saveData.getRating() / 10);
                this.textRenderer.drawText(leftX + 31 + shiftX, column.originY, this.textBuffer.toString(), 1, 20);
                this.textRenderer.drawText((rightX - 31) + shiftX, column.originY, this.gameState.opponentBoard.ratingText, 2, 20);
            }
            this.spriteBatch.begin(Assets.uiTexture);
            this.spriteBatch.drawAligned((isPortrait ? screenScale * -310.0f : -340.0f) + shiftX, barY, 1.0f, 1.0f, 2, Assets.barCap);
            this.spriteBatch.drawAligned((isPortrait ? screenScale * 310.0f : 340.0f) + shiftX, barY, -1.0f, 1.0f, 2, Assets.barCap);
            this.spriteBatch.draw(shiftX, barY, isPortrait ? 620.0f * screenScale : 680.0f, 1.0f, Assets.barTrack);
            // bar length stops at full width once progress passes 540
            int playerProgress = this.gameState.playerBoard.score;
            // The division is in float because of the 540.0f operand. In landscape, progress 270
            // fills 170, and any progress from 540 up fills the full 340.
            float playerBar = (isPortrait ? 310.0f * screenScale : 340.0f) * (playerProgress / (playerProgress <= 540 ? 540.0f : playerProgress));
            // The spark position has no cap, so once progress passes 540 the sparks run past the
            // end of the bar. Progress 810 puts them at 510 in landscape.
            float playerSparkX = (isPortrait ? 310.0f * screenScale : 340.0f) * (playerProgress / 540.0f);
            this.spriteBatch.drawAligned((isPortrait ? screenScale * -310.0f : -340.0f) + shiftX, barY, playerBar, 1.0f, 1, Assets.barFillLeft);
            int opponentProgress = this.gameState.opponentBoard.score;
            float opponentBar = (isPortrait ? 310.0f * screenScale : 340.0f) * (opponentProgress / (opponentProgress <= 540 ? 540.0f : opponentProgress));
            float opponentSparkX = (isPortrait ? 310.0f * screenScale : 340.0f) * (opponentProgress / 540.0f);
            this.spriteBatch.drawAligned((isPortrait ? screenScale * 310.0f : 340.0f) + shiftX, barY, opponentBar, 1.0f, 2, Assets.barFillRight);
            this.spriteBatch.draw(shiftX, barY + 1.0f, 0.7f, 0.7f, Assets.barBadge);
            this.spriteBatch.end();
            if (this.gameState.playerBoard.sparks.active) {
                for (int i = 0; i < 10; i++) {
                    Particle particle = this.gameState.playerBoard.sparks.particles[i];
                    float particleX = particle.posX;
                    float particleY = particle.posY;
                    float alpha = particle.life;
                    float particleScale = particle.scale;
                    int frame = particle.mode;
                    gl.glColor4f(alpha, alpha, alpha, alpha);

                    this.spriteBatch.draw((isPortrait ? screenScale * -310.0f : -340.0f) + playerSparkX + particleX + shiftX, barY + particleY, particleScale, particleScale, Assets.leftSparkFrames[frame]);
                    this.spriteBatch.end();
                }
            }
            if (this.gameState.opponentBoard.sparks.active) {
                for (int i = 0; i < 10; i++) {
                    Particle particle2 = this.gameState.opponentBoard.sparks.particles[i];
                    float particleX = particle2.posX;
                    float particleY = particle2.posY;
                    float alpha = particle2.life;
                    float particleScale = particle2.scale;
                    int frame = particle2.mode;
                    gl.glColor4f(alpha, alpha, alpha, alpha);
                    this.spriteBatch.draw(((isPortrait ? screenScale * 310.0f : 340.0f) - opponentSparkX) + (-particleX) + shiftX, barY + particleY, particleScale, particleScale, Assets.rightSparkFrames[frame]);
                    this.spriteBatch.end();
                }
            }
            gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            this.textRenderer.drawText((leftX - 8.0f) + shiftX, barY, this.gameState.playerBoard.scoreText, 1, 20);
            this.textRenderer.drawText(8.0f + rightX + shiftX, barY, this.gameState.opponentBoard.scoreText, 2, 20);
            this.spriteBatch.begin(Assets.avatarTexture);
            this.spriteBatch.draw(leftX + shiftX, y, 0.8f, 0.8f, Assets.avatars[Assets.profile.avatarIndex]);
            this.spriteBatch.draw(rightX + shiftX, y, 0.8f, 0.8f, Assets.avatars[Assets.remoteProfile.avatarIndex]);
            this.spriteBatch.end();

            if (isPortrait) {
                this.spriteBatch.begin(Assets.rankTexture);
                float playerScale = this.gameState.playerBoard.layouts[0].scale;
                int coins = GameActivity.saveData.getPlayerLevel();

                // Badge index is tier × 4 + last two digits / 25; e.g. level 737 is tier 1 with
                // digits 37, so badge 5. Levels above 1499 use 1499's digits and tier 2.
                int coinStep = (coins > 1499 ? 1499 : coins) % 100;
                int tier = (coins / 500) > 2 ? 2 : (coins / 500);

                CardLayout playerColumn = this.gameState.playerBoard.layouts[0];
                spriteBatch.draw(playerColumn.originX + shiftX, playerColumn.originY, playerScale, playerScale, Assets.rankBadges[(tier * 4) + (coinStep / 25)]);
                // Each tier owns a block of 10 digit images, and rankDigit picks one within the
                // block.
                this.spriteBatch.draw(playerColumn.originX + shiftX, playerColumn.originY - (playerScale * 12.0f), playerScale, playerScale, Assets.rankDigits[(tier * 10) + this.gameState.playerBoard.rankDigit]);
                // Up to five active star sprites of the layout are drawn with the tier's star
                // image.
                for (int i = 0; i < 5; i++) {
                    CardSprite card2 = this.gameState.playerBoard.layouts[0].cards[i];
                    if (card2.active) {
                        float cardX = card2.posX;
                        float cardY = card2.posY;
                        float cardScale = card2.scale;
                        this.spriteBatch.draw(cardX + shiftX, cardY, cardScale, cardScale, Assets.rankStars[tier]);
                    }
                }
                int opponentCoins = this.gameState.opponentBoard.level;
                int opponentStep = (opponentCoins <= 1499 ? opponentCoins : 1499) % 100;
                int opponentTier = (opponentCoins / 500) > 2 ? 2 : (opponentCoins / 500);
                CardLayout opponentColumn = this.gameState.opponentBoard.layouts[0];
                float opponentScale = opponentColumn.scale;
                spriteBatch.draw(opponentColumn.originX + shiftX, opponentColumn.originY, opponentScale, opponentScale, Assets.rankBadges[(4 * opponentTier) + (opponentStep / 25)]);
                this.spriteBatch.draw(opponentColumn.originX + shiftX, opponentColumn.originY - (opponentScale * 12.0f), opponentScale, opponentScale, Assets.rankDigits[(opponentTier * 10) + this.gameState.opponentBoard.rankDigit]);
                for (int i = 0; i < 5; i++) {
                    CardSprite card3 = this.gameState.opponentBoard.layouts[0].cards[i];
                    if (card3.active) {
                        float cardX = card3.posX;
                        float cardY = card3.posY;
                        float cardScale = card3.scale;
                        this.spriteBatch.draw(cardX + shiftX, cardY, cardScale, cardScale, Assets.rankStars[opponentTier]);
                    }
                }
                this.spriteBatch.end();
            }
        }
    }

	/**
	 * Returns the row of a movable tableau card as soon as one is hit, after starting its pickup
	 * with handleTouch. Otherwise it returns p, which stays -1 unless a column hit an immovable
	 * card, in which case invalidTouch is set and that row is kept. An occupied free cell starts a
	 * pickup and returns p at once; a foundation hit selects it and toggles its highlight.
	 */
	public int findPileAt(float x, float y) {
		// Hit half-extents: the card box is widened 16% and heightened 5%. With cardScale = 1, w
		// = 87 * 1.16 / 2 = 50.46 and h = 125 * 1.05 / 2 = 65.625.
		float w = 87.0f * cardScale * 1.16f / 2;
		float h = cardScale * 125.0f * 1.05f / 2;
		int p = -1;
		for (int i = 0; i < 16; i++) {
			if(i < 8){
				// piles 0-7 are hit anywhere below their origin
				FreecellGame gs = gameState;
				GameBoard tl = gs.table;
				ParticleEmitter mi = tl.slots[i];
				if(x >= mi.x - w && x <= mi.x + w && y >= mi.y - h) {
					if(isPortrait){
						if(!(y <= 400)) continue;
					} else {
						float barSpace = 0;
						if (!gs.menuBar.shown) barSpace = 74.549995f;
						// In landscape the column hit area ends above the bottom bar, and 74.549995
						// more is excluded while the toolbar is expanded.
						if(!(y <= 320 * screenScale - barSpace)) continue;
					}
					int count = tl.columnSize(i);
					int n2 = gameState.table.countNotInPile(i);
					// n2 is the stacked count; those rows sit 11.5 apart, while the remaining n
					// rows sit 46 apart, all scaled by cardScale.
					int n = count - n2;
					if (count > 0) {
						// Worked trace with cardScale 1, both row offsets 0, a column of 5 and no
						// stacked cards: prevMax -57.5, newMax -46, refX -51.75; y -50 falls
						// between them and gives (int)(1.75 / 46 + 2.5) = 2, so row 2.
						float prevRow = (n2 + 1 - 6.5f) * 11.5f;
						float prevMax = prevRow * cardScale + cardScale * 5.75f - stackedRowOffsetY;
						float newRow = (count - 6.5f) * 46;
						float newMax = newRow * cardScale + cardScale * 23.0f - rowOffsetY;
						float theOri = n2 * 34.5f;
						float refX = prevMax + Math.abs(prevMax - (newMax - cardScale * theOri)) / 2;
						if (!(y <= prevMax)) {
							if (y <= newMax - theOri * cardScale) {
								int id = (int) ((y - refX) / 46 / cardScale + n * 0.5f);
								n -= 1;
								if (id < 0) id = 0;
								if (id > n) id = n;
								p = id + n2;
							} else if (y <= newRow * cardScale + 23.0f * cardScale
									+ 80.0f * cardScale - rowOffsetY - theOri * cardScale) {
								// below the last card, inside the extra touch margin
								n -= 1;
								p = n + n2;
							}
							if (p > -1) {
								FreecellGame state = gameState;
								if(state.table.tableau[i][p].movable){
									state.dragOriginX = x;
									state.dragOriginY = y;
									state.handleTouch(i, p, 0);
									return p;
								}
								state.invalidTouch = true;
							}
						}
					}
				}
			} else {
				FreecellGame gs = gameState;
				GameBoard tl = gs.table;
				ParticleEmitter mi = tl.slots[i];
				if(x >= mi.x - w && x <= mi.x + w && y >= mi.y - h && y <= mi.y + h){
					if(i > 7 && i < 12){
						// Free cells react only while the game runs (moveLogIndex above -1) and
						// the cell holds a card.
						if(gs.moveLogIndex > -1 && tl.freeCells[i - 8].suit > -1) {
							gs.dragOriginX = x;
							gs.dragOriginY = y;
							gs.handleTouch(i, 0.0f, 0);
							return p;
						}
					} else if (i >= 12 && i < 16 && gs.moveLogIndex > -1){
						gs.selectedPile = i;
						gs.toggleFoundationHighlight(i - 12);
					}
				}
			}
		}
		return p;
	}

	public void drawToolbar(){
		spriteBatch.begin(Assets.uiTexture);
		// The rank bar image follows rating / 500, capped at 2.
		int rank = GameActivity.saveData.getRating() / 500;
		float iconOffset = textScale * 9.5f;
		if(isPortrait){
			SlideMenu header = gameState.headerBar;
			// Portrait also draws the header bar with its rank bar.
			spriteBatch.draw(header.anchor.x, header.barY, header.width, header.sizeFactor, Assets.panel);
			spriteBatch.draw(header.anchor.x, header.barY + 21.5f, header.width * 10, 2, Assets.rankBars[rank > 2 ? 2 : rank]);
		}
		SlideMenu toolbar = gameState.menuBar;
		spriteBatch.draw(toolbar.anchor.x, -toolbar.barY, toolbar.width, -toolbar.sizeFactor, Assets.panel);
		spriteBatch.draw(toolbar.focusX, -toolbar.barY, screenScale * 100, toolbar.sizeFactor, Assets.titleBar);

		ParticleEmitter mi = gameState.menuBar.items[0];
		spriteBatch.draw(mi.x, mi.y - iconOffset, 0.7f, 0.7f, Assets.buttonIcons[2]);
		// The new-game icon is offset by iconBounce only while moveIndex < 0.
		mi = gameState.menuBar.items[2];
		spriteBatch.draw(mi.x, mi.y - iconOffset + (gameState.moveLogIndex < 0 ? iconBounce : 0), 0.7f, 0.7f, Assets.buttonIcons[0]);
		if(updateRequired) {
			// blinks during the first five seconds
			if(elapsedTime < 5) {
				if (elapsedTime - (int) elapsedTime > 0.5f) {
					mi = gameState.menuBar.items[1];
					spriteBatch.draw(mi.x + 20, mi.y - 24.5f, 0.6f, 0.6f, Assets.badge);
				}
			} else {
				mi = gameState.menuBar.items[1];
				spriteBatch.draw(mi.x + 20, mi.y - 24.5f, 0.6f, 0.6f, Assets.badge);
			}
		}
		if(mode == 7 && !resetConfirmOpen) {
			mi = gameState.menuBar.items[3];
			spriteBatch.draw(mi.x, mi.y - iconOffset, 0.7f, 0.7f, Assets.buttonIcons[10]);
		}
		if(gameState.matchMode == false) {
			// Outside a match, modes 1 and 8 with a game running draw the toolbar glow at the
			// bar's alpha.
			if ((mode == 1 || mode == 8) && gameState.moveLogIndex > -1) {
				spriteBatch.end();
				GL10 gl = GlHolder.getGl();
				gl.glColor4f(toolbar.alpha, toolbar.alpha, toolbar.alpha, toolbar.alpha);
				spriteBatch.draw(toolbar.anchor.x, -toolbar.barY - 54.0f, 0.7f, 0.7f, Assets.glow);
				spriteBatch.end();
				GlHolder.getGl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			}
		}
		if(mode == 1 || mode == 2) {
			if (gameState.autoFinishing) {
				mi = gameState.menuBar.items[9];
				spriteBatch.draw(mi.x, 25 * textScale + mi.y, textScale * 1.6f, textScale * 0.95f, Assets.infoPanel);
				mi = gameState.menuBar.items[9];
				spriteBatch.draw(mi.x, mi.y, textScale * 1.2f, textScale * 1.2f, Assets.infoIcon);
			}
		}

		if(mode == 5) {
			mi = gameState.menuBar.items[4];
			spriteBatch.draw(mi.x, mi.y - iconOffset, 0.75f, 0.75f, Assets.buttonIcons[9]);
		}
		spriteBatch.end();

		spriteBatch.begin(Assets.iconTexture);
		FreecellGame gs = gameState;
		// The undo icon and label show on every screen except 5 to 7, and mode 5 shows the share
		// label in its place.
		if(mode != 5 && mode != 6 && mode != 7) {
			mi = gs.menuBar.items[4];
			spriteBatch.draw(mi.x, mi.y - iconOffset, 0.3712f, 0.33599997f, Assets.undoIcons[0]);
		}
		spriteBatch.end();

		mi = gameState.menuBar.items[0];
		textRenderer.drawText(mi.x, mi.y + 23.f, context.getResources().getString(R.string.settings), 0, 15);
		mi = gameState.menuBar.items[2];
		textRenderer.drawText(mi.x, mi.y + 23.f, context.getResources().getString(R.string.newgame), 0, 14);
		if(mode == 7 && !resetConfirmOpen) {
			mi = gameState.menuBar.items[3];
			textRenderer.drawText(mi.x, mi.y + 23.f, context.getResources().getString(R.string.hint), 0, 14);
		}

		if(mode != 5 && mode != 6 && mode != 7) {
			mi = gameState.menuBar.items[4];
			textRenderer.drawText(mi.x, mi.y + 23.f, context.getResources().getString(R.string.undo), 0, 14);
		} else if (mode == 5){
			mi = gameState.menuBar.items[4];
			textRenderer.drawText(mi.x, mi.y + 23.f, context.getResources().getString(R.string.share), 0, 15);
		}
		if(mode == 1 || mode == 2) {
			if (gameState.autoFinishing) {
				mi = gameState.menuBar.items[9];
				textRenderer.drawText(mi.x, mi.y, context.getResources().getString(R.string.gameinfo), 0, (int)(textScale * 30));
			}
		}
	}

	/**
	 * Sets the hover targets for a dragged card: hoverColumn and hoverSlot take exact hits,
	 * nearColumn and nearSlot hits only inside the doubled box. Later indices overwrite earlier
	 * ones, and the method always returns -1.
	 */
	public int updateHoverIndices(float x, float y) {
		int topPile = -1, bottomPile = -1, topHoverIndex = -1, bottomHoverIndex = -1;
		float w = 87.0f * cardScale * 1.16f / 2;
		float h = cardScale * 125.0f * 1.05f / 2;
		for (int i = 0; i < 16; i++) {
			ParticleEmitter slot = gameState.table.slots[i];
			float slotX = slot.x;
			float slotY = slot.y;
			if(i < 8){
				// Columns, as in findPileAt, are hit at any y below their top edge.
				if (x >= slotX - w && x <= slotX + w && y >= slotY - h) {
					topPile = i;
				}
				if (x >= slotX - w * 2 && x <= slotX + w * 2 && y >= slotY - h) {
					if (topPile != i) bottomPile = i;
				}
			} else {
				// For cells and foundations, portrait doubles the height and landscape doubles the
				// width.
				if(isPortrait){
					if (x >= slotX - w && x <= slotX + w && y >= slotY - h * 2 && y <= slotY + h * 2) {
						topHoverIndex = i;
					}
				} else if(x >= slotX - w * 2 && x <= slotX + w * 2 && y >= slotY - h && y <= slotY + h){
					topHoverIndex = i;
				}
				if(x >= slotX - w * 2 && x <= slotX + w * 2 && y >= slotY - h * 2 && y <= slotY + h * 2){
					if (topHoverIndex != i) bottomHoverIndex = i;
				}
			}
		}
		FreecellGame gs = gameState;
		gs.hoverSlot = topHoverIndex;
		gs.nearSlot = bottomHoverIndex;
		gs.hoverColumn = topPile;
		gs.nearColumn = bottomPile;
		return -1;
	}

    /**
     * Draws the result screen over the table: a dim panel, the star glow once star 2 has finished
     * on a win, the three stars, their bursts and the win confetti, the banner, and, once the
     * buttons show, the buttons, the experience panel and bar, the rank badge and the mode 3 or
     * mode 4 texts, then a portrait clock.
     */
    public void drawResultOverlay() {
        float offsetX = screenScale * -20.0F;
        GL10 gl = GlHolder.getGl();
        this.spriteBatch.begin(Assets.mainTexture);
        gl.glColor4f(0.7F, 0.7F, 0.7F, 0.7F);
        this.spriteBatch.draw(0.0F, 0.0F,
                this.isPortrait ? screenScale * 64.0F : 80.0F,
                !this.isPortrait ? screenScale * 64.0F : 80.0F,
                Assets.shadeRegion);
        if (this.starsDone && this.outcome == 0) {
            this.spriteBatch.drawRotated(this.resultX,
                    this.isPortrait ? -250.0F : screenScale * -220.0F,
                    cardScale * 1.7F, 1.7F * cardScale,
                    this.elapsedTime * 30.0F, Assets.glowRegion);
        }

        this.spriteBatch.end();

        // Each star is tinted by its alpha in the color channels only, so a dim star shows darker
        // but stays opaque.
        float shade = this.starAlphas[0];
        gl.glColor4f(shade, shade, shade, 1.0F);
        // Star positions match the burst positions computed in animateStars and animateStarsUpTo.
        this.spriteBatch.draw(this.resultX - 200.0F * screenScale,
                this.isPortrait ? -230.0F : screenScale * -220.0F + 20.0F,
                this.starScales[0], this.starScales[0], Assets.starRegion);
        this.spriteBatch.end();

        shade = this.starAlphas[1];
        gl.glColor4f(shade, shade, shade, 1.0F);
        this.spriteBatch.draw(this.resultX,
                !this.isPortrait ? screenScale * -220.0F : -250.0F,
                this.starScales[1], this.starScales[1], Assets.starRegion);
        this.spriteBatch.end();

        shade = this.starAlphas[2];
        gl.glColor4f(shade, shade, shade, 1.0F);
        this.spriteBatch.draw(this.resultX + 220.0F * screenScale,
                !this.isPortrait ? screenScale * -200.0F + 20.0F : -230.0F,
                this.starScales[2], this.starScales[2], Assets.starRegion);
        this.spriteBatch.end();

        this.spriteBatch.begin(Assets.particleTexture);
        for (int emitter = 0; emitter < 3; emitter++) {
            if (this.starBursts[emitter].active) {
                for (int index = 0; index < 16; index++) {
                    Particle[] particles = this.starBursts[emitter].particles;
                    Particle particle = particles[index];
                    float alpha = particle.life;
                    float rotation = this.elapsedTime * 180.0F;
                    float size = particle.scale;
                    GlHolder.getGl().glColor4f(alpha, alpha, alpha, alpha);
                    this.spriteBatch.drawRotated(particle.posX, particle.posY, size, size, rotation, Assets.sparkRegion);
                    this.spriteBatch.end();
                }
            }
        }

        if (this.outcome == 0) {
            for (int emitter = 0; emitter < 3; emitter++) {
                for (int index = 0; index < 16; index++) {
                    Particle[] particles = this.confetti[emitter].particles;
                    Particle particle = particles[index];
                    float alpha = particle.life;
                    float rotation = particle.phase * 180.0F;
                    float size = particle.scale;
                    GlHolder.getGl().glColor4f(alpha, alpha, alpha, alpha);
                    this.spriteBatch.drawRotated(particle.posX, particle.posY, size, size, rotation, Assets.confettiRegion);
                    this.spriteBatch.end();
                }
            }
        }

        this.spriteBatch.begin(Assets.mainTexture);
        gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        if (this.outcome == 0) {
            // The banner's width is resultZoom × 0.9 and its height 0.9 / resultZoom.
            this.spriteBatch.draw(this.resultX, this.resultY, this.resultZoom * 0.9F, 1.0F / this.resultZoom * 0.9F, Assets.winRegion);
        } else if (this.outcome == 1) {
            this.spriteBatch.draw(this.resultX, this.resultY, this.resultZoom * 0.9F, 1.0F / this.resultZoom * 0.9F, Assets.loseRegion);
        } else if (this.outcome == 2) {
            this.spriteBatch.draw(this.resultX, this.resultY, this.resultZoom * 0.9F, 1.0F / this.resultZoom * 0.9F, Assets.drawRegion);
        }

        // The two result cards in buttonGroup anchor the buttons and their labels, so both indices
        // must point at existing cards while resultButtonsShown is set.
        if (this.resultButtonsShown) {
            CardSlot first = this.buttonGroup.touchInput.slots[this.buttonGroup.resultFirstButton];
            Texture[] buttonRegions = Assets.buttonRegions;
            this.spriteBatch.draw(first.centerX, first.centerY, 0.8F, 0.8F, buttonRegions[1]);
            this.spriteBatch.draw(first.centerX, first.centerY, 0.8F, 0.8F, Assets.iconRegions[3]);
            CardSlot second = this.buttonGroup.touchInput.slots[this.buttonGroup.resultSecondButton];
            this.spriteBatch.draw(second.centerX, second.centerY, 0.8F, 0.8F, buttonRegions[0]);
            this.spriteBatch.draw(second.centerX, second.centerY, 0.8F, 0.8F, Assets.iconRegions[4]);
            CardLayout panel = this.gameState.playerBoard.layouts[2];
            this.spriteBatch.draw(-panel.originX + 5.0F + offsetX, panel.originY, 1.0F, 1.0F, Assets.panelRegion);
            panel = this.gameState.playerBoard.layouts[2];
            // The bar is drawn 46 units left of the panel frame and filled to xpBarFill.
            this.spriteBatch.drawPartial(-panel.originX + 5.0F - 46.0F + offsetX, panel.originY, 1.0F, 1.0F, this.xpBarFill, 1, Assets.barRegion);
        }

        this.spriteBatch.end();
        if (this.resultButtonsShown) {
            this.spriteBatch.begin(Assets.badgeTexture);
            int experience = GameActivity.saveData.getPlayerLevel();
            int progress = (experience > 1499 ? 1499 : experience) % 100;
            int tier = experience / 500;
            CardLayout panel = this.gameState.playerBoard.layouts[2];
            float scale = panel.scale;
            this.spriteBatch.draw(panel.originX + offsetX, panel.originY, scale, scale,
                    Assets.rankRegions[progress / 25 + (tier > 2 ? 2 : tier) * 4]);
            PlayerBoard status = this.gameState.playerBoard;
            CardLayout levelPanel = status.layouts[2];
            this.spriteBatch.draw(levelPanel.originX + offsetX, levelPanel.originY - 12.0F * scale, scale, scale,
                    Assets.levelRegions[status.rankDigit + (tier > 2 ? 2 : tier) * 10]);
            for (int index = 0; index < 5; index++) {
                CardSprite badge = this.gameState.playerBoard.layouts[2].cards[index];
                if (badge.active) {
                    this.spriteBatch.draw(badge.posX + offsetX, badge.posY, badge.scale, badge.scale,
                            Assets.pipRegions[tier > 2 ? 2 : tier]);
                }
            }

            this.spriteBatch.end();
            panel = this.gameState.playerBoard.layouts[2];
            this.textRenderer.drawText(-panel.originX + 5.0F + offsetX, panel.originY - 30.0F, this.bonusText, 0, 15);
            panel = this.gameState.playerBoard.layouts[2];
            this.textRenderer.drawText(-panel.originX + 5.0F + offsetX, panel.originY - 30.0F - 25.0F, this.xpText, 0, 12);
            int currentMode = this.mode;
            if (currentMode == 3) {
                this.textBuffer.setLength(0);
                this.textBuffer.append("Lv. ");
                this.textBuffer.append(this.shownLevel);
                panel = this.gameState.playerBoard.layouts[2];
                this.textRenderer.drawText(-panel.originX + 5.0F + offsetX, panel.originY, this.textBuffer.toString(), 0, 18);
                panel = this.gameState.playerBoard.layouts[2];
                this.textRenderer.drawText(-panel.originX + 5.0F + offsetX, panel.originY + 30.0F,
                        this.context.getResources().getString(2131755392), 0, 15);
                CardSlot first = this.buttonGroup.touchInput.slots[this.buttonGroup.resultFirstButton];
                this.textRenderer.drawText(first.centerX, first.centerY + 70.0F,
                        this.context.getResources().getString(2131755389), 0, 20);
                CardSlot second = this.buttonGroup.touchInput.slots[this.buttonGroup.resultSecondButton];
                this.textRenderer.drawText(second.centerX, second.centerY + 70.0F,
                        this.context.getResources().getString(2131755409), 0, 20);
            } else if (currentMode == 4) {
                // The rating change is green after a win, red after a loss and white for a draw.
                if (this.outcome == 0) {
                    gl.glColor4f(0.05F, 0.9F, 0.05F, 1.0F);
                } else if (this.outcome == 1) {
                    gl.glColor4f(0.9F, 0.1F, 0.1F, 1.0F);
                }

                panel = this.gameState.playerBoard.layouts[2];
                this.textRenderer.drawText(-panel.originX + 5.0F + offsetX, panel.originY, this.ratingChangeText, 0, 18);
                gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                panel = this.gameState.playerBoard.layouts[2];
                this.textRenderer.drawText(-panel.originX + 5.0F + offsetX, panel.originY + 30.0F,
                        this.context.getResources().getString(2131755419), 0, 15);
                CardSlot first = this.buttonGroup.touchInput.slots[this.buttonGroup.resultFirstButton];
                this.textRenderer.drawText(first.centerX, first.centerY + 70.0F,
                        this.context.getResources().getString(2131755391), 0, 20);
                CardSlot second = this.buttonGroup.touchInput.slots[this.buttonGroup.resultSecondButton];
                this.textRenderer.drawText(second.centerX, second.centerY + 70.0F,
                        this.context.getResources().getString(2131755420), 0, 20);
            }
        }

        // game clock as minutes and seconds
        FreecellGame state = this.gameState;
        PlayerBoard status = state.playerBoard;
        float seconds = status.elapsedTime;
        if (seconds < 0.0F) {
            seconds = 0.0F;
        }

        // Same minutes and seconds split as in drawStatusBar.
        int minutes = (int) (seconds % 3600.0F / 60.0F);
        int secs = (int) (seconds % 60.0F);
        if (minutes >= 60) {
            minutes = 0;
        }

        boolean portrait = this.isPortrait;
        // This clock is drawn only in portrait.
        if (portrait) {
            if (!state.matchMode) {
                int currentMode = this.mode;
                if (currentMode != 8) {
                    SlideMenu header = state.headerBar;
                    float shift = header.offset * (!GameActivity.saveData.rightHand ? -1.1F : 1.0F);
                    this.textRenderer.drawText((portrait ? 0 : 10) + (header.anchor.x - 19.0F + shift),
                            portrait ? header.menuY : -state.menuBar.barY - 57.0F,
                            this.digitStrings[minutes], 0, 20);
                    header = this.gameState.headerBar;
                    this.textRenderer.drawText(header.anchor.x + shift + (this.isPortrait ? 0 : 10),
                            this.isPortrait ? header.menuY : -this.gameState.menuBar.barY - 57.0F,
                            ":", 0, 20);
                    header = this.gameState.headerBar;
                    this.textRenderer.drawText(header.anchor.x + 18.0F + shift + (!this.isPortrait ? 10 : 0),
                            this.isPortrait ? header.menuY : -this.gameState.menuBar.barY - 57.0F,
                            this.digitStrings[secs], 0, 20);
                    this.textRenderer.drawText((this.isPortrait ? screenScale * 140.0F : 70.0F) + shift,
                            this.isPortrait ? this.gameState.headerBar.menuY : -this.gameState.menuBar.barY - 57.0F,
                            this.context.getResources().getString(2131755406), 1, 20);
                    this.textRenderer.drawText((this.isPortrait ? screenScale * 290.0F : 190.0F) + shift,
                            this.isPortrait ? this.gameState.headerBar.menuY : -this.gameState.menuBar.barY - 57.0F,
                            this.gameState.moveCountText, 2, 20);
                    this.textRenderer.drawText((this.isPortrait ? screenScale * -300.0F : -170.0F) + shift,
                            this.isPortrait ? this.gameState.headerBar.menuY : -this.gameState.menuBar.barY - 57.0F,
                            this.context.getResources().getString(2131755425), 1, 20);
                    this.textRenderer.drawText((this.isPortrait ? screenScale * -140.0F : -50.0F) + shift,
                            this.isPortrait ? this.gameState.headerBar.menuY : -this.gameState.menuBar.barY - 57.0F,
                            this.gameState.playerBoard.scoreText, 2, 20);
                    return;
                }

                if (currentMode == 8) {
                    SlideMenu header = state.headerBar;
                    float shift = header.offset * (!GameActivity.saveData.rightHand ? -1.1F : 1.0F);
                    this.textRenderer.drawText(shift, portrait ? header.menuY : -state.menuBar.barY - 57.0F, "Tutorial", 0, 20);
                    return;
                }
            } else {
                float textY = status.layouts[0].originY + 50.0F;
                float shift = (!portrait ? GameActivity.saveData.rightHand ? 50 : -50 : 0) - (portrait ? 0 : 80);
                SlideMenu header = state.headerBar;
                this.textRenderer.drawText(header.anchor.x - 19.0F + shift + (portrait ? 0 : 10),
                        portrait ? header.menuY : textY,
                        this.digitStrings[minutes], 0, (int) ((portrait ? 21 : 20) * textScale));
                header = this.gameState.headerBar;
                this.textRenderer.drawText(header.anchor.x + shift + (this.isPortrait ? 0 : 10),
                        this.isPortrait ? header.menuY : textY,
                        ":", 0, (int) ((this.isPortrait ? 21 : 20) * textScale));
                header = this.gameState.headerBar;
                this.textRenderer.drawText(header.anchor.x + 18.0F + shift + (!this.isPortrait ? 10 : 0),
                        this.isPortrait ? header.menuY : textY,
                        this.digitStrings[secs], 0, (int) ((this.isPortrait ? 21 : 20) * textScale));
                this.textRenderer.drawText((this.isPortrait ? screenScale * 140.0F : 70.0F) + shift,
                        this.isPortrait ? this.gameState.headerBar.menuY : textY,
                        this.context.getResources().getString(2131755406), 1,
                        (int) ((this.isPortrait ? 21 : 20) * textScale));
                this.textRenderer.drawText((this.isPortrait ? screenScale * 290.0F : 190.0F) + shift,
                        this.isPortrait ? this.gameState.headerBar.menuY : textY,
                        this.gameState.moveCountText, 2,
                        (int) ((this.isPortrait ? 21 : 20) * textScale));
            }
        }
    }

    /**
     * The score is stored before its text is rebuilt.
     */
    public void setOpponentScore(short score) {
        this.gameState.opponentBoard.score = score;
        this.textBuffer.setLength(0);
        this.textBuffer.append(this.gameState.opponentBoard.score);
        this.gameState.opponentBoard.scoreText = this.textBuffer.toString();
    }

    public void drawRestartConfirm() {
        float offsetY;
        if (this.isPortrait) {
            offsetY = 0.0F;
        } else {
            // In landscape the prompt text sits lower by 30 scaled units.
            offsetY = -30.0F * screenScale;
        }

        this.spriteBatch.begin(Assets.mainTexture);
        drawDialogFrame(offsetY);
        // The confirm button gets button 0 with icon 4 and the cancel button button 1 with icon 3.
        CardSlot first = this.buttonGroup.touchInput.slots[this.buttonGroup.restartConfirm];
        Texture[] buttonRegions = Assets.buttonRegions;
        this.spriteBatch.draw(first.centerX,
                first.centerY,
                textScale * 0.75F,
                textScale * 0.75F,
                buttonRegions[0]
        );

        this.spriteBatch.draw(first.centerX,
                first.centerY,
                textScale * 0.75F,
                textScale * 0.75F,
                Assets.iconRegions[4]
        );

        CardSlot second = this.buttonGroup.touchInput.slots[this.buttonGroup.restartCancel];
        this.spriteBatch.draw(second.centerX,
                second.centerY,
                textScale * 0.75F,
                textScale * 0.75F,
                buttonRegions[1]
        );

        this.spriteBatch.draw(second.centerX,
                second.centerY,
                textScale * 0.75F,
                textScale * 0.75F,
                Assets.iconRegions[3]
        );

        this.spriteBatch.end();
        this.textRenderer.drawText(0.0F,
                textScale * -65.5F + offsetY,
                this.context.getResources().getString(2131755381),
                0, 25);
    }

    /**
     * Deals the same game again, with no game in progress kept, and asks for an ad when one is due.
     */
    public void redealWithAd(int action) {
        GameActivity.saveData.notation.moveIndex = -1;

        int gameNumber = this.gameState.seed;
        // With moveIndex just cleared, newGame(false, ...) deals a random seed; gameNumber is not
        // read on that path.
        this.newGame(false, gameNumber);

        // When no ad is due the board is only redrawn, and pendingAction and redrawAfterAd keep
        // their values.
        if (!this.isAdDue()) {
            this.redrawCurrent();
            return;
        }

        this.pendingAction = action;

        // Action 1 starts a turn at once. Any other action requests the interstitial.
        if (action == 1) {
            this.checkAdSchedule();
        } else {
            this.interstitialRequested = true;
        }

        this.redrawAfterAd = true;
    }

    public void onIdle() {
    }

    /**
     * Runs only once xpBarFill passes 3. For each level shown, up to three, a released reward
     * button calls showStar with its index.
     */
    public void handleRewardButtons() {
        if (this.xpBarFill > 3.0F) {
            if (this.shownLevel > 0) {
                CardSlot card = this.buttonGroup.touchInput.slots[this.buttonGroup.rewardFirstButton];
                if (card.released) {
                    card.released = false;
                    this.showStar(0);
                }
            }
            if (this.shownLevel > 1) {
                CardSlot card = this.buttonGroup.touchInput.slots[this.buttonGroup.rewardSecondButton];
                if (card.released) {
                    card.released = false;
                    this.showStar(1);
                }
            }
            if (this.shownLevel > 2) {
                CardSlot card = this.buttonGroup.touchInput.slots[this.buttonGroup.rewardThirdButton];
                if (card.released) {
                    card.released = false;
                    this.showStar(2);
                }
            }

            this.animateStars(this.frameDelta);
        }
    }

    public void drawLoading() {
        if (this.mode == 1) {
            this.spriteBatch.begin(Assets.mainTexture);
            // spinnerPhase is truncated before scaling, so the spinner jumps 30 degrees each 1/12 s of
            // the ad load.
            float angle = (int) this.spinnerPhase * 30;
            GlHolder.getGl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            this.spriteBatch.drawRotated(0.0F, 0.0F, backgroundScale * 0.75F, backgroundScale * 0.75F, angle, Assets.spinnerRegion);
            this.spriteBatch.end();
            this.textRenderer.drawText(0.0F, 40.0F * backgroundScale * 0.75F + backgroundScale * 15.0F, "loading...", 0, 17);
        }
    }

    /**
     * Writes into the state's move log and saves it, so each call overwrites the values from the
     * previous one.
     */
    public void saveGameInProgress() {
        FreecellGame state = this.gameState;
        MoveHistory moveLog = state.moveLog;
        moveLog.moveCount = state.moveCount;
        moveLog.undoCount = state.undoCount;
        moveLog.prevGameMode = state.gameMode;
        moveLog.dealType = state.dealType;
        moveLog.moveIndex = state.moveLogIndex;
        moveLog.boardGameSeed = state.seed;
        moveLog.gameTime = state.playerBoard.elapsedTime;
        GameActivity.saveData.setNotation(moveLog);
    }

    public void drawMoreGamesPanel() {
        // In landscape the text is drawn 30 units (scaled) higher; portrait keeps no offset.
        float topOffset = isPortrait ? 0F : -30F * screenScale;
        spriteBatch.begin(Assets.panelTexture);
        GlHolder.getGl().glColor4f(0.7F, 0.7F, 0.7F, 0.7F);
        spriteBatch.draw(0.0F, 0.0F, isPortrait ? 64F * screenScale : 80F, !isPortrait ? 64F * screenScale : 80F, Assets.panelBackground);
        spriteBatch.end();
        GlHolder.getGl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        drawDialogFrame(topOffset);
        // Arrow buttons at leftButton and rightButton, then the preview frame at previewButton,
        // whose slot also places the preview image and title.
        CardSlot card = buttonGroup.touchInput.slots[buttonGroup.leftButton];
        spriteBatch.draw(card.centerX, card.centerY, 0.75F * textScale, 0.75F * textScale, Assets.arrowIcons[0]);
        spriteBatch.draw(card.centerX, card.centerY, 0.75F * textScale, 0.75F * textScale, Assets.icons[4]);
        card = buttonGroup.touchInput.slots[buttonGroup.rightButton];
        spriteBatch.draw(card.centerX, card.centerY, 0.75F * textScale, 0.75F * textScale, Assets.arrowIcons[1]);
        spriteBatch.draw(card.centerX, card.centerY, 0.75F * textScale, 0.75F * textScale, Assets.icons[3]);
        card = buttonGroup.touchInput.slots[buttonGroup.previewButton];
        spriteBatch.draw(card.centerX, card.centerY, 1.05F * textScale, 1.05F * textScale, Assets.frames[0]);
        spriteBatch.end();
        spriteBatch.begin(Assets.previewTexture);
        // promoIndex must be a valid index into both previews and promoTitles.
        spriteBatch.draw(card.centerX, card.centerY, 1.0F * textScale, 1.0F * textScale, Assets.previews[promoIndex]);
        spriteBatch.end();
        textRenderer.drawText(0.0F, -75.5F * textScale + topOffset, context.getResources().getString(R.string.settings_int_duration), 0, Math.round(25));
        textRenderer.drawText(card.centerX, card.centerY + 60F * textScale, promoTitles[promoIndex], 0, (int) (17 * textScale));
    }

    // Updates the statistics of the given slot: 0 counts a win, 1 a loss, 2 a draw.
    public void recordResult(int statsIndex, int result) {
        // Any other result leaves the statistics unchanged.
        switch (result) {
            case 1: // loss
            {
                GameStats stats1 = GameActivity.saveData.statistics[statsIndex];
                stats1.losses = stats1.losses + 1;
                // A loss after a win streak restarts the streak at -1; otherwise it grows more
                // negative, e.g. -2 becomes -3.
                if (stats1.streak > 0) {
                    stats1.streak = -1;
                } else {
                    stats1.streak = stats1.streak - 1;
                }
                break;
            }
            case 2: // draw
            {
                GameStats stats2 = GameActivity.saveData.statistics[statsIndex];
                stats2.draws = stats2.draws + 1;
                stats2.streak = 0;
                break;
            }
            case 0: // win
            {
                GameStats stats = GameActivity.saveData.statistics[statsIndex];
                stats.wins = stats.wins + 1;
                // A win after losses restarts the streak at 1, and bestStreak keeps the highest
                // streak reached.
                if (stats.streak < 0) {
                    stats.streak = 1;
                } else {
                    stats.streak = stats.streak + 1;
                }
                if (stats.streak > stats.bestStreak) {
                    stats.bestStreak = stats.streak;
                }
                stats.totalScore += gameState.playerBoard.score;
                float score;
                // Slots 2 and 3 count the time left of 540; other slots count the elapsed time.
                if (statsIndex > 1 && statsIndex < 4) {
                    score = 540.0F - gameState.playerBoard.elapsedTime;
                } else {
                    score = gameState.playerBoard.elapsedTime;
                }
                stats.totalTime += score;
                stats.totalUndos += gameState.undoCount;
                stats.totalMoves += gameState.moveCount;
                // A 0 in fewestMoves or bestTime means no value yet, so the first win fills them.
                if (stats.fewestMoves > 0) {
                    if (stats.fewestMoves > gameState.moveCount) {
                        stats.fewestMoves = gameState.moveCount;
                    }
                } else {
                    stats.fewestMoves = gameState.moveCount;
                }
                if (stats.bestTime > 0) {
                    if (stats.bestTime > score) {
                        stats.bestTime = score;
                    }
                } else {
                    stats.bestTime = score;
                }
                if (gameState.playerBoard.score > stats.highScore) {
                    stats.highScore = gameState.playerBoard.score;
                }
                break;
            }
        }
    }

    public void drawResult() {
        drawTable();
        drawResultOverlay();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e, MotionEvent e1, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

   /**
    * Menu, panels and the statistics confirm start closed.
    */
   private void clearSelection() {
      this.sideMenuOpen = false;
      this.newGameConfirmOpen = false;
      this.restartConfirmOpen = false;
      this.resetConfirmOpen = false;
   }

   private void resetDrag() {
      this.dragStartX = 0.0f;
      this.dragStartY = 0.0f;
      this.dragDistance = 0.0f;
   }

   // Fling momentum of the lists.
   private void resetInput() {
      this.flingMomentum = 0.0f;
   }

   /**
    * While the update dialog is open, its button asks GameActivity (storePageRequested) to open the store
    * page.
    */
   private void handleUpdateButton() {
      if (this.buttonGroup.touchInput.consumeRelease(this.buttonGroup.updateDialogButton)) {
         this.storePageRequested = true;
      }
   }

   // Closes the panel of the left and right buttons.
   private void closeMoreGamesPanel() {
      this.moreGamesPanelOpen = false;
      this.buttonGroup.touchInput.deactivateSlot(this.buttonGroup.left);
      this.buttonGroup.touchInput.deactivateSlot(this.buttonGroup.right);
   }

   /**
    * Opens the confirm for resetting the statistics of the page shown (mode 7).
    */
   public void openResetConfirm() {
      this.resetConfirmOpen = true;
      this.buttonGroup.touchInput.activateSlot(this.buttonGroup.confirmButton);
      this.buttonGroup.touchInput.activateSlot(this.buttonGroup.cancelButton);
   }

   /**
    * Closes the statistics reset confirm.
    */
   public void closeResetConfirm() {
      this.resetConfirmOpen = false;
      this.buttonGroup.touchInput.deactivateSlot(this.buttonGroup.confirmButton);
      this.buttonGroup.touchInput.deactivateSlot(this.buttonGroup.cancelButton);
   }

   /**
    * Shows the given statistics page (0 solo, 1 versus).
    */
   public void showStatistics(int page) {
      setMode(7);
      this.statisticsPanel.page = page;
   }

}
