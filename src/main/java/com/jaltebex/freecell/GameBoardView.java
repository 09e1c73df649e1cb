package com.jaltebex.freecell;

import app.audio.Assets;
import app.audio.AudioTrack;
import app.audio.IntTable;
import app.audio.MenuItem;
import app.audio.MenuItems;
import app.audio.SavedGame;

import android.view.GestureDetector;
import android.view.View;

import core.GameContext;

import engine.BaseGameView;

import game.AnimationController;
import game.AnimationEvent;
import game.ButtonGroup;
import game.ButtonItem;
import game.Card2;
import game.Config;
import game.GameModel;
import game.GameSettings;
import game.Layout;
import game.MoveHistory;
import game.StringCodec;

import render.Font;
import render.SpriteBatch;
import render.TextRenderer;

import javax.microedition.khronos.opengles.GL10;

public class GameBoardView extends BaseGameView implements View.OnTouchListener, GestureDetector.OnGestureListener {

   public static float sceneScaleX;
   public static float sceneScaleY;
   public static boolean sceneReady;
   public static float sceneOffsetY;
   public static float sceneOffsetX;
   public static float dragThreshold;
   public static float screenScale;
   public boolean autoPlay;
   public String pendingMessage;
   private String footerText;
   public String[] captions;
   public int[] tileCounts;
   public int flipCount;
   public String[] labels;
   public String[] menuTexts;
   public int hintCount;
   public float dragDistance;
   public float frameTime;
   public float elapsedTime;
   public float tileSpread;
   public float dragOffset;
   public int tileCount;
   public float dragSpeed;
   public int pendingAction;
   public float dragSpeedY;
   public boolean dirty;
   public int slotCount;
   public int mode;
   public int cardStackCount;
   public int counter;
   public float altCards;
   public int tileOffset;
   public float stackOffset;
   public int flipIndex;
   public short score;
   public boolean autoMove;
   public boolean cellBlocked;
   public boolean dragActive;
   public boolean dragging;
   public boolean dragEnabled;
   public boolean hintsVisible;
   public boolean scrolling;
   private float cardLift;
   public boolean showHighlight;
   GestureDetector gestureDetector;
   private float cardDrop;
   public boolean newGameRequested;
   private float downX;
   private float downY;
   private boolean dragStarted;
   private boolean flipping;
   public String statusText;
   private boolean zooming;
   String[] digitStrings;
   private float slideOffset;
   public float cardSpacing;
   private float progressRatio;
   public int hintPile;
   private float scaleAnim;
   private float alphaAnim;
   private int menuIndex;
   public int cycleCount;
   private boolean zoomAnimation;
   private boolean cardAnimation;
   private int menuPage;
   public float scrollOffset;
   private int touchTarget;
   public float dropOffset;
   private String lastText;
   public float offsetY;
   private String saveName;
   public boolean showHints = false;
   public boolean isPaused = false;
   public boolean animate = true;
   public boolean dragging3 = false;
   public boolean columnMode = false;
   private float hintAlpha = 0.0F;
   private float cardSlide = 0.0F;
   private float cardLiftValue = 0.0F;
   private boolean confirmDialog = false;
   public boolean isLandscape = false;
   public int moveCount = 0;
   private boolean isAnimating = false;
   private boolean isReady = false;
   private int animIndex = 0;
   public boolean undoRequested = false;
   public boolean paused = false;
   public boolean quitRequested = false;
   public int moveCounter = 0;
   public float dragStartX = 0.0F;
   public float dragStartY = 0.0F;
   public boolean locked = false;
   public boolean hasSlots = false;
   public boolean gameComplete = false;
   private float cardZoom = 1.0F;
   private boolean animating = false;
   public boolean showInstructions = false;
   public boolean flipRequested = false;
   public boolean pulseRunning = false;
   public boolean isBouncing2 = false;
   public boolean confettiShown = false;
   public int cardCount = 0;
   public float progressValue = 0.0F;
   public boolean bouncing = false;
   public boolean showHintFlag = false;
   GameActivity activity;
   Font drawer;
   SpriteBatch spriteBatch;
   GameState gameState;
   public GameModel flingPhysics;
   ButtonGroup dragSource;
   AnimationController animator;
   public final MenuItems palette;
   public Layout cardRenderer;
   public MoveHistory cardScroll;
   private float[] cardScales;
   private float[] cardAlphas;
   private boolean[] pileFlags;
   private boolean[] cardFlags;
   private MenuItem dragPoint;
   public final IntTable dealOrder;
   public ButtonItem effects;
   private final MenuItem[] cellSprites;
   private final MenuItem[] columns;
   StringBuffer logBuffer;
   TextRenderer textRenderer;

