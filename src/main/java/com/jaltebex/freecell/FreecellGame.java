package com.jaltebex.freecell;

import java.util.Random;

import app.display.CardLayout;
import app.table.Card;
import app.audio.Assets;
import app.table.GameBoard;
import app.table.MoveHistory;
import app.table.ParticleEmitter;
import app.table.SlideMenu;

public class FreecellGame {
	public static final Random random = new Random();

	public float dragOriginX;
	public float dragOriginY;
	public float dragOffsetX;
	public float dragOffsetY;
	public int chainCount;
	public long lastNanoTime;
	public int moveCount; // current move count
	public String moveCountText; // text representation of move count
	public boolean gameWon;
	public int foundationCursor;
	public boolean autoMoveActive;
	public boolean autoFinishing;
	public float autoMoveTimer;
	public float soundTimer;
	public float idleTimer;
	public int undoCount;

	public boolean clockStarted;
	public int seed; // game seed
	public boolean matchMode;
	public boolean replaying;
	public int selectedPile; // index of pile being moved from
	public int selectedCardIndex; // index of card being moved in pile
	public int lastSelectedSlot;

	public boolean dragInColumn;
	public int gameMode;
	public int dealType;
	public int tapRegion;
	public boolean invalidTouch;

	public int hoverSlot;
	public int nearSlot;
	public int hoverColumn;
	public int nearColumn;
	public int nextDeal = -1;

	public int moveLogIndex = -1; // current index in the move history
	public boolean dragged = false;
	public boolean dragStarted = false;
	public int animFrame = 0;
	public boolean autoMoveEnabled = false;

	public final PlayerBoard playerBoard = new PlayerBoard();
	public final PlayerBoard opponentBoard = new PlayerBoard();
	public final SlideMenu menuBar = new SlideMenu(false);
	public final SlideMenu headerBar = new SlideMenu(true);
	public final GameBoard table = new GameBoard(); // game board model (deck, piles, held cards)
	public MoveHistory moveLog = new MoveHistory(); // records the moves of the game

	StringBuffer countBuilder = new StringBuffer(""); // reused for int -> string conversion

	public int[] columnHeights = new int[10];

	public int foundationToSuit(int foundation) {
		switch (foundation) {
			case 0: return 0;
			case 1: return 2;
			case 2: return 1;
			case 3: return 3;
			default: return -1;
		}
	}

	/**
	 * Handle a touch on the board
	 * @param x pile index on touch down, x position while moving
	 * @param y card index on touch down, y position while moving
	 * @param action 0 = down, 1 = move, 2 = up
	 * @return 0 = nothing, 1 = move made, 2 = no more moves, 3 = columns ordered
	 */
	public int handleTouch(float x, float y, int action) {
		int result = 0;
		if (action == 0) {
			// A new touch while cards are still held is ignored so that the held run is not
			// replaced before it has been dropped.
			clockStarted = true;
			if (selectedPile > -1) {
				return 0;
			}
			int pile = (int) x;
			int index = (int) y;
			beginDrag(pile, index);
			table.positionHeldCards(dragOriginX, dragOriginY, dragOffsetX, dragOffsetY);
			if (!replaying) {
				// The pickup is written at moveLogIndex, and recordMove advances that index only
				// when the drop succeeds, so a failed drop is overwritten by the next pickup.
				recordPickup(pile, index);
			}
		} else if (action == 1) {
			table.positionHeldCards(x, y, dragOffsetX, dragOffsetY);
		} else if (action == 2) {
			int target;
			if (dragged) {
				target = findTargetForSlot(hoverSlot);
				if (target == selectedPile) {
					target = -1;
				}
				if (target < 0) {
					target = findTargetForSlot(nearSlot);
					if (target == selectedPile) {
						target = -1;
					}
				}
				if (target < 0) {
					target = findTargetForSlot(hoverColumn);
					if (target == selectedPile) {
						target = -1;
					}
				}
				if (target < 0) {
					target = findTargetForSlot(nearColumn);
				}
			} else {
				target = findTargetForSelection();
			}
			// Checked again after the loop because nearColumn is the one probe that is not
			// filtered against selectedPile, so a tap that only resolves to the source pile counts
			// as no move.
			if (dragged && selectedPile == target) {
				target = -1;
			}
			if (target > -1) {
				// table.dropPosition first holds the bare target index; the place routines below add
				// row * 39, so position % 39 gives the target and position / 39 gives the row the
				// card landed on.
				table.dropPosition = target;
			}
			if (target > -1 && target < 8) {
				dropOnColumn(target);
			} else if (target > 7 && target < 12) {
				dropInFreeCell(target - 8);
			} else if (target > 11 && target < 16) {
				dropOnFoundation(target - 12);
			} else {
				dropSelectedCards();
			}

			int moveResult;
			if (target > -1) {
				if (!replaying) {
					if (GameActivity.saveData.effectSound) {
						Assets.moveSound.play(1.0F);
					}
					recordMove(target);
					clearHighlights(-1);
				}
				int position = table.dropPosition;
				// Example: a card dropped on column 5 at row 2 gives 5 + 2 * 39 = 83, so slotIndex
				// 83 % 39 = 5 and rowIndex 83 / 39 = 2.
				int slotIndex = position % 39;
				int rowIndex = position / 39;
				boolean playDefaultSound;
				boolean countsAsMove;
				if (target > -1 && target < 8) {
					// A rank 12 card landing at row 0 with isKing set plays sound 5 once; clearing
					// isKing keeps that sound from repeating on later moves of the same card.
					if (table.lastMovedRank == 12) {
						if (selectedPile > -1 && selectedPile < 8) {
							if (selectedCardIndex > 0 && rowIndex == 0
									&& table.tableau[slotIndex][rowIndex].isKing) {
								playerBoard.addPoints(5);
								table.tableau[slotIndex][rowIndex].isKing = false;
								playDefaultSound = false;
							} else {
								playDefaultSound = true;
							}
							// Moving a whole column from row 0 onto another column does not add to
							// the move count.
							countsAsMove = selectedCardIndex != 0;
						} else if (rowIndex == 0 && table.tableau[slotIndex][rowIndex].isKing) {
							playerBoard.addPoints(5);
							table.tableau[slotIndex][rowIndex].isKing = false;
							countsAsMove = true;
							playDefaultSound = false;
						} else {
							playDefaultSound = true;
							countsAsMove = true;
						}
					} else {
						playDefaultSound = true;
						countsAsMove = true;
					}
				} else {
					if (target > 7 && target < 12) {
						// moving between free cells
						playDefaultSound = !(selectedPile > 7 && selectedPile < 12);
					} else {
						if (target > 11 && target < 16) {
							playerBoard.addPoints(10);
							if (!replaying) {
								ParticleEmitter slot = table.slots[target];
								slot.start(slot.x, slot.y);
								updateChainCount();
							}
						}
						playDefaultSound = true;
					}
					countsAsMove = playDefaultSound;
				}

				if (!replaying && countsAsMove) {
					incrementMoveCount(replaying);
				}
				// Runs are marked and the win is checked while replaying only if table.lastReplayStep is
				// set, so a replay does not rescan the board after every recorded step.
				if (!replaying || table.lastReplayStep) {
					markMovableRuns();
					gameWon = isGameWon();
				}

				if (!replaying && !hasAnyMove()) {
					moveResult = 2; // no more moves possible
				} else {
					moveResult = 0;
				}
				if (playDefaultSound) {
					playerBoard.addPoints(-1);
				}
			} else {
				moveResult = 0; // no movement occurred
			}

			// movement failed, play the failure sound
			if (target < 0 && !replaying && GameActivity.saveData.effectSound) {
				// Piles below 12 are columns and free cells; anything higher uses the quieter
				// cancel sound.
				if (selectedPile < 12) {
					Assets.returnSound.play(1.0F);
				} else {
					Assets.cancelSound.play(0.35F);
				}
			}

			// reset touch state
			dragged = false;
			dragStarted = false;
			hoverSlot = -1;
			nearSlot = -1;
			hoverColumn = -1;
			nearColumn = -1;
			selectedPile = -1;
			selectedCardIndex = -1;

			// Result 2 takes priority over 1, so a move that leaves no further moves reports 2
			// rather than 1.
			result = target > -1 && moveResult != 2 ? 1 : moveResult;

			// Once every column is in alternating descending order the game stops the timed auto
			// move and hands over to auto finishing; result 3 overrides 0, 1 and 2.
			if (!replaying && allColumnsOrdered()) {
				stopAutoMove();
				autoFinishing = true;
				result = 3;
			}
		}
		return result;
	}

