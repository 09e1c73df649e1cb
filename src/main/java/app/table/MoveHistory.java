package app.table;

public class MoveHistory {

	public byte[] pickupPiles;
	public byte[] pickupRows;
	public byte[] dragFlags;
	public byte[] dropTargets;
	
	public int head;
	public int top;
	public int size;	
	public int cursor;	
	public float timer;
	public int savedMoves;
	public int savedTime;
	
	public int prevGameMode;
	public int dealType;
	public int moveIndex;
	public int boardGameSeed;
	public int moveCount;
	public float gameTime;
	public int undoCount;
	
	public MoveHistory() {
		
	// Arrays have fixed room for 1000 entries.
	pickupPiles 	= new byte[1000];
	pickupRows		= new byte[1000];
	dragFlags 		= new byte[1000];
	dropTargets	 	= new byte[1000];
	
	reset();
	
	}
	
	public void reset() {

		for (int i = 0; i < 1000; i++) {
			pickupPiles[i] = -1;
			pickupRows[i] = -1;
			dragFlags[i] 	= 0;
			dropTargets[i]		= 0;
		}
		
		head = 0;
		// top is -1 when there are no entries; head and size start at 0.
		top = -1;
		size = 0;
		
		timer = 0;		
		savedMoves = 0;
		savedTime = 0;
		
		cursor = 0;
		
		// boardGameSeed is kept: it is set for the new deal before reset is called. moveIndex is -1
		// until a move is logged, which also marks a saved game as absent.
		moveIndex = -1;
		moveCount = 0;
		gameTime = 0;
		undoCount = 0;
		
	}		

}