   public GameBoardView(GameContext gameContext, float screenWidthPixels, float screenHeightPixels) {
      super(gameContext);
      activity = (GameActivity) gameContext;
      drawer = new Font(graphics);
      drawer.load();
      this.spriteBatch = new SpriteBatch(graphics, 150);
      this.gameState = new GameState();
      this.flingPhysics = new GameModel(context);
      this.dragSource = new ButtonGroup();
      this.animator = new AnimationController();
      this.palette = new MenuItems();
      this.cardRenderer = new Layout();
      this.cardScroll = new MoveHistory(context);
      cardScales = new float[3];
      cardAlphas = new float[3];
      pileFlags = new boolean[3];
      cardFlags = new boolean[3];
      this.dragPoint = new MenuItem();
      this.dealOrder = new IntTable();
      this.effects = new ButtonItem();
      this.cellSprites = new MenuItem[3];
      this.columns = new MenuItem[3];
      // Each slot is filled so neither three-element array holds null.
      for (int i = 0; i < 3; i++) {
         this.cellSprites[i] = new MenuItem();
         this.columns[i] = new MenuItem();
      }
      // Enable texturing and premultiplied-alpha blending
      GL10 gl10 = graphics.getGL();
      gl10.glEnable(3553);
      gl10.glEnable(3042);
      gl10.glBlendFunc(1, 771);
      this.graphics.setup();
      int width = this.graphics.getWidth();
      this.logBuffer = new StringBuffer("");
      // The text scale maps an 800-unit design width to the surface, so a width of 1600 gives 0.5.
      // The width is read after setup().
      this.textRenderer = new TextRenderer(this.context, this.spriteBatch, 800.0f / width);
      this.isLandscape = true;
      updateScale(true, screenWidthPixels, screenHeightPixels);
      setMode(0);
   }

   /**
    * Input, drag and selection state are reset before the tables refresh. The snapshot is taken
    * last so it holds the reset state.
    */
   private void startNewGame() {
      clearFlags();
      this.cardSpacing = 0.0f;
      this.cellBlocked = false;
      clearSelection();
      resetDrag();
      resetInput();
      this.dealOrder.refresh();
      this.dragSource.refresh();
      Assets.font.name = StringCodec.lookup(this.pendingMessage);
      resetAnimation();
      refreshStats();
      saveSnapshot();
   }

   private void startDeal(boolean restart, int seed, boolean newGame) {
      // The click sound plays only for a new game with sound enabled.
      if (newGame && GameActivity.saveData.soundEnabled) {
         Assets.clickSound.play(1.0f);
      }
      // Win and busy flags are cleared before startLevel, so a previous game's win state is not
      // carried into the new deal.
      gameState.pendingWin = false;
      gameState.busy = false;
      gameState.startLevel(restart, seed, newGame);
      if (!gameState.isAnimating && gameState.gameType > 0) {
         this.isBouncing2 = true;
      }
   }

   /**
    * This only acts in mode 1. The current state is snapshotted before the saved fields overwrite
    * it.
    */
   private void restoreSavedGame() {
      if (this.mode == 1) {
         saveSnapshot();
         gameState.gameType = GameActivity.saveData.savedGame.gameType;
         gameState.dealMode = GameActivity.saveData.savedGame.dealMode;
         gameState.stages = GameActivity.saveData.savedGame.stages;
         gameState.gameSeed = GameActivity.saveData.savedGame.seed;
         gameState.cardCount = GameActivity.saveData.savedGame.cardCount;
         gameState.gameId = GameActivity.saveData.savedGame.gameId;
         // gameIdText mirrors gameId, for example 42 becomes "42".
         gameState.gameIdText = String.valueOf(gameState.gameId);
         GameSettings gameSettings = GameActivity.saveData;
         gameState.leftDeck.load(gameSettings.savedGame.saveName, gameSettings.difficulty());
         gameState.rightDeck.load(gameSettings.savedGame.saveName, gameSettings.difficulty());
         // The board is re-dealt from the restored seed before the replay, so saved moves land on
         // the same layout.
         refreshBoard(false);
         // Replay the saved moves; the pile is locked for the last one
         int i = 0;
         while (true) {
            GameState gameState = this.gameState;
            if (i >= gameState.cardCount) {
               break;
            }
            if (i < gameState.cardCount) {
               if (i == gameState.cardCount - 1) {
                  this.gameState.pile.locked = true;
               }
               GameState gameState2 = this.gameState;
               SavedGame savedGame = GameActivity.saveData.savedGame;
               // Each saved move replays as a press at the saved point (mode 0), then face-up and
               // rotation are set, then a release (mode 2). The saved arrays need at least
               // cardCount entries.
               gameState2.applyMove(savedGame.xs[i], savedGame.ys[i], 0);
               this.gameState.dragging = GameActivity.saveData.savedGame.faceUp[i] == 1;
               this.gameState.rotation = GameActivity.saveData.savedGame.rotations[i];
               this.gameState.applyMove(0.0f, 0.0f, 2);
            }
            i++;
         }
         this.gameState.pile.locked = false;
         GameState gameState3 = this.gameState;
         gameState3.busy = false;
         gameState3.undoing = false;
         // The win is flagged only when the replayed board is complete and play is not stopped.
         if (!gameState3.isComplete() || this.gameState.stopped) {
            return;
         }
         this.gameState.pendingWin = true;
      }
   }

