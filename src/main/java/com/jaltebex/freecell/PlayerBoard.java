/*
 * Keeps one side's score, clock, level and rating, together with the text versions the panel
 * draws. The setters rebuild those strings only when the numbers change through them. addPoints
 * and setScore keep scoreText in step with score and start or stop the spark emitter; countUp and
 * countDown only move elapsedTime. The three layouts are created once in the constructor and never
 * replaced.
 */
package com.jaltebex.freecell;

import app.display.CardLayout;
import app.table.ParticleEmitter;

/**
 * One side's panel: rank layouts, clock, points and rating. FreecellGame keeps two, playerBoard for
 * the player and opponentBoard for the opponent of a match.
 */
public class PlayerBoard {
	public final CardLayout[] layouts = new CardLayout[3];
	public final ParticleEmitter sparks = new ParticleEmitter(); // flies from the end of the points bar
	public float elapsedTime; // clock in seconds: counts up in solo play, down from 540 in a match
	public int level; // level 0..1500 the rank layouts show
	public int rankDigit; // rank digit within the tier
	public int score; // points, never below 0
	public String scoreText = "0";
	public int rating; // rating in tenths
	public String ratingText = "";

	public PlayerBoard() {
		for (int i = 0; i < 3; i++) {
			layouts[i] = new CardLayout();
		}
	}

	/**
	 * Adds points: 10 for a card put on a foundation, 9 for one moved there automatically, 5 for a
	 * king's first landing at the top of a column, -1 for any other move. A gain makes the sparks fly.
	 */
	public void addPoints(int points) {
		score += points;
		// A loss can take the total below zero; it is clamped, so a score of 0 plus -1 gives 0 and
		// the text "0".
		if (score < 0) {
			score = 0;
		}
		scoreText = String.valueOf(score);
		// Only a gain starts the sparks, always from (0, 0); a loss or a zero change leaves them
		// as they are.
		if (points > 0) {
			sparks.start(0.0F, 0.0F);
		}
	}

	public void setClock(float time, int level) {
		elapsedTime = time;
		this.level = level;
	}

	// sets the points, 0 at a new deal
	public void setScore(int score) {
		// Unlike addPoints, this neither clamps nor starts sparks; it stops any sparks still
		// flying.
		this.score = score;
		scoreText = String.valueOf(score);
		sparks.stop();
	}

	// solo clock; the game mode does not change its pace
	public void countUp(float delta, int gameMode) {
		elapsedTime += delta;
	}

	// match clock
	public void countDown(float delta) {
		// Nothing here stops the clock at 0, so it can go below zero.
		elapsedTime -= delta;
	}

	// the opponent of a match: its rating and level
	public void setRating(int rating, int level) {
		this.rating = rating;
		// The rating is kept in tenths and shown whole by integer division, so 1234 is shown as
		// "123".
		ratingText = String.valueOf(rating / 10);
		this.level = level;
	}
}
