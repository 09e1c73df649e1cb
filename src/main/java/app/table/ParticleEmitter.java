/*
 * Holds a point (x, y) and a ring of 16 particles around it. start and startRandom launch the
 * particles outward at 22.5° steps, update then advances them with updateRise for up to 2 seconds,
 * and stop clears them. updateParticles runs the falling behaviour whether or not the emitter is
 * active. GameBoard and SlideMenu also use instances simply as coordinate holders.
 */
package app.table;

import com.jaltebex.freecell.GameActivity;
import util.TrigConstants;

public class ParticleEmitter {
	public float x;
	public float y;
	public float offsetY;
	
	public float elapsed;
	public boolean active;
	public boolean burst;
	public boolean checked = false;
	public boolean pressed = false;
	public final Particle[] particles = new Particle[16];

	public ParticleEmitter() {	
		for (int i = 0; i < 16; i++) {
			particles[i] = new Particle();
		}	
	}
	
	public void update(float dt){
		
		if (active){
			elapsed += dt;			
			// Passing 2 s stops and clears the emitter, so burst is true only from 0.3 s to 2 s.
			if (elapsed > 2){stop();}
			else if (elapsed > 0.3f){burst = true;}				
			for (int i = 0; i < 16; i++){particles[i].updateRise(dt);}
		}
		
	}
	
	public void updateParticles(float dt){
		for (int i = 0; i < 16; i++){particles[i].updateFall(dt);}
	}

	public void start(float sx, float sy){		
		// These give sx-ex = 7 and sy-ey = -7, so even particles aim 42 units out and odd ones 28.
		// For example, i = 0 targets (sx+42, sy) and i = 4 (90°) targets (sx, sy-42).
		float ex = sx - 7;
		float ey = 7 + sy;
		for (int i = 0; i < 16; i++){
			particles[i].launch(sx,sy,(float)(sx+(sx-ex)*((i%2==0)?6:4)*Math.cos((i * 22.5f)*TrigConstants.DEG_TO_RAD)),(float)(sy+(sy-ey)*((i%2==0)?6:4)*Math.sin((i * 22.5f)*TrigConstants.DEG_TO_RAD)));
		} 
		burst = false;
		active = true;
		elapsed = 0;
	}
	
	public void startRandom(float sx, float sy){
		float ex = sx - 7;
		float ey = sy + 7;
		int spread;
		for (int i = 0; i < 16; i++){
			// spread of 6 to 13 gives radii from 42 to 91, and each particle gets a scale of 0.3
			// or 0.4.
			spread = GameActivity.random.nextInt(8) + 6;
			particles[i].launchWithScale(sx,sy,(float)(sx+(sx-ex)*spread*Math.cos(TrigConstants.DEG_TO_RAD*(i * 22.5f))),(float)(sy+(sy-ey)*spread*Math.sin((i * 22.5f)*TrigConstants.DEG_TO_RAD)),(GameActivity.random.nextInt(2) + 3) * 0.1f);
		} 
		burst = false;
		active = true;
		elapsed = 0;
	}
	
	public void stop(){
		active = false;
		burst = false;
		elapsed = 0;
		for (int i = 0; i < 16; i++){
			particles[i].clear();
		}
	}

}