   /**
    * busy stays true from here until the caller clears it. The current seed is reused, so the
    * layout repeats.
    */
   private void refreshBoard(boolean newGame) {
      this.gameState.pendingWin = false;
      this.gameState.busy = true;
      this.gameState.pile.locked = false;
      this.gameState.startLevel(newGame, this.gameState.gameSeed, true);
   }

   private void updateFrame() {
      processInput();
      this.gameState.advance(frameTime);
      if (scrolling) {
         // offsetY grows 12 units per second of frame time, so a 0.5 s frame adds 6.
         this.offsetY += frameTime * 12.0f;
      }
      GameState gameState = this.gameState;
      if (gameState.isAnimating) {
         gameState.leftDeck.animator.update(frameTime);
         this.gameState.rightDeck.animator.update(frameTime);
      }
      this.gameState.track.update(frameTime);
      // A restart request ends the frame before any button is read.
      if (dragging3) {
         requestRestart();
         return;
      }
      ButtonGroup buttonGroup = this.dragSource;
      Card2[] buttons = buttonGroup.buttons.items;
      Card2 button2 = buttons[buttonGroup.up];
      // Buttons are checked in a fixed order, and only the first clicked one is handled per frame.
      // A later clicked button keeps its flag for a following frame.
      if (button2.clicked) {
         button2.clicked = false;
         toggleState();
         scoreMove(1);
         return;
      }
      Card2 button3 = buttons[buttonGroup.down];
      if (button3.clicked) {
         button3.clicked = false;
         toggleState();
         if (GameActivity.saveData.soundEnabled) {
            Assets.moveSound.play(0.35f);
         }
         return;
      }
      Card2 button4 = buttons[buttonGroup.left];
      if (button4.clicked) {
         button4.clicked = false;
         resetHighlights();
         this.gameState.completeStage();
         return;
      }
      Card2 button5 = buttons[buttonGroup.right];
      if (button5.clicked) {
         button5.clicked = false;
         resetHighlights();
         return;
      }
      Card2 button6 = buttons[buttonGroup.menu];
      if (button6.clicked) {
         button6.clicked = false;
         undoLastMove();
         if (GameActivity.saveData.soundEnabled) {
            Assets.moveSound.play(0.35f);
         }
         // After an undo, a timed-out game starts move 1 instead of dropping onto the target
         // column.
         if (isTimeUp()) {
            beginMove(1);
            return;
         }
         dropToPile(this.gameState.targetColumn, true);
         return;
      }
      Card2 button7 = buttons[buttonGroup.pause];
      if (button7.clicked) {
         button7.clicked = false;
         if (GameActivity.saveData.soundEnabled) {
            Assets.moveSound.play(0.35f);
         }
         undoLastMove();
         return;
      }
      Card2 button8 = buttons[buttonGroup.newGame];
      if (button8.clicked) {
         button8.clicked = false;
         newGameRequested = true;
         if (GameActivity.saveData.soundEnabled) {
            Assets.moveSound.play(0.35f);
            return;
         }
         return;
      }
      Card2 button9 = buttons[buttonGroup.help];
      if (button9.clicked) {
         button9.clicked = false;
         toggleFlag();
         return;
      }
      Card2 button10 = buttons[buttonGroup.undo];
      if (button10.clicked) {
         button10.clicked = false;
         if (GameActivity.saveData.soundEnabled) {
            Assets.moveSound.play(0.35f);
         }
         toggleAutoPlay();
         // hintPile takes the seed before the time check, so it is set on both paths.
         this.gameState.hintPile = this.gameState.gameSeed;
         if (isTimeUp()) {
            beginMove(1);
            return;
         }
         dropToPile(this.gameState.dealMode, true);
         return;
      }
      Card2 button11 = buttons[buttonGroup.hint];
      if (button11.clicked) {
         button11.clicked = false;
         if (GameActivity.saveData.soundEnabled) {
            Assets.moveSound.play(0.35f);
         }
         toggleAutoPlay();
         return;
      }
      Card2 button12 = buttons[buttonGroup.sound];
      if (button12.clicked) {
         button12.clicked = false;
         this.showInstructions = true;
         if (GameActivity.saveData.soundEnabled) {
            Assets.moveSound.play(0.35f);
         }
      }
   }

