/*
 * Turns the raw game counters into display strings: formatLabels reads the current fields and
 * fills labels[0] to labels[10] plus drawsLabel, taking the streak wording from string resources.
 * The labels only reflect the counters as of the last call, so it has to be run again after any
 * counter changes.
 */
package app.table;

import android.content.res.Resources;

import com.jaltebex.freecell.R;

import java.util.Locale;

public class GameStats{
	
	public int   wins;
	public int   losses;
	public int   draws;
	public int   streak;
	public int   bestStreak;
	public int   highScore;
	public long totalTime;
	public long totalScore;	
	public float bestTime;  
	public int   fewestMoves; 
	public int   totalMoves;  
    public int   totalUndos;
	public String drawsLabel;
	public String[] labels;
	
	public GameStats(){
		
		// Eleven slots, indices 0 to 10, all written by formatLabels; until it first runs every
		// entry is null.
		labels = new String[11]; 

	}
	
	public void formatLabels(Resources res){
		
		// The percentage divides by wins + losses, so draws alone show 0.0%.
		labels[0] = (wins + losses > 0 ? String.format(Locale.getDefault(), "%.1f", ((double)wins / (wins + losses) * 100)) + "%" : "0.0%");
		labels[1] = String.valueOf(wins);
		labels[2] = String.valueOf(losses);
		drawsLabel = String.valueOf(draws);

		// The sign of streak picks the wording and only its size is shown, so zero or more reads
		// as a winning streak and -3 reads as "3 " plus the losing-streak text.
		if (streak >= 0){
			labels[3] = String.valueOf(Math.abs(streak)) + " " + res.getString(R.string.WinningStreak);
		} else if (streak < 0) {
			labels[3] = String.valueOf(Math.abs(streak)) + " " + res.getString(R.string.LosingStreak);
		}
		
		labels[4] = String.valueOf(bestStreak) + " " + res.getString(R.string.WinningStreak);
		labels[5] = String.valueOf(highScore);
		// Integer division truncates the average, so 7 points over 2 wins shows 3.
		labels[6] = (wins > 0 ? String.valueOf(totalScore / wins) : "0"); 	
		
		int m, s;
		// Average time per win; with no wins it is 0, which shows as 0:00.
		float t = (wins > 0 ? (float)totalTime / wins : 0);
		// Whole minutes, hours included, so 3725 s shows as 62:05.
		m = (int)(t / 60);
		s = (int)(t % 60); 
		// Seconds under 10 get a leading zero, so 65 shows as 1:05.
		labels[7] = String.valueOf(m) + ":" + String.valueOf(s < 10 ? "0" + s : s);

		int m2, s2;		
		// bestTime uses the same m:ss format, and the int casts drop any fraction of a second.
		m2 = (int)(bestTime / 60);
		s2 = (int)(bestTime % 60); 
		labels[8] = String.valueOf(m2) + ":" + String.valueOf(s2 < 10 ? "0" + s2 : s2);

		labels[9] = String.valueOf(fewestMoves);
		// Average moves per win, truncated like the score average, and "0" when there are no wins.
		labels[10]= (wins > 0 ? String.valueOf(totalMoves / wins) : "0");		
		
	}
	
}
