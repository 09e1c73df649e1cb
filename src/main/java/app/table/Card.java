package app.table;

public class Card {

	// coords
	public float posX;
	public float posY;
	
	// reference
    public int suit;
	public int rank;
	
	// card shaking
	public int shakeStep;
	public float shakeTime; // shake counter
	public boolean shaking;
	public boolean shakeLeft;
	
	// card states
	public boolean faceUp;
	public boolean hidden;
	public boolean isKing;
	public boolean inPile;
	public boolean locked;
	public boolean settled;
	public boolean selected;
	public boolean inFlight;
	public boolean movable;
	public boolean needsSpace;
	public boolean matchHighlighted;
	
	// animation delay
	public float delay;
		
	public boolean updateShake(float deltaTime) {
			if (shaking && !inFlight) {
				shakeTime += deltaTime;
				// After four direction changes the shake ends. Each step flips direction once
				// shakeTime's fraction exceeds 0.035.
				if (shakeStep > 3) {
					shaking = false;
				}
				else if (shakeTime - ((int) shakeTime) > 0.035f) {
					shakeTime = 0;
					shakeStep++;
					shakeLeft = !shakeLeft;	
				}
				else {
					
					if (!shakeLeft)
						posX += (deltaTime * 150);
					else 
						posX -= (deltaTime * 150);
					
				}
			}
		return shaking;
	}
	
	// clears the card and places it at the given coords
	public void reset(float x, float y) {
		suit 	 = -1;
    	rank 	 = -1;
    	isKing 	 = false;
    	settled  = false;
    	inPile	 = false;
    	inFlight	 = false; 
    	hidden   = false;   	
    	shaking = false;
    	faceUp   = false;
    	delay 	 = 0;
		posX 	 = x;
		posY 	 = y;
	}

	// setup card shake
	public void startShake() {	
		shakeLeft = false;
		shakeTime = 0f;
		shakeStep = 0;
		shaking = true;	
	}

}