   // Staged startup: load assets, start the game, then deal once ready
   private void updateStartup() {
      // moveCounter steps once per call. Call 9 loads assets with musicEnabled cleared first, call
      // 10 starts the game, call 11 marks dirty, and call 12 does nothing.
      int i = this.moveCounter + 1;
      this.moveCounter = i;
      if (i == 9) {
         Assets.musicEnabled = false;
         Assets.load(this.context);
      } else if (i == 10) {
         startNewGame();
      } else if (i == 11) {
         this.dirty = true;
      } else if (i > 12 && this.elapsedTime >= 5.5f && Assets.font != null && GameActivity.saveData != null && Assets.musicEnabled) {
         // With cards left or a saved seed above 0, the pending action runs. Otherwise deal 0 and
         // mode 8 wait until no flip, animation or cell block is active.
         if (GameActivity.saveData.cardsLeft() > 0 || GameActivity.saveData.savedGame.seed > 0) {
            requestAction(false, this.pendingAction);
         } else if (this.flipCount == 0 && !this.gameState.isAnimating && !this.cellBlocked) {
            this.cycleCount = 0;
            this.gameState.deal(0);
            setMode(8);
         }
      }
   }

   private void clearFlags() {
      autoMove = false;
      dragActive = false;
      scrolling = false;
   }

   private void processQueuedEvents() {
      // The animator is locked while one queued event is taken, and at most one event is handled
      // per call.
      synchronized (this.animator) {
         AnimationEvent animationEvent = this.animator.nextEvent();
         if (animationEvent != null) {
            setScore(animationEvent.value);
         }
      }
   }