	// determine distance drag cursor should be behind column
	public void snapDragToColumn(int cardIndex, int column) {
		if (selectedPile < 0) {
			return;
		}
		int columnSize = table.columnSize(column);
		int notInPileCards = table.countNotInPile(column);
		float deckScale = GameBoardView.cardScale;
		float boardOffsetY = GameBoardView.rowOffsetY;
		float notInPileOffset = notInPileCards * 34.5F;

		// The geometry matches the layout in updateAnimations: each row is 46 units apart around a
		// centre of 6.5, scaled by cardScale, with 34.5 units per card not in a pile removed.
		float topY = (cardIndex - 6.5F) * 46.0F * deckScale + deckScale * 23.0F
				- boardOffsetY - notInPileOffset * deckScale;
		dragOffsetX = table.tableau[column][0].posX - dragOriginX;
		// midY lies halfway between the row that was picked up and a point 80 scaled units below
		// the end of the column; the held run is then lifted by 23 units per card below the picked
		// row, plus 6.
		float midY = topY + Math.abs(topY - ((columnSize - 6.5F) * 46.0F * deckScale
				+ 23.0F * deckScale + 80.0F * deckScale - boardOffsetY
				- notInPileOffset * deckScale)) / 2.0F;
		dragOffsetY = midY - (columnSize - cardIndex - 1) * 23 * deckScale - dragOriginY - deckScale * 6.0F;
	}

	public void setDragOffsetToSlot(int slot) {
		if (selectedPile < 0) {
			return;
		}
		ParticleEmitter marker = table.slots[slot];
		dragOffsetX = marker.x - dragOriginX;
		dragOffsetY = marker.y - dragOriginY;
	}

	/**
	 * Scan the tableau and update the movable flags of each card
	 */
	public void markMovableRuns() {
		// Every flag is set back to movable first; the loops below only clear flags, so a skipped
		// reset would keep stale locks.
		resetCardFlags();
		for (int i = 0; i < 8; i++) {
			int columnSize = table.columnSize(i);
			if (columnSize < 1) {
				continue;
			}
			int inPileCount = countInPile(i, columnSize);
			int top = columnSize - 1;
			Card topCard = table.tableau[i][top];
			int suitType = topCard.suit;
			int rankIdx = topCard.rank;
			// Suits 0 and 1 form one colour and 2 and 3 the other; the run check flips this colour
			// bit at every card going upward.
			int expectedColor = suitType > 1 ? 1 : 0;

			if (inPileCount > 0) {
				// length of the alternating run at the bottom of the column
				int runLength = 0;
				for (int cardIndex = top; cardIndex > -1; cardIndex--) {
					Card card = table.tableau[i][cardIndex];
					if (card.inPile) {
						// Going upward each card must have the other colour and one rank more than
						// the card below it. Example: a bottom 4 needs a 5 of the other colour
						// above it, then a 6 of the first colour.
						if ((card.suit > 1 ? 1 : 0) != expectedColor || card.rank != rankIdx + runLength) {
							break;
						}
						runLength++;
						expectedColor ^= 1;
					}
				}
				// cards above the run cannot be moved
				for (int j = top - runLength; j > -1; j--) {
					Card card = table.tableau[i][j];
					if (card.inPile) {
						card.movable = false;
					}
				}

				// cards beyond the free space need more room to be moved
				int capacity = countFreeSpace(i, i);
				int visitedCards = 0;
				for (int row = top; row > -1; row--) {
					Card tableauCard = table.tableau[i][row];
					if (tableauCard.inPile) {
						// Only the first capacity cards from the bottom fit in the free space;
						// deeper movable cards are flagged needsSpace.
						if (visitedCards > capacity - 1 && tableauCard.movable) {
							tableauCard.needsSpace = true;
						}
						visitedCards++;
					}
				}
			}
		}
	}

	public void tickClock(float delta, int state) {
		if (matchMode) {
			if (state != 4) {
				playerBoard.countDown(delta);
			}
		} else if (state == 1) {
			playerBoard.countUp(delta, gameMode);
		}
	}

	/**
	 * Increment the move count and update the text buffer
	 * @param replaying is move being executed by playing back recorded move
	 */
	public void incrementMoveCount(boolean replaying) {
		if (!replaying) {
			moveCount++;
			// The StringBuffer is reused so that each new move does not build a new buffer.
			countBuilder.setLength(0);
			countBuilder.append(moveCount);
			moveCountText = countBuilder.toString();
		}
	}

	public void stopAutoMove() {
		autoMoveEnabled = false;
		idleTimer = 0.0F;
	}

	/**
	 * Highlights the cards that can be placed next on the given foundation,
	 * or clears the highlight when the same foundation is chosen again
	 * @param foundation the foundation index
	 */
	public void toggleFoundationHighlight(int foundation) {
		// Choosing the same foundation twice turns the highlight off; lastSelectedSlot is then
		// reset to -1 by clearHighlights.
		if (lastSelectedSlot == foundation) {
			clearHighlights(-1);
			return;
		}
		clearHighlights(foundation);

		int currentRank;
		int currentSuit = -1;
		int stackSize = table.foundationCount(foundation);
		if (stackSize > 0) {
			Card top = table.foundations[foundation][stackSize - 1];
			currentRank = top.rank;
			currentSuit = top.suit;
		} else {
			currentRank = -1;
		}

		// An empty foundation takes its suit from the fixed mapping, and a rank of -1 makes rank 0
		// the highlighted card.
		highlightMatchingCards(currentSuit < 0 ? foundationToSuit(foundation) : currentSuit, currentRank);
	}

