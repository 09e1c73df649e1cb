package app.table;

import com.jaltebex.freecell.GameBoardView;
import com.jaltebex.freecell.GameActivity;

public class GameBoard {

	public final Card[] 	dealDeck = new Card[52];
	public final Card[]   heldCards = new Card[13];  // held card
	/**
	 * Each of the 8 columns has 39 slots, room for a full 13-card run on top of dealt cards. An
	 * empty slot has suit -1 after reset.
	 */
	public final Card[][]   tableau = new Card[8][39];
	public final Card[][]foundations = new Card[4][13];
	public final Card[]   freeCells	= new Card[4];
	/**
	 * Set only by placeOnFoundation, and by dropOnTableau when the first held card drops.
	 */
	public int lastMovedRank;
	
	public float heldLift;
	public float revealTimer;
	public boolean lastReplayStep;
	public int dropPosition;
	
	// screen coordinate (x,y) positions
	public final ParticleEmitter[] slots = new ParticleEmitter[16];
	
	public GameBoard() {
		
		// slot positions setup 16 slots in total [PLACEMENT,FOUNDATIONS]
		for (int i = 0; i < 16; i++){
			slots[i] = new ParticleEmitter();
		}
		
		// holds up to 13 cards
		for (int i = 0; i < 13; i++) {
			heldCards[i] = new Card();
		}
		
		// all cards
		for (int i = 0; i < 52; i++) {
			dealDeck[i] = new Card();
		}
		
		// card storage
		for (int i = 0; i < 4; i++) {
			freeCells[i] = new Card();
			for (int j = 0; j < 13; j++) {
				foundations[i][j] = new Card();
			}
		}
		
		// card tableau
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 39; j++) {
				tableau[i][j] = new Card();
			}
		}
		
	}

	/**
	 * Counts filled slots in the column, including gaps, so the result is not always the index of
	 * the next free row.
	 */
	public int columnSize(int cIdx) {
		
		int s = 0;
		
		for (int i = 0; i < 39; i++){
			
			// A slot counts as filled only when suit is non-negative; rank is not checked here,
			// unlike foundationCount and countHeld.
			if (tableau[cIdx][i].suit > -1){
				s++;
			}
			
		}
		
		return s;
		
	}
	
	public int foundationCount(int foundIdx){
		
		int cnt= 0;
		
		for (int i = 0; i < 13; i++) {
			
			if (foundations[foundIdx][i].rank > -1 && foundations[foundIdx][i].suit > -1)
				cnt++;
			
		}
		
		return cnt;
		
	}
	
	/**
	 * Returns 1 or 0 rather than a boolean, so the results can be summed to count used cells.
	 */
	public int isFreeCellOccupied(int cellIdx){			
			return freeCells[cellIdx].rank > -1 && freeCells[cellIdx].suit > -1 ? 1 : 0;		
	}

	public int countHeld(){
		
		int s = 0;
		
		for (int i = 0; i < 13; i++){
			
			if (heldCards[i].suit > -1 && heldCards[i].rank > -1){
				s++;
			}
			
		}
		
		return s;
		
	}
	
	public int countNotInPile(int columnIdx){
		
		int s = 0;
		
		for (int i = 0; i < 39; i++){
			
			if (tableau[columnIdx][i].suit > -1 && !tableau[columnIdx][i].inPile){
				s++;
			}
			
		}
		
		return s;
		
	}
	
	// moves a held card to the target foundation
		public int placeOnFoundation(int foundation, int row, boolean instant) {
			
			// place the top held card onto a foundation pile
			foundations[foundation][row].suit 	= heldCards[0].suit;
			foundations[foundation][row].rank 	= heldCards[0].rank;
			foundations[foundation][row].faceUp	= heldCards[0].faceUp;
			foundations[foundation][row].isKing 	= heldCards[0].isKing;
			foundations[foundation][row].inPile 	= true;
			
			if (instant) {	
				
				// placed on its slot at once
				ParticleEmitter p = slots[foundation + 12];				
				foundations[foundation][row].posX = p.x;
				foundations[foundation][row].posY = p.y;

			}
			else {		
				
				// keeps the coords
				foundations[foundation][row].posX = heldCards[0].posX;
				foundations[foundation][row].posY = heldCards[0].posY;
				foundations[foundation][row].inFlight = true;
				
			}
			
			lastMovedRank = heldCards[0].rank; // remembers the rank of the last moved card
			
			// clear held card
			heldCards[0].reset(0,0);
			
			// Returns the row index passed in, not the card's own rank.
			return row;
			
		}
		
		// reveals a card in a tableau pile
		public void revealCard(int columnIdx, int cardIdx){
			tableau[columnIdx][cardIdx].hidden = false;
		}
		
		// setup the main deal deck
		public void layoutDeck(){
			
			// cards are stored at the first slot position.
			for (int i = 0; i < 52; i++) {
				dealDeck[i].reset(slots[0].x, slots[0].y);
			}	
			
		}

		// setup the tableau piles
		public void layoutTableau(){
			
			// cards are stored at the first slot position.
			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < 39; j++) {
					tableau[i][j].reset(slots[0].x, slots[0].y);
				}
			}	
			
		}
		
		// setup top matching foundations
		public void layoutFoundations(){
			
			// cards are stored at the first slot position.
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 13; j++) {
					foundations[i][j].reset(slots[0].x, slots[0].y);
				}
			}
			
		}
		
		// setup the free cells
		public void layoutFreeCells(){
			
			// cards are stored at the first slot position.
			for (int i = 0; i < 4; i++) {
				freeCells[i].reset(slots[0].x, slots[0].y);
			}	
		}
		
		public void resetHeldCards(){
			
			// clear held card
			for (int i = 0; i < 13; i++) {
				heldCards[i].reset(0,0);
			}
			
		}
		
		// places the held cards at x, y plus the offsets
		public void positionHeldCards(float x, float y, float dx, float dy) {
			for (int i = 0; i < 13; i++){
				// Stops at the first empty held card, so held cards must fill from index 0 with no
				// gaps.
				if (heldCards[i].suit < 0){ break; }
				heldCards[i].posX =  x + dx;	
				// Each held card sits 46 scaled units below the previous one, so card 2 is 92 *
				// cardScale below y.
				heldCards[i].posY = ((46 * i) * GameBoardView.cardScale) + y + dy;
			}
		}
		
		// picks a card from the free cell storage
		public void pickFromFreeCell(int cIdx) {
		
			// pick it up
			heldCards[0].suit 	= freeCells[cIdx].suit;
			heldCards[0].rank 	= freeCells[cIdx].rank;
			heldCards[0].faceUp = freeCells[cIdx].faceUp;
			heldCards[0].isKing = freeCells[cIdx].isKing;
			heldCards[0].inPile	= freeCells[cIdx].inPile;
			heldCards[0].posX 	= freeCells[cIdx].posX;
			heldCards[0].posY	= freeCells[cIdx].posY;

			// empty the cell
			freeCells[cIdx].suit  = -1;
			freeCells[cIdx].rank  = -1;
		}
		
		// picks a card from the tableau into the held cards
		public void pickFromTableau(int colIdx, int rowIdx, int targetIdx) {		
			
			// pick a heldCard
			heldCards[targetIdx].suit 	= tableau[colIdx][rowIdx].suit;
			heldCards[targetIdx].rank 	= tableau[colIdx][rowIdx].rank;
			heldCards[targetIdx].faceUp = tableau[colIdx][rowIdx].faceUp;
			heldCards[targetIdx].inPile = true;
			heldCards[targetIdx].isKing = tableau[colIdx][rowIdx].isKing;
			heldCards[targetIdx].locked = tableau[colIdx][rowIdx].locked;
			
			// copy tableau card pos
			heldCards[targetIdx].posX  = (tableau[colIdx][rowIdx].posX);
			heldCards[targetIdx].posY  = (tableau[colIdx][rowIdx].posY);
			
			// empty the slot
			tableau[colIdx][rowIdx].reset(heldCards[targetIdx].posX, heldCards[targetIdx].posY);
		
			
		}
		
		// drops a card in a tableau column and row
		public void dropOnTableau(int columnIdx, int cardIdx, int heldCardIdx, boolean instant){
			
			// set the location
			tableau[columnIdx][cardIdx].suit 	= heldCards[heldCardIdx].suit;
			tableau[columnIdx][cardIdx].rank 	= heldCards[heldCardIdx].rank;
			tableau[columnIdx][cardIdx].faceUp	= heldCards[heldCardIdx].faceUp;
			tableau[columnIdx][cardIdx].isKing 	= heldCards[heldCardIdx].isKing;
			tableau[columnIdx][cardIdx].inPile 	= true;
			
			if (instant){			
				
				// placed on the target at once
				int cards = 0;				
				// Counts cards that have a suit but are not in a pile, matching countNotInPile for
				// this column.
				for(int i = 0; i < 39; i++){ // count how many cards in the tableau pile are not in the pile yet
					if (tableau[columnIdx][i].suit > -1 && !tableau[columnIdx][i].inPile){
						cards++;
					}
				}
				
				tableau[columnIdx][cardIdx].posX = slots[columnIdx].x;
				// Same row formula as an instant deal, pulled up by 34.5 scaled units for each
				// card in the column with a suit whose inPile is false. The count runs after the
				// drop set inPile on the target slot, so that card is never counted.
				tableau[columnIdx][cardIdx].posY = ((((cardIdx - 6.5f) * 46) * GameBoardView.cardScale) + (80 * GameBoardView.cardScale) - GameBoardView.rowOffsetY) - (cards * 34.5f * GameBoardView.cardScale);

			}
			else {		
				
				// keeps the coords
				tableau[columnIdx][cardIdx].posX = heldCards[heldCardIdx].posX;
				tableau[columnIdx][cardIdx].posY = heldCards[heldCardIdx].posY;
				tableau[columnIdx][cardIdx].inFlight = true;
			
				
			}
			
			// remember the rank of the last moved card
			if (heldCardIdx == 0){
				lastMovedRank = heldCards[heldCardIdx].rank;	
			}			
		
			// clear heldCard pos
			heldCards[heldCardIdx].reset(0,0);		
			
		}
		
		// drops the held card in a free cell
		public void returnToFreeCell(int cellIdx, boolean instant){
			
			// set the location
			freeCells[cellIdx].suit 	= heldCards[0].suit;
			freeCells[cellIdx].rank 	= heldCards[0].rank;
			freeCells[cellIdx].faceUp	= heldCards[0].faceUp;
			freeCells[cellIdx].isKing 	= heldCards[0].isKing;
			freeCells[cellIdx].inPile 	= heldCards[0].inPile;
			
			freeCells[cellIdx].posX 	= heldCards[0].posX;
			freeCells[cellIdx].posY 	= heldCards[0].posY;
			freeCells[cellIdx].inFlight = true;
				
			if (!instant){
				// The shake runs only when the drop is not instant; inFlight is already true, so
				// updateShake does nothing until inFlight is cleared.
				freeCells[cellIdx].startShake();
			}	
		
			// clear heldCard pos
			heldCards[0].reset(0,0);		
			
		}
		

		
	// layout the top row of card slots - foundations and placement spots
	public void layoutTopRow(){
		
		float wp = (87 * GameBoardView.cardScale);		
		// Right-hand slots 8-15 share one x: half a scaled card width minus 385. It is mirrored
		// for left-handed play, and slots 12-15 are mirrored again.
		float rp = (wp / 2) + -385;
		
		rp *= ((GameActivity.saveData.rightHand) ? 1 : -1);
		
		for(int i = 0; i < 8; i++){
			
			slots[i].x = (102 * (i - 4) * GameBoardView.cardScale) + (51 * GameBoardView.cardScale);
			slots[i].y = (-320 * GameBoardView.screenScale) + 15 + ((125 * GameBoardView.cardScale) / 2);
			
		}
		
		int p = 0;

		for (int i = 8; i < 16; i++, p++){
			
			slots[i].x = ((rp * ((p > 3)?-1:1)));			
			// p % 4 gives rows -2 to 1 spaced 145 scaled units apart, so each side forms a stack
			// of four.
			slots[i].y = ((p % 4) - 2) * 145 * GameBoardView.cardScale + 6;
			
		}
		
	}

	// layout card placement and foundations
	public void layoutCardSlots(){
		
		for(int i = 0; i < 8; i++){
			
			slots[i].x = (102 * (i - 4) * GameBoardView.cardScale) + (51 * GameBoardView.cardScale);
			slots[i].y = (125 * GameBoardView.cardScale) + -322 + ((125 * GameBoardView.cardScale) / 2);
			
		}
		
		int p = 0;

		for (int i = 8; i < 16; i++, p++){
			
			// The second group of four is nudged by 1.5 units, outward from the first, before the
			// whole row is mirrored for handedness.
			slots[i].x = ((102 * (p - 4) * GameBoardView.cardScale) + (51 * GameBoardView.cardScale) + ((p > 3)?1.5f: -1.5f)) * ((GameActivity.saveData.rightHand) ? 1: -1);			
			slots[i].y = ((125 * GameBoardView.cardScale) / 2) + -337;
			
		}
		
	}
	
	public void dealToTableau(int colIdx, int rowIdx, int deckIdx, boolean instant) {
		
		// place the deck card onto a tableau pile
		tableau[colIdx][rowIdx].suit = dealDeck[deckIdx].suit;
		tableau[colIdx][rowIdx].rank = dealDeck[deckIdx].rank;
		
		// Each deck index adds 0.037 s, so card 51 starts about 1.9 s after card 0.
		tableau[colIdx][rowIdx].delay = (0.037f * deckIdx); // deal delay
		
		if (!instant){		
			// animate the movement
			tableau[colIdx][rowIdx].posX = -400;
			tableau[colIdx][rowIdx].posY = -450;		
			tableau[colIdx][rowIdx].hidden = true;
		}
		else {
			tableau[colIdx][rowIdx].hidden = false;	
			tableau[colIdx][rowIdx].posX = (((102 * (colIdx - 4) * GameBoardView.cardScale) + (51 * GameBoardView.cardScale)));
			// Instant deals use the same spacing as instant drops: row 0 sits 6.5 steps of 46
			// scaled units above centre, so row 13 lands 6.5 steps below it.
			tableau[colIdx][rowIdx].posY = ((((rowIdx - 6.5f) * 46) * GameBoardView.cardScale) + (80 * GameBoardView.cardScale) - GameBoardView.rowOffsetY);
		}
		
		tableau[colIdx][rowIdx].faceUp = true;
		tableau[colIdx][rowIdx].inPile = true;
		
		// isKing is only set, never cleared here; the target slot relies on an earlier reset to
		// start false.
		if (dealDeck[deckIdx].rank == 12)
			tableau[colIdx][rowIdx].isKing = true;
 
		// clear dealDeck card
		dealDeck[deckIdx].suit = -1;
		dealDeck[deckIdx].rank = -1;
		
	}
	
}
