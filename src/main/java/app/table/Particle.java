/*
 * Holds one particle's position, target, size and remaining life for two behaviours. In the rise
 * behaviour, initRise or initBurst places it near riseBase with a random y from -13 to 13 and a
 * target 10 to 29 units to the right. updateRise then eases it there and only drains life once it
 * has arrived. In the fall behaviour, setOrigin followed by updateFall loops forever, because
 * respawn picks a fresh start and target near the origin whenever life runs out. launch and
 * launchWithScale set explicit start and end points, and all randomness comes from the shared
 * GameActivity.random.
 */
package app.table;

import com.jaltebex.freecell.GameActivity;

public class Particle {
	
	public float posX;
	public float posY;
	public float targetX;
	public float targetY;
	public float originX;
	public float originY;
	public float riseBase;
	public float phase;
	public float scale;
	public float life;
	public float fallSpeed;
	public float easeRate;
	public float[] trail;
	public int mode;

	public Particle() {
		
		posX = -1;
		posY = -1;
		targetX = -1;
		targetY = -1;
		
		phase = 0f;
		
		trail = new float[2];
		
	}	
	
	public void setOrigin(float x, float y) {
		originX = x;
		originY = y;
	}
	
	public void initRise() {
		mode = 0;
		posX = riseBase;
		// nextInt(20) yields 0 to 19, so the target lies 10 to 29 units right of the start.
		targetX = posX + GameActivity.random.nextInt(20) + 10;
		posY = GameActivity.random.nextInt(27) - 13;
		// Life comes out between 0.4 and 0.9 and scale between 0.2 and 0.4.
		life = (GameActivity.random.nextInt(6) + 4) * 0.1f;
		scale = (GameActivity.random.nextInt(3) + 2) * 0.1f;		
	}
	
	public void initBurst(float x) {
		mode = 1;
		// Storing x in riseBase lets a later initRise restart from the same x.
		riseBase = posX = x;
		posY = GameActivity.random.nextInt(27) - 13;
		targetX = posX + GameActivity.random.nextInt(20) + 10;
		life = (GameActivity.random.nextInt(6) + 4) * 0.1f;
		scale = (GameActivity.random.nextInt(3) + 2) * 0.1f;
	}
	
	public void clear() {
		
		posX = -1;
		posY = -1;
		targetX = -1;
		targetY = -1;
		
		phase = 0f;
		
		life = 1;
		
		for (int i = 0; i < 2; i++) {
			trail[i] = -1;
		}	
		
	}
	
	public void updateRise(float dt) {
		
		// Eases toward the target at 3 per second; posY tends toward targetY.
		posX += (targetX - posX) * dt * 3;
		posY += (targetY - posY) * dt * 3;
		
		if (life <= 0) {
			life = 0;
			return;
		}
		
		// The int casts compare whole units, and life drains at 1.07 per second only while within
		// 5 units on both axes, so a life of 0.9 lasts about 0.84 s after arrival.
		if (Math.abs(((int)targetX)-((int)posX)) < 5 && Math.abs(((int)targetY)-((int)posY)) < 5) {
			life -= 1.07f * dt;
		}
		
	}
	
	public void updateFall(float dt) {
		
		posX += ((targetX-posX) * dt) * easeRate;
		posY += (targetY-posY) * dt * easeRate;
		
		// Life is checked before it is drained, so respawn happens on the frame after it reaches
		// zero; a falling particle never stays dead.
		if (life <= 0) {
			life = 0;		
			respawn();
			return;
		}
		
		phase += (dt);
			
		// For example, fallSpeed 3 drains a life of 0.9 in 0.3 s, while fallSpeed 1 takes 0.9 s.
		life -= 1f * dt * fallSpeed;
	}
	
	public void respawn() {
		// same horizontal offset for start and target
		float offsetX = GameActivity.random.nextInt(45) * 2;
		posX = originX + offsetX;
		// The start is 15 to 24 units from originY and the target 20 to 49, so the vertical travel
		// ranges from -4 to 34 units.
		posY = originY + 15 + GameActivity.random.nextInt(10);
		targetX = originX + offsetX;
		targetY = originY + (GameActivity.random.nextInt(30) + 20);
		phase = GameActivity.random.nextInt(360);	
		// Scale is either 0.17 or 0.27.
		scale = (GameActivity.random.nextInt(2) + 1) * 0.1f + 0.07f;
		// fallSpeed 1-3 sets the life drain rate, and easeRate 1-5 the easing rate.
		fallSpeed = (GameActivity.random.nextInt(3) + 1);
		easeRate = (GameActivity.random.nextInt(5) + 1);
		life = (GameActivity.random.nextInt(7) + 3) * 0.1f;
	}
	
	public void launch(float sx, float sy, float ex, float ey){		
		posX = sx;
		posY = sy;
		targetX = ex;
		targetY = ey;
		life = 1;
	}
	
	public void launchWithScale(float sx, float sy, float ex, float ey, float s){		
		posX = sx;
		posY = sy;
		targetX = ex;
		targetY = ey;
		scale = s;
		life = 0.7f;
	}
}
