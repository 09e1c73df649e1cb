/*
 * Positions and animates a menu bar and its item points. One of the two layout methods sets the
 * base positions: items 0 to 4 along the bar, item 9 offset from it, and items 5 to 8 only in the
 * alternate layout. Horizontal positions are mirrored when rightHand is false. setShown flips the
 * state and restarts the fade timer. Each update eases barY and the item y values toward a pin on
 * one side of anchor.y, fades alpha in for 5 seconds after a change and then out, and slides
 * focusX toward the focused item. A layout method must run before update, since update reads
 * anchor.y and items[9].offsetY.
 */
package app.table;

import com.jaltebex.freecell.GameBoardView;
import com.jaltebex.freecell.GameActivity;

public class SlideMenu {

	public final ParticleEmitter[] items;
	public final ParticleEmitter anchor;
	
	// menu position
	public float barY; // y
	public float menuY;  // y
	public float offset;

	public float sizeFactor;
	public float timer;
	public float alpha;
	public boolean shown;
	public float openOffset;
	public float width;
	public int focusIndex;
	public float focusX;
	
	public SlideMenu(boolean compact){
		
		openOffset = 0;
		width = 1;
		
		// Compact menus use 0.7, which scales the 80 and 71 bar heights used in layout and update.
		if (compact)
			sizeFactor = 0.7f; 
		else
			sizeFactor = 1.05f;
		
		items = new ParticleEmitter[10];
		
		anchor = new ParticleEmitter();
		
		for(int i = 0; i < 10; i++){
			items[i] = new ParticleEmitter();
		}
		
		focusIndex = 0;
		
	}
	
	public void layoutMenu(){
		
		// menu gfx position
		barY = (-320 * GameBoardView.screenScale) + ((80 * sizeFactor) / 2);
		menuY = (320 * GameBoardView.screenScale - (71 + 13) - 10);
				
		// offset start
		offset = width = 200;
		
		for(int i = 0; i < 5; i++){
			
			// Items sit 150 apart, from -300 to 300, and the sign flip mirrors them for left-hand
			// play.
			items[i].x = (-300 + (i * 150)) * ((GameActivity.saveData.rightHand) ? 1 : -1);
			// Items are placed using the negated barY, plus a 4.725 nudge that update also
			// applies.
			items[i].y = -barY + 4.725f;
			
		}
		
		// This reduces to 400 - 175.8 * textScale - 25, mirrored the same way as the bar items.
		items[9].x = (400 - ((293 * GameBoardView.textScale) * 1.2f - ((146.5f * GameBoardView.textScale) * 1.2f)) - 25) * ((GameActivity.saveData.rightHand ? 1 : -1));
		items[9].offsetY = 175 * GameBoardView.screenScale;
		items[9].y = -barY - items[9].offsetY;
		
		anchor.x = 0;
		anchor.y = -320 * GameBoardView.screenScale;
		
	}
	
	public void layoutMenuAlternate(){
		
		// menu gfx position
		barY = (-400 + (80 * sizeFactor) / 2);
		menuY = (-400 +	(71 * sizeFactor) / 2);
				
		// offset start
		offset = 0;
		width = (((640 * GameBoardView.screenScale) / 4));
		
		for(int i = 0; i < 5; i++){
			
			items[i].x = ((-320 * GameBoardView.screenScale) + (60 * GameBoardView.screenScale) + (i * 130 * GameBoardView.screenScale)) * ((GameActivity.saveData.rightHand) ? 1 : -1);
			items[i].y = -barY + 4.725f;
			
		}
		
		for(int i = 5; i < 10; i++){
			
			items[i].x = 0;
			// Items 5 to 8 land at y -100, 0, 100 and 200; item 9 would land at 300 but is
			// overwritten just below.
			items[i].y = (100 * (i-5)) - 100;
			
		}
		
		items[9].x = 0;
		items[9].offsetY = 155;
		items[9].y = -barY - items[9].offsetY;
		
		anchor.x = 0;
		anchor.y = -400;
		
	}
	
	
	public void setShown(boolean shown) {	
		
		// Calling again with the same value returns early, so the fade timer is not restarted.
		if (this.shown == shown)
			return;
		
		timer = 0f;
		this.shown = shown;
		
	}
	
	public void update(float deltaTime){	
		
		if (!shown){
			
			// anchor pos & effects
			float pin = anchor.y + ((71 * sizeFactor) / 2);
						
			// update the actual position.
			barY += (pin - barY) * deltaTime * 15;
			
			for(int i = 0; i < 5; i++){
				
				// update position
				items[i].y += ((-pin - items[i].y) + 4.725f) * deltaTime * 15;
				
			}
			
			// Item 9 follows the same negated pin, shifted by its own offsetY.
			items[9].y += (-pin - (items[9].offsetY) - items[9].y) * deltaTime * 15;
			
		} else if (shown){
			
			// anchor pos & effects
			float pin = anchor.y - ((71 * sizeFactor) / 2);
						
			// update the actual position.
			barY += (pin - barY) * deltaTime * 15;
			
			// update position
			for(int i = 0; i < 5; i++){				
				items[i].y += ((-pin - items[i].y) + 4.725f) * deltaTime * 15;				
			}
			
			items[9].y += ((-pin - (items[9].offsetY) - items[9].y)) * deltaTime * 15;
		}
		
		// throb effect
		timer += deltaTime;
		
		// alpha rises at 2 per second, so it is full after 0.5 s, and starts falling once timer
		// passes 5.
		if (timer < 5){
			if (alpha < 1.0f)
				alpha += (2 * deltaTime);
			else
				alpha = 1;
		} else {
			if (alpha > 0)
				alpha -= (2 * deltaTime);
			else
				alpha = 0;
		}	
		
		// focusIndex must stay within 0 to 9, the range of items.
		focusX += (items[focusIndex].x - focusX) * deltaTime * 15;
		
	}

}