   // Handles pending touch input; returns the result of a card drop, or 0
   private int processInput() {
      GameState gameState = this.gameState;
      if (gameState.scrollPending) {
         gameState.scrollPending = false;
         Deck deck = gameState.leftDeck;
         // Offset is count minus the truncated scrollY, or count minus (540 - scrollY) while
         // animating, times ten, floored at 0. For example, count 300 and scrollY 250 give 500
         // when idle and 100 when animating.
         int scrolled = deck.count - (int) (!gameState.isAnimating ? deck.scrollY : 540.0F - deck.scrollY);
         if ((scrolled = scrolled * 10) < 0) scrolled = 0;
         deck.setOffset(scrolled);
         // Win analytics run only in mode 1 with analytics present. dealMode 0 logs "RandomDeal",
         // dealMode 1 logs "WinningDeal", and gameType 3 gives label "Gamemode3_WIN".
         if (this.mode == 1) {
            if (this.gameState.dealMode == 0) {
               if (GameActivity.analytics != null) {
                  // The shared buffer is emptied with setLength(0) before each label is built.
                  logBuffer.setLength(0);
                  logBuffer.append("Gamemode");
                  logBuffer.append(gameState.gameType);
                  logBuffer.append("_WIN");
                  GameActivity.logIntEvent("RandomDeal", logBuffer.toString(), gameState.gameSeed);
               }
            } else if (this.gameState.dealMode == 1 && GameActivity.analytics != null) {
               logBuffer.setLength(0);
               logBuffer.append("Gamemode");
               logBuffer.append(gameState.gameType);
               logBuffer.append("_WIN");
               GameActivity.logIntEvent("WinningDeal", logBuffer.toString(), gameState.gameSeed);
            }

            showBonus(0);
         } else if (this.mode == 2) {
            scoreMove(0);
         }
      }
      // No button input is read while the game is stopped.
      if (!this.gameState.stopped) {
         ButtonGroup buttonGroup = this.dragSource;
         Card2 button = buttonGroup.buttons.items[buttonGroup.primary];
         if (button.pressed) {
            button.pressed = false;
            float f = button.startX;
            float f2 = button.startY;
            // A press while not dragging is handled only off any pile. While dragging, every press
            // is handled.
            if (!this.dragging) {
               if (findPileAt(f, f2) < 0) {
                  handleTouch(f, f2, true);
               }
            } else {
               handleTouch(f, f2, true);
            }
         }
         ButtonGroup buttonGroup2 = this.dragSource;
         Card2 button2 = buttonGroup2.buttons.items[buttonGroup2.primary];
         if (button2.dragged) {
            button2.dragged = false;
            if (this.gameState.selectedColumn > -1) {
               float f3 = button2.startX;
               float f4 = button2.startY;
               float f5 = button2.endX;
               float f6 = button2.endY;
               float f7 = f5 - f3;
               // Two thresholds apply. Past 15 x dragThreshold the move counts as moved, and past
               // 30 x it counts as dragging. With dragThreshold 2, that is 30 and 60 units.
               // Neither flag is cleared here.
               if (Math.abs(f7) > 15.0f * dragThreshold || Math.abs(f6 - f4) > 15.0f * dragThreshold) {
                  this.gameState.moved = true;
               }
               if (this.gameState.moved) {
                  this.gameState.applyMove(f3, f4, 1);
               }
               if (Math.abs(f7) > 30.0f * dragThreshold || Math.abs(f6 - f4) > 30.0f * dragThreshold) {
                  this.gameState.dragging = true;
               }
               if (this.gameState.dragging) {
                  updateHoverIndices(f3 + this.gameState.offsetX, f4 + this.gameState.offsetY);
               }
            }
         }
         ButtonGroup buttonGroup3 = this.dragSource;
         Card2 button3 = buttonGroup3.buttons.items[buttonGroup3.primary];
         if (button3.clicked) {
            button3.clicked = false;
            float f8 = button3.startX;
            float f9 = button3.startY;
            GameState gameState2 = this.gameState;
            int moveResult;
            int touchResult;
            // A release with a column selected finishes the move. Result 1 may reset the stage,
            // result 2 shows a message, and result 3 may flag a win.
            if (gameState2.selectedColumn > -1) {
               moveResult = gameState2.applyMove(f8, f9, 2);
               if (moveResult == 1) {
                  if (GameActivity.semiAutoComplete > 0) {
                     GameState gameState3 = this.gameState;
                     if (!gameState3.busy) {
                        gameState3.resetStage();
                     }
                  }
                  // Drag speeds are zeroed only while animating with hints enabled.
                  if (this.gameState.isAnimating && Config.hintsEnabled) {
                     this.dragSpeed = 0.0f;
                     this.dragSpeedY = 0.0f;
                  }
               } else if (moveResult == 2) {
                  this.effects.showMessage(this.isLandscape ? 200.0f : 150.0f * screenScale, 1.2f, this.context.getResources().getString(R.string.game2like));
                  if (GameActivity.saveData.soundEnabled) {
                     Assets.winSound.play(1.0f);
                  }
               } else if (moveResult == 3) {
                  GameState gameState4 = this.gameState;
                  if (!gameState4.stopped) {
                     gameState4.pendingWin = true;
                  }
                  // When computeUnlock reports true, the pending win is cancelled, play resumes,
                  // and scrollPending makes the next call apply the scroll offset and results.
                  gameState4.scrollPending = gameState4.computeUnlock();
                  GameState gameState5 = this.gameState;
                  if (gameState5.scrollPending) {
                     gameState5.pendingWin = false;
                     gameState5.stopped = false;
                  }
               }
               this.gameState.selectionDone = false;
               touchResult = 0;
            } else {
               touchResult = handleTouch(f8, f9, false);
               GameState gameState6 = this.gameState;
               if (!gameState6.selectionDone && touchResult < 1 && !this.dragging) {
                  ButtonGroup buttonGroup4 = this.dragSource;
                  float f10 = buttonGroup4.buttons.items[buttonGroup4.primary].endY;
                  float f11 = this.isLandscape ? 400.0f : 320.0f * screenScale;
                  AudioTrack track = gameState6.track;
                  boolean z = track.muted;
                  // A tap that selects nothing toggles mute only inside a vertical band. In
                  // landscape, volume 0.5 and unmuted, that band is endY between -100 and 360.
                  if (f10 < f11 - (!z ? 80.0f * track.volume : 0.0f) && f10 > (this.isLandscape ? -100.0f : -30.0f * screenScale)) {
                     track.setMuted(!z);
                  }
               }
               this.gameState.selectionDone = false;
               moveResult = 0;
            }
            // dragging survives only when handleTouch returned 1. The selection branch sets
            // touchResult to 0, so a release there always ends dragging.
            if (touchResult != 1) {
               this.dragging = false;
            }
            // The tap path always returns 0.
            return moveResult;
         }
      }
      return 0;
   }

}
