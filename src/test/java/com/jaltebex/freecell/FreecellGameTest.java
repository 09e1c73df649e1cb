/*
 * Plays FreeCell positions through the model and checks its verdicts on dealing, single-card
 * moves, run limits, the win and automatic play. Tests set out cards with board() and cell(), then
 * move them with tap() or drag(), which copy GameBoardView's touch sequence. They read the result
 * code (1 moved, 0 refused, 3 auto finish offered) and the piles. Ranks start at 0 for the ace and
 * reach 12 for the king, and slot 8 is free cell 0.
 */
package com.jaltebex.freecell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.display.SaveData;
import app.table.Card;
import app.table.GameBoard;

/**
 * The FreeCell model driven as GameBoardView drives it: handleTouch(pile, row, 0) picks up,
 * handleTouch(x, y, 1) drags, handleTouch(x, y, 2) drops (on the model's own target after a tap, on
 * the hovered slots after a drag). Suits 0 and 1 are one colour, 2 and 3 the other.
 */
@RunWith(RobolectricTestRunner.class)
public class FreecellGameTest {

    private FreecellGame game;
    private GameBoard table;

    @Before
    public void setUp() {
        // Fresh save data with sound off and semi auto complete set to 0; the auto-move test
        // raises it to 2.
        GameActivity.saveData = new SaveData(RuntimeEnvironment.getApplication()
                .getSharedPreferences("test", 0), "save");
        GameActivity.saveData.effectSound = false;
        GameActivity.semiAutoComplete = 0;
        game = new FreecellGame();
        table = game.table;
    }

    // a dealt game emptied, then filled with the given cards ({column, suit, rank} each)
    private void board(int[]... cards) {
        game.startNewGame(false, 1, true);
        table.layoutTableau();
        for (int[] c : cards) {
            // columnSize is the next free row, so each card is placed on top of its column in the
            // order of the arguments.
            Card card = table.tableau[c[0]][table.columnSize(c[0])];
            card.suit = c[1];
            card.rank = c[2];
            card.faceUp = true;
            card.inPile = true;
        }
        // Recomputes the movable flags that pickUp asserts, since the cards were rewritten
        // directly.
        game.markMovableRuns();
    }

    private void cell(int i, int suit, int rank) {
        table.freeCells[i].suit = suit;
        table.freeCells[i].rank = rank;
    }

    // GameBoardView picks up a column card only when it is movable
    private void pickUp(int pile, int row) {
        if (pile < 8) {
            assertTrue(table.tableau[pile][row].movable);
        }
        game.handleTouch(pile, row, 0);
    }

    // a tap: released where it was pressed, the model chooses the target
    private int tap(int pile, int row) {
        pickUp(pile, row);
        return game.handleTouch(0, 0, 2);
    }

    // a drag released over a slot: cells and foundations hover as hoverSlot, columns as hoverColumn
    private int drag(int pile, int row, int slot) {
        pickUp(pile, row);
        // Sets the flags GameBoardView would set for a real drag, so the drop goes to the hover
        // target instead of a target the model picks.
        game.dragStarted = true;
        game.handleTouch(100, 100, 1);
        game.dragged = true;
        if (slot > 7) {
            game.hoverSlot = slot;
        } else {
            game.hoverColumn = slot;
        }
        return game.handleTouch(100, 100, 2);
    }

    private List<Integer> deal(int seed) {
        game.startNewGame(false, seed, true);
        List<Integer> cards = new ArrayList<>();
        for (int c = 0; c < 8; c++) {
            // Four columns of 7 and four of 6 make 52 cards.
            assertEquals(c < 4 ? 7 : 6, table.columnSize(c));
            for (int r = 0; r < table.columnSize(c); r++) {
                // The card id is suit * 13 + rank, from 0 to 51; a full deck gives 52 distinct
                // ids.
                cards.add(table.tableau[c][r].suit * 13 + table.tableau[c][r].rank);
            }
        }
        return cards;
    }

    @Test
    public void aSeedDealsTheSameFullDeck() {
        List<Integer> first = deal(7);
        assertEquals(52, new HashSet<>(first).size());
        assertTrue(first.stream().allMatch(c -> c >= 0 && c < 52));
        assertEquals(first, deal(7));
        assertNotEquals(first, deal(8));
    }

    @Test
    public void singleCardMoves() {
        // The top cards are: ace of suit 2 on column 0, its two on column 1, a 9 of suit 0 on
        // column 2, an 8 of suit 2 on column 3, an 8 of suit 1 on column 4, and a 7 of suit 3 on
        // column 5.
        board(new int[] {0, 0, 12}, new int[] {0, 2, 0}, new int[] {1, 1, 11}, new int[] {1, 2, 1},
                new int[] {2, 0, 8}, new int[] {3, 2, 7}, new int[] {4, 1, 7}, new int[] {5, 3, 6},
                new int[] {6, 1, 5}, new int[] {7, 3, 10}, new int[] {7, 0, 3});
        // an ace, then its two, go to the suit's foundation (suit 2 -> foundation 1)
        assertEquals(1, tap(0, 1));
        assertEquals(1, tap(1, 1));
        // Suit 2 uses foundation 1, which now holds the ace and the two.
        assertEquals(2, table.foundationCount(1));
        assertEquals(1, table.foundations[1][1].rank);
        assertEquals(1, table.columnSize(0));
        // an 8 of the other colour onto a 9
        assertEquals(1, drag(3, 0, 2));
        assertEquals(2, table.columnSize(2));
        assertEquals(7, table.tableau[2][1].rank);
        assertEquals(0, table.columnSize(3));
        // refused: a 7 of the same colour on the 8, an 8 on the 8; the cards stay
        assertEquals(0, drag(5, 0, 2));
        assertEquals(0, drag(4, 0, 2));
        assertEquals(2, table.columnSize(2));
        assertEquals(6, table.tableau[5][0].rank);
        assertEquals(7, table.tableau[4][0].rank);
        // a card to a free cell; an occupied cell refuses the next one
        assertEquals(1, drag(4, 0, 8));
        assertEquals(7, table.freeCells[0].rank);
        assertEquals(0, table.columnSize(4));
        // Free cell 0 already holds the 8.
        assertEquals(0, drag(5, 0, 8));
        assertEquals(1, table.columnSize(5));
        // Only the four accepted moves count: the two taps, the 8 onto the 9, and the 8 into the
        // cell. The move log advances with them.
        assertEquals(4, game.moveCount);
        assertEquals(4, game.moveLogIndex);
    }