	/**
	 * Highlight cards that match the suit and the next rank
	 * @param suitType the suit index
	 * @param lowerLimit the rank below the highlighted cards
	 */
	public void highlightMatchingCards(int suitType, int lowerLimit) {
		for (int column = 0; column < 8; column++) {
			for (int cardIndex = 0; cardIndex < 39; cardIndex++) {
				Card card = table.tableau[column][cardIndex];
				// Empty tableau slots have a suit of -1, so they never match a real suit.
				if (card.suit == suitType && card.rank == lowerLimit + 1) {
					card.matchHighlighted = true;
				}
			}
		}
		for (int i = 0; i < 4; i++) {
			Card card = table.freeCells[i];
			if (card.suit == suitType && card.rank == lowerLimit + 1) {
				card.matchHighlighted = true;
			}
		}
	}

	/**
	 * Set up and initialize a new freecell game
	 * @param matchMode game style flag
	 * @param seed the seed of the deal
	 * @param reshuffle should cards be dealt
	 */
	public void startNewGame(boolean matchMode, int seed, boolean reshuffle) {
		this.matchMode = matchMode;
		if (!replaying) {
			gameMode = matchMode ? 0 : GameActivity.saveData.gameMode;
			this.seed = seed;
			moveLog.boardGameSeed = seed;
			moveLog.reset();
			invalidTouch = false;
			gameWon = false;
			// Index 0 starts recording a freshly dealt game; -1 leaves the log closed for a game
			// that is not dealt.
			moveLogIndex = reshuffle ? 0 : -1;
			moveCount = 0;
			undoCount = 0;
			chainCount = 0;
			table.dropPosition = -1;
			table.lastMovedRank = -1;
			clockStarted = this.matchMode;
			moveCountText = String.valueOf(0);
			if (!this.matchMode) {
				playerBoard.setClock(0.0F, GameActivity.saveData.getPlayerLevel());
			} else {
				playerBoard.setClock(540.0F, GameActivity.saveData.getPlayerLevel());
				opponentBoard.setClock(540.0F, opponentBoard.level);
				opponentBoard.setScore(0);
			}
		}

		animFrame = 0;
		playerBoard.setScore(0);
		// Seeding the shared Random before resetGameState and dealCards makes a seed always give
		// the same deal, which the recorded move log relies on.
		random.setSeed(this.seed);
		resetGameState();

		if (reshuffle) {
			dealCards();
			dealToColumns();
			resetCardFlags();
			markMovableRuns();
		}

		autoMoveActive = false;
		selectedPile = -1;
		selectedCardIndex = -1;
		hoverSlot = -1;
		nearSlot = -1;
		hoverColumn = -1;
		nearColumn = -1;
		dragged = false;
		dragStarted = false;
	}

	/**
	 * Remove all current highlighted cards
	 * @param slot the index of the most recent selected foundation
	 */
	public void clearHighlights(int slot) {
		for (int column = 0; column < 8; column++) {
			for (int cardIndex = 0; cardIndex < 39; cardIndex++) {
				Card card = table.tableau[column][cardIndex];
				if (card.suit > -1) {
					card.matchHighlighted = false;
				}
			}
		}
		for (int i = 0; i < 4; i++) {
			Card card = table.freeCells[i];
			if (card.suit > -1) {
				card.matchHighlighted = false;
			}
		}

		lastSelectedSlot = slot;
	}

