package com.jaltebex.freecell;

import android.view.GestureDetector;
import android.view.View;

import audio.MusicPlayer;

import core.BaseGameView;

import app.audio.Assets;
import engine.GameStats;
import engine.SpriteNode;

import render.TextRenderer;

import ui.GameHud;
import ui.GameSettings;
import ui.GameTimer;
import ui.SettingsMenu;

import java.util.Random;

public class GameBoardView extends BaseGameView implements
		View.OnTouchListener, GestureDetector.OnGestureListener {

	/** The screen scale. */
	public static float screenScale;

	/** The player names of the leaderboard. */
	public String[] labels;

	/** The points of the leaderboard players. */
	public int[] statPoints;

	public int layoutMode;

	/** The titles of the promoted games. */
	public String[] promoTitles;

	/** The package names of the promoted games. */
	public String[] promoPackages;

	/** The index of the promoted game. */
	public int promoIndex;

	public float touchX;
	public float touchY;
	public float speedFactor;
	public int selectedIndex;
	public float offsetX;
	public float offsetY;
	public boolean paused;
	public int panelHeight;

	/** The current state of the view. */
	public int state;

	public int targetState;
	public int moves;
	public float dragX;
	public int undos;
	public float dragY;
	public int hints;
	public boolean gameWon;
	public boolean dealing;
	public boolean restored;

	/** The x position of the stars. */
	private float starsX;

	/** Whether the menu panel is open. */
	public boolean menuOpen;

	/** The y position of the stars. */
	private float starsY;

	private float starsVelocity;
	private float aspectRatio;
	private boolean starsSettled;
	public String playerName;

	/** Whether the star animation has finished. */
	private boolean starsDone;

	/** The two-digit texts 00 to 59. */
	String[] twoDigitNumbers;

	private float viewWidth;
	public float elapsedTime;
	private float viewHeight;
	public int rank;
	private boolean starsVisible;
	private boolean resultShown;

	/** The side the stars slide in from. */
	private int slideDirection;

	/** The number of stars earned. */
	private int starCount;

	/** Whether the confirm panel is open. */
	public boolean confirmOpen = false;

	private float flingX = 0.0F;
	private float flingY = 0.0F;

	/** The landscape flag. */
	public boolean landscape = false;

	private int frameCount = 0;
	public boolean showInterstitial = false;
	public boolean dragging = false;
	public boolean selecting = false;
	public int selectedCard = 0;
	public float dragDistance = 0.0F;
	public boolean showRatePrompt = false;
	private float zoom = 1.0F;
	private boolean zooming = false;
	public boolean initialized = false;
	GameActivity activity;
	CardTable table;
	public SettingsMenu settingsMenu;
	GameHud hud;
	GameTimer timer;

	/** The scales of the stars. */
	private float[] starScales;

	/** The alphas of the stars. */
	private float[] starAlphas;

	/** Whether a star reached its place. */
	private boolean[] starPlaced;

	/** Whether a star is animating. */
	private boolean[] starAnimating;

	private final SpriteNode[] starBursts;
	private final SpriteNode[] starSlots;

	/** The buffer for analytics event names. */
	StringBuffer eventName;

	TextRenderer textRenderer;

	/**
	 * Clear board.
	 */
	public void clearBoard() {
		// Per-game counters go back to their start values before the timer reset and the board
		// refresh.
		gameWon = false;
		elapsedTime = 0.0F;
		speedFactor = 2.0F;
		panelHeight = 540;
		moves = 0;
		hints = 0;
		undos = 0;
		offsetX = 0.0F;
		offsetY = 0.0F;
		timer.reset();
		refreshBoard();
	}

	/**
	 * Starts a new game, either with the given deal or a random one.
	 */
	public void newGame(boolean fixedDeal, int deal) {
		if (!fixedDeal) {
			showScreen(1);
			// A saved game (deal above -1) is resumed in place of a new deal.
			if (GameActivity.settings.savedGame.deal > -1) {
				loadSavedGame();
				return;
			}
			dealGame(fixedDeal, GameActivity.random.nextInt(GameActivity.dealRange) + GameActivity.firstDeal, false);
			return;
		}
		showScreen(2);
		table.dealNumber = deal;
		dealGame(fixedDeal, deal, true);
	}

	/**
	 * Inits the name table.
	 */
	public void initNameTable() {

		// labels and statPoints are parallel: labels[i] has statPoints[i] points, 104 entries
		// each.
		String[] n = labels = new String[104];

		int[] j = statPoints = new int[104];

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
		n[8] = "Player007";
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
		if (settingsMenu != null) {
			for (int i = 0; i < 20; i++) {
				settingsMenu.items[i].checked = false;
			}
			int i = 0;
			while (true) {
				boolean checked = true;
				if (i > 1) {
					break;
				}
				SpriteNode item = settingsMenu.items[i];
				// Item i is checked when it equals orientation + 1, so orientation -1 checks item
				// 0 and orientation 0 checks item 1.
				if (i != GameActivity.settings.orientation + 1) {
					checked = false;
				}
				item.checked = checked;
				i++;
			}
			for (int option = 2; option <= 5; option++) {
				// Items 2 to 5 map to cardDesign -1 to 2, e.g. cardDesign 0 checks item 3.
				settingsMenu.items[option].checked = option == GameActivity.settings.cardDesign + 3;
			}
			GameSettings settings = GameActivity.settings;
			// Items 7 and 8 are exclusive: 7 means auto move off, 8 means on.
			if (!settings.autoMove) {
				settingsMenu.items[7].checked = true;
			} else {
				settingsMenu.items[8].checked = true;
			}
			if (settings.soundOn) {
				settingsMenu.items[14].checked = true;
			}
			// Music is resumed or paused here to match the setting; Assets.music may be null, and
			// then only the menu item changes.
			if (settings.musicOn) {
				settingsMenu.items[15].checked = true;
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
		// Negative modes are ignored; a mode must also be below the length of stats.
		if (mode > -1) {
			GameStats stats = GameActivity.settings.stats[mode];
			stats.gamesPlayed = 0;
			stats.gamesWon = 0;
			stats.gamesLost = 0;
			stats.winStreak = 0;
			stats.lossStreak = 0;
			stats.bestStreak = 0;
			stats.bestTime = 0L;
			stats.totalTime = 0L;
			stats.winRate = 0.0F;
			stats.bestMoves = 0;
			stats.totalMoves = 0;
			stats.score = 0;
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
		int index = GameActivity.random.nextInt(6);
		promoIndex = index;
		// Indexes 2 and 3 fall back to 0, so promoIndex is never 2 or 3 and entry 0 is picked 3
		// times in 6. Entry 2 names this app's own package.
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
	public void initStarAnimation() {
		int direction = this.slideDirection;
		// Direction 0 slides the stars in from the left (-500); every other value starts them at
		// the right (+500).
		if (direction == 0) {
			starsX = -500.0F;
		} else if (direction == 1) {
			starsX = 500.0F;
		} else {
			starsX = 500.0F;
		}
		resultShown = false;
		starsDone = false;
		starsSettled = false;
		starsY = 0.0F;
		starsVelocity = 0.0F;
		for (int star = 0; star < 3; star++) {
			starScales[star] = 0.7F;
			starAlphas[star] = 0.3F;
			starPlaced[star] = false;
			for (int part = 0; part < 16; part++) {
				// Each star's 16 burst particles start at starsX + (star - 1.5) * 90, i.e. offsets
				// -135, -45 and +45 for stars 0 to 2.
				starSlots[star].children[part].setPosition(starsX + (star - 1.5F) * 90.0F, starsY);
				starSlots[star].children[part].restart();
			}
		}
		// Float division: a zero viewHeight gives Infinity or NaN here instead of an exception.
		aspectRatio = viewWidth / viewHeight;
		starsVisible = true;
	}

	/**
	 * Creates the texts for the clock and draws them once off screen.
	 */
	public void initTimeLabels() {
		// Runs only once, and only once a renderer exists; the texts are drawn at y -500 so none
		// of them appear on screen.
		if (textRenderer != null && twoDigitNumbers == null) {
			twoDigitNumbers = new String[60];
			int number = 0;
			for (int i = 0; i < 60; i++) {
				if (i < 10) {
					twoDigitNumbers[i] = "0" + i;
				} else {
					twoDigitNumbers[i] = Integer.toString(i);
				}
				textRenderer.drawText(0.0F, -500.0F, twoDigitNumbers[i], 0, 20);
			}
			// Also draws 0 to 99 unpadded, e.g. "7" as well as the padded "07" from the first
			// loop.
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
			addStat(0, 1);
			saveStats();
			CardTable board = table;
			// The loss is always counted, but the analytics event is logged only for games with
			// more than 35 moves while in state 1.
			if (board.moveCount > 35 && state == 1) {
				int type = board.dealType;
				if (type == 0) {
					if (GameActivity.analytics != null) {
						eventName.setLength(0);
						eventName.append("Gamemode");
						eventName.append(table.gameMode);
						eventName.append("_LOSE");
						GameActivity.logEvent("RandomDeal", eventName.toString(), table.dealNumber);
					}
				} else if (type == 1 && GameActivity.analytics != null) {
					eventName.setLength(0);
					eventName.append("Gamemode");
					eventName.append(table.gameMode);
					eventName.append("_LOSE");
					GameActivity.logEvent("WinningDeal", eventName.toString(), table.dealNumber);
				}
			}
		}
		table.dealType = dealType;
		Random random = GameActivity.random;
		// nextInt(100) + 1 is 1 to 100, so 71 of 100 games use winnableDeal() and the other 29 a
		// random deal from firstDeal to firstDeal + dealRange - 1.
		int deal = random.nextInt(100) + 1 >= 30 ? winnableDeal() : random.nextInt(GameActivity.dealRange) + GameActivity.firstDeal;
		CardTable board = table;
		// A pending nextDeal overrides that choice and is reset to -1, so it is used for exactly
		// one game.
		int pending = board.nextDeal;
		if (pending > -1) {
			board.nextDeal = -1;
			deal = pending;
		}
		restored = false;
		dealGame(false, deal, true);
		showScreen(1);
	}

	/**
	 * Opens or closes the menu panel.
	 */
	public void toggleMenu() {
		if (GameActivity.settings.soundOn) {
			Assets.clickSound.play(0.35F);
		}
		boolean wasOpen = this.menuOpen;
		// The toolbar is on the layer only while the menu is closed; the flag and the layer
		// contents must change together.
		this.menuOpen = !wasOpen;
		if (!wasOpen) {
			hud.layer.remove(hud.toolbar);
			hud.layer.add(hud.menuPanel);
			hud.layer.add(hud.menuButtons);
			hud.layer.add(hud.menuShade);
			return;
		}
		hud.layer.remove(hud.menuPanel);
		hud.layer.remove(hud.menuButtons);
		hud.layer.remove(hud.menuShade);
		hud.layer.add(hud.toolbar);
	}

	/**
	 * Starts the animation of the given star.
	 */
	public void showStar(int star) {
		// Placed is cleared so animateStars first grows the star from 0.8 before bursting it.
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
					// Scale grows at 1.9 per second, so from 0.8 it passes 0.95 after about 0.08
					// s. The burst then fires once and the star is marked placed.
					if (scale <= 0.95F) {
						scales[star] = scale + 1.9F * dt;
					} else {
						// Landscape y is -230 for stars 0 and 2 and -250 for star 1. In portrait,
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
									x = this.starsX + 220.0F * scaleFactor;
									if (!landscape) {
										y = scaleFactor * -200.0F + 20.0F;
									}
								}
							} else {
								x = this.starsX;
								y = landscape ? -250.0F : GameBoardView.screenScale * -220.0F;
							}
						} else {
							float scaleFactor = GameBoardView.screenScale;
							x = this.starsX - 200.0F * scaleFactor;
							if (!landscape) {
								y = scaleFactor * -220.0F + 20.0F;
							}
						}
						if (GameActivity.settings.soundOn) {
							Assets.starSound.play(0.5F);
						}
						starBursts[star].launch(x, y);
						starPlaced[star] = true;
					}
				} else {
					float[] scales = this.starScales;
					float scale = scales[star];
					// Shrinking stops at 0.8; the star then stops animating, and the sequence
					// counts as done when star 2 finishes.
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
		// The state check makes setState(4) run once, not on every frame while alpha stays below
		// 0.1.
		if (table.fader.alpha < 0.1F && state != 4) {
			setState(4);
		}
	}

	/**
	 * Animates the earned stars one after another, every 0.4 seconds after the start.
	 */
	public void animateStarsUpTo(float dt, float time, float start) {
		float elapsed = time - start;
		for (int star = 0; star < 3; star++) {
			// Star k starts once more than (k + 1) * 0.4 s have passed, so at 0.4, 0.8 and 1.2 s,
			// and only for stars below starCount.
			if (star < starCount && elapsed > (star + 1) * 0.4F) {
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
									x = this.starsX + 220.0F * scaleFactor;
									if (!landscape) {
										y = scaleFactor * -200.0F + 20.0F;
									}
								}
							} else {
								x = this.starsX;
								y = landscape ? -250.0F : GameBoardView.screenScale * -220.0F;
							}
						} else {
							float scaleFactor = GameBoardView.screenScale;
							x = this.starsX - 200.0F * scaleFactor;
							if (!landscape) {
								y = scaleFactor * -220.0F + 20.0F;
							}
						}
						if (GameActivity.settings.soundOn) {
							Assets.starSound.play(0.5F);
						}
						starBursts[star].launch(x, y);
						starAlphas[star] = 1.0F;
						starPlaced[star] = true;
					}
				} else {
					float[] scales = this.starScales;
					float scale = scales[star];
					if (scale <= 0.8F) {
						scales[star] = 0.8F;
						// starsDone is set only by star 2, so with fewer than 3 stars earned this
						// method never sets it. Unlike animateStars, it leaves starAnimating
						// unchanged.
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
	 * Toggles the hints of the table.
	 */
	public void toggleHighlight() {
		// XOR with true flips the flag.
		table.showHints ^= true;
	}

	/**
	 * Decides from the number of played games whether an ad or the rate prompt is due.
	 */
	public void checkAdSchedule() {
		int played = GameActivity.settings.gamesPlayed();
		// For 1 to 9 played games an ad is due every third game (3, 6, 9). For 0 games or more
		// than 20, it is due after every game.
		if (played > 0 && played < 10) {
			if (played % 3 == 0) {
				GameActivity.showAds = true;
				showInterstitial = true;
				return;
			}
		} else {
			if (played < 10 || played > 20) {
				GameActivity.showAds = true;
				showInterstitial = true;
				return;
			}
			// For 10 to 20 played games only even counts trigger, e.g. 12 shows an ad and 11
			// nothing. At exactly 10 the rate prompt takes the interstitial's place, though
			// showAds is still set.
			if (played % 2 == 0) {
				GameActivity.showAds = true;
				if (played == 10) {
					showRatePrompt = true;
					return;
				}
				showInterstitial = true;
			}
		}
	}

	/**
	 * Opens or closes the confirm panel.
	 */
	public void toggleConfirm() {
		boolean wasOpen = this.confirmOpen;
		// Same swap as toggleMenu: the toolbar leaves the layer while the confirm panel is open.
		this.confirmOpen = !wasOpen;
		if (!wasOpen) {
			hud.layer.remove(hud.toolbar);
			hud.layer.add(hud.confirmPanel);
			hud.layer.add(hud.confirmButtons);
			return;
		}
		hud.layer.remove(hud.confirmPanel);
		hud.layer.remove(hud.confirmButtons);
		hud.layer.add(hud.toolbar);
	}
}