    @Test
    public void aRunMovesOnlyWhenThereIsRoom() {
        // Column 0 holds a king under a run of 10 of suit 2, 9 of suit 0, 8 of suit 3 and 7 of
        // suit 1, with the colours alternating; column 1 ends in a jack of suit 1.
        board(new int[] {0, 0, 12}, new int[] {0, 2, 9}, new int[] {0, 0, 8}, new int[] {0, 3, 7},
                new int[] {0, 1, 6}, new int[] {1, 1, 10}, new int[] {2, 1, 12}, new int[] {2, 2, 4},
                new int[] {3, 2, 12}, new int[] {4, 3, 12},
                new int[] {5, 0, 11}, new int[] {6, 1, 11}, new int[] {7, 2, 4});
        // Three of the four free cells are filled, leaving one.
        cell(0, 0, 1);
        cell(1, 1, 1);
        cell(2, 3, 1);
        // The 10 is not one rank below the king, so the king is not part of the run.
        assertFalse(table.tableau[0][0].movable);
        // four cards, one free cell and no empty column: room for two
        assertEquals(0, drag(0, 1, 1));
        assertEquals(5, table.columnSize(0));
        assertEquals(1, table.columnSize(1));
        // with column 7 emptied as well there is room for four
        table.tableau[7][0].reset(0, 0);
        assertEquals(1, drag(0, 1, 1));
        assertEquals(1, table.columnSize(0));
        assertEquals(5, table.columnSize(1));
        // The 7 of suit 1 is now on top, at row 4.
        assertEquals(6, table.tableau[1][4].rank);
    }

    @Test
    public void wonWhenAllCardsStandOnTheFoundations() {
        // Two kings stay in the columns and the loops fill the foundations with everything else:
        // 13 cards each for suits 0 and 2, and 12 (no king) for suits 1 and 3.
        board(new int[] {0, 3, 12}, new int[] {1, 1, 12});
        for (int s = 0; s < 4; s++) {
            for (int r = 0; r < (s == 1 || s == 3 ? 12 : 13); r++) {
                Card card = table.foundations[game.suitToFoundation(s)][r];
                card.suit = s;
                card.rank = r;
            }
        }
        assertFalse(game.isGameWon());
        // the columns are ordered, so every move offers the auto finish (3); 51 cards do not win
        assertEquals(3, tap(0, 0));
        assertTrue(game.allColumnsOrdered());
        assertTrue(game.autoFinishing);
        assertFalse(game.isGameWon());
        assertEquals(3, tap(1, 0));
        // With the second king up, all 52 cards are on the foundations.
        assertTrue(game.isGameWon());
        assertTrue(game.gameWon);
    }

    @Test
    public void autoMovePlaysTheCardsToTheFoundations() {
        // after a move (semi auto complete): the ace, two and three of suit 1 go up, nothing else
        GameActivity.semiAutoComplete = 2;
        // Suit 1's ace on column 0 and two on column 1 are on top, and its three is in free cell
        // 0. Suit 0's 4 lies under a 9 and its ace is not up, so it stays.
        board(new int[] {0, 0, 4}, new int[] {0, 1, 0}, new int[] {1, 2, 12}, new int[] {1, 1, 1},
                new int[] {2, 3, 8}, new int[] {3, 0, 3}, new int[] {3, 2, 8});
        cell(0, 1, 2);
        game.enableAutoMove();
        for (int i = 0; i < 20; i++) {
            // Twenty steps of 0.3 s move the animation on by six seconds.
            game.updateAnimations(0.3F);
        }
        assertEquals(3, table.foundationCount(2));
        // Suit 1 uses foundation 2; its top card is the three (rank 2).
        assertEquals(2, table.foundations[2][2].rank);
        assertEquals(0, table.foundationCount(0) + table.foundationCount(1) + table.foundationCount(3));
        assertFalse(game.autoMoveEnabled);

        // the auto finish of an ordered board: four columns king to ace put all 52 cards up
        List<int[]> cards = new ArrayList<>();
        for (int c = 0; c < 4; c++) {
            for (int rank = 12; rank >= 0; rank--) {
                // Colours alternate down each column and between columns 0 and 1: column 0 runs
                // king of suit 0, queen of suit 2, and so on, and column 1 the other way round. c
                // / 2 adds 1 for columns 2 and 3, so suits 1 and 3 fill those, and every suit gets
                // each rank exactly once.
                int colour = (c + rank) % 2 == 0 ? 0 : 2;
                cards.add(new int[] {c, colour + c / 2, rank});
            }
        }
        board(cards.toArray(new int[0][]));
        assertTrue(game.allColumnsOrdered());
        game.startAutoMove();
        // Runs at most 2000 steps of 0.05 s, or 100 seconds, and stops as soon as the auto move
        // ends.
        for (int i = 0; i < 2000 && game.autoMoveActive; i++) {
            game.updateAnimations(0.05F);
        }
        assertTrue(game.isGameWon());
        assertFalse(game.autoMoveActive);
    }
}
