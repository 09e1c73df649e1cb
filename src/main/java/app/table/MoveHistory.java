package app.table;

public class MoveHistory {

	public byte[] faceDownFlags;
	public byte[] colorFlags;
	public byte[] moveTypes;
	public byte[] moveData;
	
	public int head;
	public int top;
	public int size;	
	public int cursor;	
	public float timer;
	public int savedMoves;
	public int savedTime;
	
	public int prevGameMode;
	public int dealType;
	public int curCard;
	public int boardGameSeed;
	public int curDraw;
	public float gameTime;
	public int undoCount;
	
	public MoveHistory() {
		
	// Arrays have fixed room for 1000 entries.
	faceDownFlags 	= new byte[1000];
	colorFlags		= new byte[1000];
	moveTypes 		= new byte[1000];
	moveData	 	= new byte[1000];
	
	reset();
	
	}
	
	public void reset() {

		for (int i = 0; i < 1000; i++) {
			faceDownFlags[i] = -1;
			colorFlags[i] = -1;
			moveTypes[i] 	= 0;
			moveData[i]		= 0;
		}
		
		head = 0;
		// top is -1 when there are no entries; head and size start at 0.
		top = -1;
		size = 0;
		
		timer = 0;		
		savedMoves = 0;
		savedTime = 0;
		
		cursor = 0;
		
		// boardGameSeed is kept: it is set for the new deal before reset is called. curCard is -1
		// until a move is logged, which also marks a saved game as absent.
		curCard = -1;
		curDraw = 0;
		gameTime = 0;
		undoCount = 0;
		
	}		

}
