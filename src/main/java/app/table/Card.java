package app.table;

public class Card {

	// coords
	public float posX;
	public float posY;
	
	// reference
    public int suit;
	public int rank;
	
	// card flipping
	public int flipStep;
	public float animTime; // flip counter
	public boolean flipping;
	public boolean flipDirection;
	
	// card states
	public boolean faceUp;
	public boolean hidden;
	public boolean isKing;
	public boolean inPile;
	public boolean locked;
	public boolean settled;
	public boolean selected;
	public boolean flipped;
	public boolean movable;
	public boolean needsSpace;
	public boolean matchHighlighted;
	
	// animation delay
	public float delay;
		
	public boolean updateFlip(float deltaTime) {
			if (flipping && !flipped) {
				animTime += deltaTime;
				// After four direction changes the shake ends. Each step flips direction once
				// animTime's fraction exceeds 0.035.
				if (flipStep > 3) {
					flipping = false;
				}
				else if (animTime - ((int) animTime) > 0.035f) {
					animTime = 0;
					flipStep++;
					flipDirection = !flipDirection;	
				}
				else {
					
					if (!flipDirection)
						posX += (deltaTime * 150);
					else 
						posX -= (deltaTime * 150);
					
				}
			}
		return flipping;
	}
	
	// clears the card and places it at the given coords
	public void reset(float x, float y) {
		suit 	 = -1;
    	rank 	 = -1;
    	isKing 	 = false;
    	settled  = false;
    	inPile	 = false;
    	flipped	 = false; 
    	hidden   = false;   	
    	flipping = false;
    	faceUp   = false;
    	delay 	 = 0;
		posX 	 = x;
		posY 	 = y;
	}

	// setup card flip
	public void startFlip() {	
		flipDirection = false;
		animTime = 0f;
		flipStep = 0;
		flipping = true;	
	}

}
