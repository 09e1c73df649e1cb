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
		
	}		

}