	/**
	 * Resets the movable flags for all tableau cards
	 */
	public void resetCardFlags() {
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 39; j++) {
				Card card = table.tableau[i][j];
				if (card.suit > -1) {
					card.movable = true;
					card.needsSpace = false;
				}
			}
		}
	}

	public void resetGameState() {
		table.layoutDeck();
		table.layoutFoundations();
		table.layoutTableau();
		table.resetHeldCards();
		table.layoutFreeCells();
		resetColumnHeights();
		lastSelectedSlot = -1;
	}

	public void restartGame(int mode) {
		if (!replaying) {
			gameMode = matchMode ? 0 : GameActivity.saveData.gameMode;
			invalidTouch = false;
			gameWon = false;
			moveCount = 0;
			undoCount = 0;
			chainCount = 0;
			table.dropPosition = -1;
			table.lastMovedRank = -1;
			clockStarted = matchMode;
			moveCountText = String.valueOf(0);
			if (!matchMode) {
				playerBoard.setClock(0.0F, GameActivity.saveData.getPlayerLevel());
			}
		}

		animFrame = 0;
		playerBoard.setScore(0);
		// The stored seed is used again so that a restart deals the same cards as the first deal.
		random.setSeed(seed);
		resetGameState();

		selectedPile = -1;
		selectedCardIndex = -1;
		hoverSlot = -1;
		nearSlot = -1;
		hoverColumn = -1;
		nearColumn = -1;
		dragged = false;
		dragStarted = false;

		if (mode == 1) {
			if (GameActivity.saveData.effectSound) {
				Assets.dealSound.play(1.0F);
			}
			dealCards();
			dealToColumns();
			resetCardFlags();
			markMovableRuns();
		} else if (mode == 2) {
			if (GameActivity.saveData.effectSound) {
				Assets.moveSound.play(1.0F);
			}
			// Mode 2 fills columns 0 and 1 with King down to Ace in alternating colours, one
			// colour group per parity, with a random suit inside each group.
			for (int i = 0; i < 13; i++) {
				Card first = table.tableau[0][i];
				int rank = 12 - i;
				first.rank = rank;
				int parity = i % 2;
				first.suit = (parity == 0 ? 0 : 2) + random.nextInt(2);
				first.inPile = true;
				first.faceUp = true;
				first.posX = table.slots[0].x;
				first.posY = table.slots[0].y;
				Card second = table.tableau[1][i];
				second.rank = rank;
				second.suit = (parity == 0 ? 2 : 0) + random.nextInt(2);
				second.inPile = true;
				second.faceUp = true;
				second.posX = table.slots[1].x;
				second.posY = table.slots[1].y;
			}
		} else if (mode == 3) {
			if (GameActivity.saveData.effectSound) {
				Assets.moveSound.play(1.0F);
			}
			// Mode 3 puts Ace up to King of suits 0 and 3 into columns 0 and 1, starting at the
			// positions of slots 12 and 13.
			for (int i = 0; i < 13; i++) {
				table.tableau[0][i].rank = i;
				table.tableau[0][i].suit = 0;
				table.tableau[0][i].inPile = true;
				table.tableau[0][i].faceUp = true;
				table.tableau[0][i].posX = table.slots[12].x;
				table.tableau[0][i].posY = table.slots[12].y;
				table.tableau[1][i].rank = i;
				table.tableau[1][i].suit = 3;
				table.tableau[1][i].inPile = true;
				table.tableau[1][i].faceUp = true;
				table.tableau[1][i].posX = table.slots[13].x;
				table.tableau[1][i].posY = table.slots[13].y;
			}
		} else if (mode == 4) {
			if (GameActivity.saveData.effectSound) {
				Assets.moveSound.play(1.0F);
			}

			table.freeCells[0].rank = 7;
			table.freeCells[0].suit = 0;
			table.freeCells[0].inPile = true;
			table.freeCells[0].posX = table.slots[0].x;
			table.freeCells[0].posY = table.slots[0].y;

			table.freeCells[1].rank = 3;
			table.freeCells[1].suit = 3;
			table.freeCells[1].inPile = true;
			table.freeCells[1].posX = table.slots[2].x;
			table.freeCells[1].posY = table.slots[2].y;

			table.freeCells[2].rank = 2;
			table.freeCells[2].suit = 2;
			table.freeCells[2].inPile = true;
			table.freeCells[2].posX = table.slots[5].x;
			table.freeCells[2].posY = table.slots[5].y;

			table.freeCells[3].rank = 12;
			table.freeCells[3].suit = 1;
			table.freeCells[3].inPile = true;
			table.freeCells[3].posX = table.slots[7].x;
			table.freeCells[3].posY = table.slots[7].y;
		}
	}

	/**
	 * Reset the playable column index array to -1
	 */
	public void resetColumnHeights() {
		for (int i = 0; i < 8; i++) {
			columnHeights[i] = -1;
		}
	}

	public void recordPickup(int pile, int index) {
		// The values are cast to byte, so pile and row indexes must stay within -128..127; both
		// are below 39 here.
		moveLog.pickupPiles[moveLogIndex] = (byte) pile;
		moveLog.pickupRows[moveLogIndex] = (byte) index;
	}

	public void recordMove(int target) {
		if (target > -1) {
			if (dragged) {
				// The exact target is stored only for slot-tap moves; a 0 flag means the target is
				// found again by findTargetForSelection when replayed.
				moveLog.dropTargets[moveLogIndex] = (byte) target;
				moveLog.dragFlags[moveLogIndex] = 1;
			} else {
				moveLog.dragFlags[moveLogIndex] = 0;
			}
			moveLogIndex++;
			moveLog.moveIndex = moveLogIndex;
			moveLog.moveCount = moveCount;
			moveLog.gameTime = playerBoard.elapsedTime;
		}
	}

	/**
	 * Place the held cards at the bottom of a column
	 * @param column the target column
	 */
	public void dropOnColumn(int column) {
		int startIndex = table.columnSize(column);
		// Adds the landing row times 39, so the position encoding in handleTouch can decode the
		// row.
		table.dropPosition += startIndex * 39;

		int heldIndex = 0;
		for (int i = startIndex; i < 39; i++) {
			if (table.heldCards[heldIndex].suit < 0) {
				break;
			}
			table.dropOnTableau(column, i, heldIndex, replaying);
			// The held index stops at 12, so at most 13 held entries are read; the loop ends at
			// the first empty held card.
			if (heldIndex < 12) {
				heldIndex++;
			}
		}
	}

	/**
	 * Place the held card on a foundation
	 * @param foundation the foundation index
	 */
	public void dropOnFoundation(int foundation) {
		int stackSize = table.foundationCount(foundation);
		// The row is taken from the return value of placeOnFoundation and encoded the same way as
		// for columns.
		table.dropPosition += table.placeOnFoundation(foundation, stackSize, replaying) * 39;
	}

	/**
	 * Place the held card into a free cell
	 * @param cell the free cell index
	 */
	public void dropInFreeCell(int cell) {
		Card cellCard = table.freeCells[cell];
		Card held = table.heldCards[0];
		cellCard.suit = held.suit;
		cellCard.rank = held.rank;
		cellCard.faceUp = held.faceUp;
		cellCard.isKing = held.isKing;
		cellCard.inFlight = true;
		if (!replaying) {
			cellCard.posX = held.posX;
			cellCard.posY = held.posY;
		} else {
			cellCard.posX = table.slots[cell + 8].x;
			cellCard.posY = table.slots[cell + 8].y;
		}
		table.lastMovedRank = held.rank;
		// The held card is cleared after copying so that the same card is not dropped twice.
		held.reset(0.0F, 0.0F);
	}

	/**
	 * Update the foundation chain sound counter
	 */
	public void updateChainCount() {
		long newTime = System.nanoTime();
		float elapsedTime = (newTime - lastNanoTime) * 1e-09F;
		lastNanoTime = newTime;
		// A pause of 10 seconds or more between foundation drops starts the rising chain sound
		// from the first step again.
		if (elapsedTime >= 10.0F) {
			chainCount = 0;
		}
		if (GameActivity.saveData.effectSound) {
			Assets.chainSounds[chainCount].play(1.0F);
		}
		// The count stops at 9, so chainSounds needs at least 10 entries.
		if (chainCount < 9) {
			chainCount++;
		}
	}

	public void updateColumnHeights() {
		for (int i = 0; i < 8; i++) {
			int lockedCards = 0;
			for (int j = 0; j < 39; j++) {
				Card card = table.tableau[i][j];
				// A column's height is the number of locked cards above the first empty slot;
				// columnHasMove only tests runs that start below them.
				if (card.suit <= -1 || card.rank <= -1) {
					columnHeights[i] = lockedCards;
					break;
				}
				if (!card.movable) {
					lockedCards++;
				}
			}
		}
	}

	public void beginDrag(int pile, int row) {
		if (pile < 0) {
			return;
		}
		// Only columns 0..7 and free cells 8..11 can be picked up; foundations cannot be dragged.
		if (pile > 11) {
			return;
		}

		table.resetHeldCards();
		selectedPile = pile;
		selectedCardIndex = row;
		table.heldLift = 0.0F;
		if (pile < 8) {
			snapDragToColumn(row, pile);

			int heldIndex = 0;
			// Every card from the touched row down to the end of the column goes into the held
			// array in order.
			for (int j = row; j < 39; j++) {
				Card targetCard = table.tableau[pile][j];
				if (targetCard.suit > -1 && targetCard.rank > -1) {
					table.pickFromTableau(pile, j, heldIndex);
					if (heldIndex < 12) {
						heldIndex++;
					}
				}
			}
		} else if (pile > 7 && pile < 12) {
			int cellIndex = pile - 8;
			if (table.isFreeCellOccupied(cellIndex) > 0) {
				setDragOffsetToSlot(pile);
				table.pickFromFreeCell(cellIndex);
			}
		}
		// Taken from the first held card after the pickup; if nothing was picked up this reads the
		// cleared held entry.
		dragInColumn = table.heldCards[0].faceUp;
	}

	public void layoutWideScreen() {
		headerBar.layoutMenu();
		menuBar.layoutMenu();
		table.layoutTopRow();

		CardLayout layout = playerBoard.layouts[0];
		ParticleEmitter[] markers = layout.markers;
		float scale = GameBoardView.screenScale;
		markers[0].y = scale * 236.0F - 50.0F;
		ParticleEmitter[] foundationMarkers = opponentBoard.layouts[0].markers;
		foundationMarkers[0].y = scale * 236.0F - 50.0F;
		markers[1].y = scale * 236.0F - 125.0F;
		foundationMarkers[1].y = scale * 236.0F - 125.0F;

		layout.setLayoutFallback(GameActivity.saveData.getPlayerLevel(), -320.0F,
				GameBoardView.screenScale * 270.0F);

		CardLayout foundationLayout = opponentBoard.layouts[0];
		foundationLayout.setLayoutFallback(opponentBoard.level, 320.0F,
				GameBoardView.screenScale * 270.0F);

		playerBoard.layouts[1].setLayout(GameActivity.saveData.getPlayerLevel(), -334.275F,
				GameBoardView.screenScale * -320.0F
						+ (GameActivity.saveData.getPlayerLevel() / 100 > 0 ? 138.75F : 140.75F),
				0.6F);

		playerBoard.layouts[2].setLayout(GameActivity.saveData.getPlayerLevel(), -40.0F,
				GameBoardView.screenScale * 250.0F, 0.45F);
	}

	public void layoutNarrowScreen() {
		headerBar.layoutMenuAlternate();
		menuBar.layoutMenuAlternate();
		table.layoutCardSlots();

		CardLayout layout = playerBoard.layouts[0];
		ParticleEmitter[] markers = layout.markers;
		markers[0].y = 290.0F;
		ParticleEmitter[] foundationMarkers = opponentBoard.layouts[0].markers;
		foundationMarkers[0].y = 290.0F;
		markers[1].y = 216.0F;
		foundationMarkers[1].y = 216.0F;

		layout.setLayoutFallback(GameActivity.saveData.getPlayerLevel(),
				GameBoardView.screenScale * -320.0F + 35.0F, 290.0F);

		CardLayout foundationLayout = opponentBoard.layouts[0];
		foundationLayout.setLayoutFallback(opponentBoard.level,
				GameBoardView.screenScale * 320.0F - 35.0F, 290.0F);

		playerBoard.layouts[1].setLayout(GameActivity.saveData.getPlayerLevel(),
				GameBoardView.screenScale * -240.0F,
				GameActivity.saveData.getPlayerLevel() / 100 > 0 ? -222 : -215, 0.53F);

		playerBoard.layouts[2].setLayout(GameActivity.saveData.getPlayerLevel(), -40.0F, 110.0F, 0.45F);
	}

	/**
	 * Check if all columns are in alternating descending order
	 * @return the result of the order check
	 */
	public boolean allColumnsOrdered() {
		for (int a = 0; a < 8; ++a) {
			if (!isColumnOrdered(a)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Return the held cards to the pile they were taken from
	 */
	public void dropSelectedCards() {
		int startIndex = selectedCardIndex;
		int slot = selectedPile;
		// Nothing was picked up, so there is nothing to return.
		if (startIndex < 0) {
			return;
		}
		if (slot < 0) {
			return;
		}

		int heldIndex = 0;
		if (slot > -1 && slot < 8) {
			for (int j = startIndex; j < 39; j++) {
				Card sourceCard = table.heldCards[heldIndex];
				if (sourceCard.suit > -1 && sourceCard.rank > -1) {
					table.dropOnTableau(slot, j, heldIndex, replaying);
					if (!replaying) {
						// Cards returned to their column start a shake animation, but only during
						// live play.
						table.tableau[slot][j].startShake();
					}
					if (heldIndex < 12) {
						heldIndex++;
					}
				}
			}
		} else if (slot > 7 && slot < 12) {
			if (table.heldCards[0].suit > -1) {
				table.returnToFreeCell(slot - 8, replaying);
			}
		}
	}

	/**
	 * Advance the automatic finish, moving one card per interval
	 * @param delta the elapsed time
	 * @return if a card was moved
	 */
	public boolean processAutoMove(float delta) {
		boolean moved = false;
		if (autoMoveActive) {
			autoMoveTimer += delta;
			soundTimer += delta;
			// At most one card goes to a foundation every 0.105 seconds; the timer is only reset
			// when a card is moved, so a failed try is retried on the next frame.
			if (autoMoveTimer > 0.105F && moveAutoMove()) {
				autoMoveTimer = 0.0F;
				moved = true;
			}
			if (soundTimer > 2.7F) {
				if (GameActivity.saveData.effectSound) {
					Assets.autoMoveSound.play(1.0F);
				}
				soundTimer = 0.0F;
			}
		}
		return moved;
	}

	/**
	 * Shuffle the 52 cards of the deal deck
	 */
	public void dealCards() {
		// The deck is passed over 4 to 6 times; each pass swaps every position with a random
		// position.
		int swapCount = random.nextInt(3) + 3;
		for (int i = 0; i < 52; i++) {
			Card card = table.dealDeck[i];
			// Index i gives rank i % 13 and suit i / 13, for example 27 gives rank 1 of suit 2.
			card.rank = i % 13;
			card.suit = i / 13;
		}
		for (int j = 0; j < swapCount + 1; j++) {
			for (int i = 0; i < 52; i++) {
				swapRandomCards(i);
			}
		}
	}

	/**
	 * Check if a column is in alternating color, descending order
	 * @param column the column index
	 * @return true if the column is empty or ordered
	 */
	public boolean isColumnOrdered(int column) {
		Card base = table.tableau[column][0];
		int rank = base.rank;
		int suit = base.suit;
		int columnSize = table.columnSize(column);
		// An empty base slot means an empty column, which counts as ordered.
		if (rank < 0 && suit < 0) {
			return true;
		}
		for (int row = 1; row < columnSize; row++) {
			Card card = table.tableau[column][row];
			if (card.rank + 1 != rank) {
				return false;
			}
			// Integer division by 2 gives the colour group, so suits 0 and 1 clash with each
			// other, as do 2 and 3.
			if (card.suit / 2 == suit / 2) {
				return false;
			}
			suit = card.suit;
			rank = card.rank;
		}
		return true;
	}

	/**
	 * Split 52 cards into 8 columns with 6 or 7 cards
	 */
	public void dealToColumns() {
		int c = 0;
		for (int r = 0; r < 7; r++) {
			for (int i = 0; i < 8; i++) {
				// Cards are dealt row by row across the 8 columns, so columns 0..3 get 7 cards and
				// 4..7 get 6; the break stops after card 51.
				table.dealToTableau(i, r, c, replaying);
				c++;
				if (c > 51) {
					break;
				}
			}
		}
		table.revealTimer = 0.0F; // timer used in card reveal
	}

	/**
	 * Try to move the next card onto the foundation at the cursor, then advance the cursor
	 * @return if a card was moved
	 */
	public boolean moveAutoMove() {
		int stack = table.foundationCount(foundationCursor);
		int suitType = stack > 0 ? table.foundations[foundationCursor][stack - 1].suit : -1;
		boolean moved = moveToFoundation(stack, foundationCursor, suitType);
		// The cursor moves round foundations 0..3 whether or not a card was moved, so each
		// foundation gets a turn.
		if (foundationCursor < 3) {
			foundationCursor++;
		} else {
			foundationCursor = 0;
		}
		gameWon = isGameWon();
		if (gameWon) {
			autoMoveActive = false;
		}
		return moved;
	}

	public void startAutoMove() {
		if (GameActivity.saveData.effectSound) {
			Assets.autoMoveSound.play(1.0F);
		}
		autoMoveTimer = 0.0F;
		soundTimer = 0.0F;
		foundationCursor = 0;
		menuBar.setShown(true);
		autoMoveActive = true;
	}

	/**
	 * Move a card of a particular suit to the specified foundation slot
	 * @param stack current stack size
	 * @param foundation foundation index
	 * @param suit the suit of the card to be moved, or -1 for the foundation's suit
	 */
	public boolean moveToFoundation(int stack, int foundation, int suit) {
		int suitType = suit;
		if (suitType < 0) {
			suitType = foundationToSuit(foundation);
		}

		// look for card in free cells
		for (int i = 0; i < 4; i++) {
			Card cell = table.freeCells[i];
			// A foundation holding stack cards needs the card whose rank equals stack, for example
			// 3 cards held needs rank 3, the 4.
			if (cell.suit == suitType && cell.rank == stack) {
				Card foundationCard = table.foundations[foundation][stack];
				foundationCard.suit = cell.suit;
				foundationCard.rank = cell.rank;
				foundationCard.faceUp = cell.faceUp;
				foundationCard.isKing = cell.isKing;
				foundationCard.posX = cell.posX;
				foundationCard.posY = cell.posY;
				foundationCard.inFlight = true;
				// The source is emptied by setting suit and rank to -1, the marker the rest of the
				// code uses for an empty slot.
				cell.suit = -1;
				cell.rank = -1;
				playerBoard.addPoints(9);
				return true;
			}
		}

		// look for bottom card in tableau
		for (int column = 0; column < 8; column++) {
			int columnSize = table.columnSize(column);
			if (columnSize > 0) {
				Card source = table.tableau[column][columnSize - 1];
				if (source.suit == suitType && source.rank == stack) {
					Card foundationCard = table.foundations[foundation][stack];
					foundationCard.suit = source.suit;
					foundationCard.rank = source.rank;
					foundationCard.faceUp = source.faceUp;
					foundationCard.isKing = source.isKing;
					foundationCard.posX = source.posX;
					foundationCard.posY = source.posY;
					foundationCard.inFlight = true;
					source.suit = -1;
					source.rank = -1;
					playerBoard.addPoints(9);
					return true;
				}
			}
		}

		return false;
	}

	public void enableAutoMove() {
		autoMoveEnabled = true;
		idleTimer = 0.0F;
	}

	/**
	 * Check if any move is possible on the board
	 * @return true if a column or free cell has a move
	 */
	public boolean hasAnyMove() {
		resetColumnHeights();
		updateColumnHeights();
		for (int i = 0; i < 8; i++) {
			if (columnHasMove(i)) {
				return true;
			}
		}
		for (int i = 0; i < 4; i++) {
			if (canMoveFromCell(i)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Swap the rank and suit of a card with a randomly selected card
	 * @param index index of deck card
	 */
	public void swapRandomCards(int index) {
		int swapIndex = random.nextInt(52);
		int swapRank = table.dealDeck[swapIndex].rank;
		table.dealDeck[swapIndex].rank = table.dealDeck[index].rank;
		table.dealDeck[index].rank = swapRank;
		int swapSuit = table.dealDeck[swapIndex].suit;
		table.dealDeck[swapIndex].suit = table.dealDeck[index].suit;
		table.dealDeck[index].suit = swapSuit;
	}

	/**
	 * Check if any movable run of a column can be moved
	 * @param column the column index
	 * @return true if a move is possible
	 */
	public boolean columnHasMove(int column) {
		// A height of -1 means no scan has been made since resetColumnHeights; hasAnyMove always
		// runs updateColumnHeights before this.
		if (columnHeights[column] < 0) {
			return false;
		}

		int columnSize = table.columnSize(column);
		for (int j = columnHeights[column]; j < columnSize; j++) {
			if (canMoveRunToColumn(column, j, columnSize - j)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Update the movement animations of all cards
	 * @param delta the elapsed time
	 * @return if the automatic move is enabled
	 */
	public boolean updateAnimations(float delta) {
		// Only the 7 dealt rows can still be hidden, which is why rows 0..6 are checked.
		for (int i = 0; i < 7; i++) {
			revealRow(i, delta);
		}

		processAutoMove(delta);
		boolean autoMove = tickAutoMove(delta);
		Card card;
		// foundation cards
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 13; j++) {
				card = table.foundations[i][j];
				if (card.suit > -1) {
					ParticleEmitter slot = table.slots[i + 12];
					// Each frame closes a set fraction of the gap (delta * 12.7); within 2 whole
					// units the inFlight marker is cleared.
					card.posX += (slot.x - card.posX) * delta * 12.7F;
					card.posY += (slot.y - card.posY) * delta * 12.7F;
					if (Math.abs((int) slot.x - (int) card.posX) < 2
							&& Math.abs((int) slot.y - (int) card.posY) < 2) {
						card.inFlight = false;
					}
					card.updateShake(delta);
				}
			}
			table.slots[i + 12].update(delta);
		}

		// free cell cards
		for (int i = 0; i < 4; i++) {
			card = table.freeCells[i];
			if (card.suit > -1 && card.rank > -1) {
				ParticleEmitter slot = table.slots[i + 8];
				card.posX += (slot.x - card.posX) * delta * 12.7F;
				card.posY += (slot.y - card.posY) * delta * 12.7F;
				if (Math.abs((int) slot.x - (int) card.posX) < 2
						&& Math.abs((int) slot.y - (int) card.posY) < 2) {
					card.inFlight = false;
				}
				card.updateShake(delta);
			}
		}

		// tableau cards
		for (int c = 0; c < 8; c++) {
			for (int p = 0; p < 39; p++) {
				card = table.tableau[c][p];
				if (card.suit > -1 && !card.hidden) {
					float distanceX = table.slots[c].x - card.posX;
					card.posX += distanceX * delta * 12.7F;
					// Only the horizontal gap decides when the inFlight marker is cleared for tableau
					// cards.
					if (Math.abs((int) distanceX) < 2) {
						card.inFlight = false;
					}
					if (card.inPile) {
						float scale = GameBoardView.cardScale;
						card.posY += ((p - 6.5F) * 46.0F * scale + 80.0F * scale
								- GameBoardView.rowOffsetY - 0 * 34.5F * scale - card.posY) * delta * 12.7F;
						card.updateShake(delta);
					}
				}
			}
		}
		if (matchMode) {
			if (menuBar.shown) {
				CardLayout layout = playerBoard.layouts[0];
				layout.originY += (layout.markers[0].y - layout.originY) * delta * 12.7F;
				layout.updateCardY(GameActivity.saveData.getPlayerLevel());

				layout = opponentBoard.layouts[0];
				layout.originY += (layout.markers[0].y - layout.originY) * delta * 12.7F;
				layout.updateCardY(opponentBoard.level);
			} else {
				CardLayout layout = playerBoard.layouts[0];
				layout.originY += (layout.markers[1].y - layout.originY) * delta * 12.7F;
				layout.updateCardY(GameActivity.saveData.getPlayerLevel());

				layout = opponentBoard.layouts[0];
				layout.originY += (layout.markers[1].y - layout.originY) * delta * 12.7F;
				layout.updateCardY(opponentBoard.level);
			}
		}
		table.heldLift += (14.5F - table.heldLift) * delta * 15.0F;
		return autoMove;
	}

	/**
	 * Check if a run starting at a card can be moved somewhere
	 * @param column the column holding the card
	 * @param row the index of the card in the column
	 * @param runLength number of cards in the run
	 * @return true if a move is possible
	 */
	public boolean canMoveRunToColumn(int column, int row, int runLength) {
		Card card = table.tableau[column][row];
		int suitType = card.suit;
		int cardRank = card.rank;

		// A single card can also go to any open free cell or onto a foundation.
		if (runLength == 1) {
			for (int i = 0; i < 4; i++) {
				// open free cell
				Card cellSlot = table.freeCells[i];
				if (cellSlot.suit < 0 && cellSlot.rank < 0) {
					return true;
				}
				// playable on a foundation
				int stackSize = table.foundationCount(i);
				if (stackSize == 0) {
					if (table.tableau[column][row].rank == 0) {
						return true;
					}
				} else {
					Card ccf = table.foundations[i][stackSize - 1];
					if (table.tableau[column][row].rank - 1 == ccf.rank
							&& table.tableau[column][row].suit == ccf.suit) {
						return true;
					}
				}
			}
		}

		// search for a valid move to another tableau column
		for (int i = 0; i < 8; i++) {
			// The run must fit in the free space counted without this source column and without
			// the target column.
			if (i == column || runLength > countFreeSpace(i, column)) {
				continue;
			}
			int columnSize = table.columnSize(i);
			if (columnSize == 0) {
				return true;
			}
			Card oppCard = table.tableau[i][columnSize - 1];
			if (oppCard.inPile) {
				if (oppCard.suit >= 2) {
					if (suitType <= 1 && oppCard.rank == cardRank + 1) {
						return true;
					}
				} else {
					if (suitType >= 2 && oppCard.rank == cardRank + 1) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Check if a free cell card has a possible move
	 * @param slot the free cell index
	 * @return true if a move is possible
	 */
	public boolean canMoveFromCell(int slot) {
		Card freeCell = table.freeCells[slot];
		// An empty free cell counts as having a move, so hasAnyMove returns true whenever any free
		// cell is open.
		if (freeCell.suit < 0 && freeCell.rank < 0) {
			return true;
		}
		for (int i = 0; i < 4; i++) {
			if (i != slot) {
				freeCell = table.freeCells[i];
				if (freeCell.suit < 0 && freeCell.rank < 0) {
					return true;
				}
			}
		}

		for (int i = 0; i < 4; i++) {
			int stackSize = table.foundationCount(i);
			if (stackSize == 0) {
				if (table.freeCells[slot].rank == 0) {
					return true;
				}
			} else {
				Card ccf = table.foundations[i][stackSize - 1];
				if (table.freeCells[slot].rank - 1 == ccf.rank && table.freeCells[slot].suit == ccf.suit) {
					return true;
				}
			}
		}
		for (int i = 0; i < 8; i++) {
			int n = table.columnSize(i);
			if (n == 0) {
				return true;
			}
			Card oppCard = table.tableau[i][n - 1];
			if (oppCard.inPile) {
				if (oppCard.suit >= 2) {
					if (table.freeCells[slot].suit <= 1 && oppCard.rank == table.freeCells[slot].rank + 1) {
						return true;
					}
				} else {
					if (table.freeCells[slot].suit >= 2 && oppCard.rank == table.freeCells[slot].rank + 1) {
						return true;
					}
				}
			}
		}

		return false;
	}

	// every foundation must hold all 13 cards of one suit in order
	public boolean isGameWon() {
		int firstSuit = -1;

		for (int foundation = 0; foundation < 4; foundation++) {
			int sizeTotal = 0;

			for (int j = 0; j < 13; j++) {
				if (j == 0) {
					firstSuit = table.foundations[foundation][j].suit;
				}
				Card card = table.foundations[foundation][j];
				int suitType = card.suit;
				// Each slot j must hold rank j of the same suit as slot 0, so a full, ordered
				// stack gives 13.
				if (firstSuit == suitType && suitType > -1 && j == card.rank) {
					sizeTotal++;
				}
			}
			if (sizeTotal != 13) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Advance the reveal animation of a card row
	 * @param row the row index
	 * @param delta the elapsed time
	 * @return is there a card reveal being processed
	 */
	public boolean revealRow(int row, float delta) {
		boolean hiddenCards = false;
		for (int i = 0; i < 8; i++) {
			if (table.tableau[i][row].hidden) {
				hiddenCards = true;
			}
		}
		if (hiddenCards) {
			table.revealTimer += delta;
			for (int i = 0; i < 8; i++) {
				// Cards in this row are revealed one by one as the shared timer passes each card's
				// delay.
				if (table.revealTimer > table.tableau[i][row].delay) {
					table.revealCard(i, row);
				}
			}
		}
		return hiddenCards;
	}

	/**
	 * Find and perform the next card move onto a foundation
	 * @return if a move was made
	 */
	public boolean findAutoMove() {
		boolean result = false;
		for (int i = 0; i < 4; i++) {
			int stackSize = table.foundationCount(i);
			int suitType;
			int rank;
			if (stackSize > 0) {
				Card topCard = table.foundations[i][stackSize - 1];
				rank = topCard.rank;
				suitType = topCard.suit;
			} else {
				rank = -1;
				suitType = -1;
			}

			if (suitType < 0) {
				suitType = foundationToSuit(i);
			}

			// in this mode only aces are moved
			if (GameActivity.semiAutoComplete == 1 && rank >= 0) {
				continue;
			}

			int targetColumn = findColumnForFoundation(suitType, rank);
			if (targetColumn > -1) {
				int columnSize = table.columnSize(targetColumn);
				// Automatic moves go through the same down/up touch path as the player, so they
				// are logged, counted and checked in the same way.
				handleTouch(targetColumn, columnSize - 1, 0);
				handleTouch(targetColumn, columnSize - 1, 2);
				result = true;
			}

			if (result) {
				break;
			}

			int freeCellSlot = findFreeCellFor(suitType, rank);
			if (freeCellSlot > -1) {
				handleTouch(freeCellSlot, 0, 0);
				handleTouch(freeCellSlot, 0, 2);
				result = true;
			}

			if (result) {
				break;
			}
		}
		return result;
	}

	/**
	 * Perform an automatic move every interval while enabled
	 * @param delta the elapsed time
	 * @return if the automatic move is still enabled
	 */
	public boolean tickAutoMove(float delta) {
		if (autoMoveEnabled) {
			idleTimer += delta;
			if (idleTimer > 0.25F) {
				idleTimer = 0.0F;
				if (!findAutoMove()) {
					stopAutoMove();
				}
			}
		}
		return autoMoveEnabled;
	}

	// returns the column whose bottom card is the next card for the foundation,
	// otherwise -1
	public int findColumnForFoundation(int suit, int rank) {
		int result = -1;
		for (int column = 0; column < 8; column++) {
			int columnSize = table.columnSize(column);
			if (columnSize > 0) {
				Card card = table.tableau[column][columnSize - 1];
				// The last matching column wins if more than one qualifies.
				if (card.suit == suit && card.rank == rank + 1) {
					result = column;
				}
			}
		}
		return result;
	}

	public int countInPile(int column, int columnSize) {
		int count = 0;
		for (int i = 0; i < columnSize; i++) {
			if (table.tableau[column][i].inPile) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Check if the held cards can be placed in any tableau column,
	 * non-empty columns first
	 * @return column index, else -1
	 */
	public int findAnyMoveTarget() {
		int cards = table.countHeld();
		// Non-empty columns are tried first so that an empty column is only used when no stacking
		// move exists.
		if (cards > 0) {
			for (int i = 0; i < 8; i++) {
				if (i != selectedPile && table.columnSize(i) > 0) {
					int result = canStackOnColumn(i, cards, selectedPile);
					if (result > -1) {
						return result;
					}
				}
			}
			for (int i = 0; i < 8; i++) {
				if (i != selectedPile) {
					int result = canStackOnColumn(i, cards, selectedPile);
					if (result > -1) {
						return result;
					}
				}
			}
		}
		return -1;
	}

	public int canStackOnColumn(int targetColumn, int heldCardCount, int sourcePile) {
		// A run longer than the free space allows is refused before any colour or rank test.
		if (heldCardCount > countFreeSpace(targetColumn, sourcePile)) {
			return -1;
		}

		int columnSize = table.columnSize(targetColumn);
		if (columnSize == 0) {
			// empty columns are always viable targets
			return targetColumn;
		}

		Card base = table.tableau[targetColumn][columnSize - 1];
		if (base.inPile) {
			if (base.suit >= 2) {
				if (table.heldCards[0].suit <= 1 && base.rank == table.heldCards[0].rank + 1) {
					return targetColumn;
				}
			} else {
				if (table.heldCards[0].suit >= 2 && base.rank == table.heldCards[0].rank + 1) {
					return targetColumn;
				}
			}
		}
		return -1;
	}

	/**
	 * Check if the held cards can be dropped at a touched slot
	 * @param slot the slot index (0-7 columns, 8-11 free cells, 12-15 foundations)
	 * @return slot index if valid, else -1
	 */
	public int findTargetForSlot(int slot) {
		if (slot > 15) {
			return -1;
		}
		if (slot < 0) {
			return -1;
		}

		if (slot > -1 && slot < 8) {
			int result = canStackOnColumn(slot, table.countHeld(), selectedPile);
			if (result > -1) {
				return result;
			}
		} else if (slot > 7 && slot < 12) {
			int result = findEmptyCell(slot - 8);
			if (result > -1) {
				return result + 8;
			}
		} else {
			int result = findFoundationDrop(slot - 12);
			if (result > -1) {
				return result + 12;
			}
		}
		return -1;
	}

	/**
	 * Count how many cards can be moved at once
	 * @param targetColumn the target column
	 * @param sourcePile the source pile
	 * @return the number of cards that can be moved
	 */
	public int countFreeSpace(int targetColumn, int sourcePile) {
		// An unselected pile gives -1, so any held count is larger and canStackOnColumn refuses
		// it.
		if (sourcePile < 0) {
			return -1;
		}
		if (targetColumn < 0) {
			return -1;
		}

		int openSlots = 0;
		boolean hasBlankColumn = false;
		for (int i = 0; i < 8; i++) {
			if (sourcePile != i && targetColumn != i && table.columnSize(i) == 0) {
				openSlots++;
				hasBlankColumn = true;
			}
		}
		// count free cells
		for (int i = 0; i < 4; i++) {
			if (table.isFreeCellOccupied(i) == 0) {
				openSlots++;
			}
		}

		// With an empty column the open spaces are doubled, otherwise one more is added. Example:
		// 2 free cells and 1 empty column gives 3 * 2 = 6; 2 free cells only gives 3; the result
		// is never below 1.
		int capacity = hasBlankColumn ? openSlots * 2 : openSlots + 1;
		return capacity >= 1 ? capacity : 1;
	}

	/**
	 * Check if a single held card can be placed on its foundation
	 * @return foundation index, else -1
	 */
	public int findSingleCardTarget() {
		if (table.countHeld() == 1) {
			return findFoundationDrop(suitToFoundation(table.heldCards[0].suit));
		}
		return -1;
	}

	/**
	 * Check if a held card can be dropped on a foundation
	 * @param foundation the foundation index
	 * @return foundation index, else -1
	 */
	public int findFoundationDrop(int foundation) {
		if (table.countHeld() == 1) {
			Card card = table.heldCards[0];
			if (card.suit > -1 && card.rank > -1) {
				int stackSize = table.foundationCount(foundation);
				if (stackSize == 0) {
					if (card.rank == 0) {
						// An ace goes to the foundation linked to its suit rather than the one
						// that was asked for.
						return suitToFoundation(card.suit);
					}
				} else {
					Card match = table.foundations[foundation][stackSize - 1];
					if (card.rank - 1 == match.rank && card.suit == match.suit) {
						return foundation;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Find an empty free cell other than the one the held card came from
	 * @return free cell index, else -1
	 */
	public int findFreeCellSlot() {
		int result = -1;
		if (table.countHeld() == 1) {
			for (int cell = 0; cell < 4; cell++) {
				// The free cell the card came from is skipped, so a card is not dropped back where
				// it started.
				if (cell != selectedPile - 8) {
					result = findEmptyCell(cell);
					if (result > -1) {
						return result;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Check if a free cell is empty for a single held card
	 * @param cell the free cell index
	 * @return free cell index if empty, else -1
	 */
	public int findEmptyCell(int cell) {
		if (table.countHeld() == 1) {
			Card cardCell = table.freeCells[cell];
			if (cardCell.suit < 0 && cardCell.rank < 0) {
				return cell;
			}
		}
		return -1;
	}

	/**
	 * Find where the held cards can be dropped automatically
	 * @return slot index, else -1
	 */
	public int findTargetForSelection() {
		Card targetCard = table.heldCards[0];
		// The order of the checks sets the auto drop target: first a foundation, then a column,
		// then a free cell.
		int result = -1;
		if (targetCard.suit > -1 && targetCard.rank > -1) {
			int foundation = findSingleCardTarget();
			if (foundation > -1) {
				return foundation + 12;
			}

			int column = findAnyMoveTarget();
			if (column > -1) {
				return column;
			}

			result = findFreeCellSlot();
			if (result > -1) {
				return result + 8;
			}
		}
		return result;
	}

	/**
	 * Find the free cell holding the next card for a foundation
	 * @return slot index (free cell + 8), else -1
	 */
	public int findFreeCellFor(int suitType, int nextRank) {
		int result = -1;
		for (int l = 0; l < 4; l++) {
			Card cardCell = table.freeCells[l];
			if (cardCell.suit == suitType && cardCell.rank == nextRank + 1) {
				result = l;
			}
		}
		// Free cell indexes are shifted by 8 into the slot range; -1 is returned unchanged.
		return result + (result >= 0 ? 8 : 0);
	}

	/**
	 * Convert a suit index to a foundation index
	 * @param suit a suit index
	 * @return a foundation index
	 */
	public int suitToFoundation(int suit) {
		switch (suit) {
			case 0: return 0;
			case 1: return 2;
			case 2: return 1;
			case 3: return 3;
			default: return -1;
		}
	}
}
