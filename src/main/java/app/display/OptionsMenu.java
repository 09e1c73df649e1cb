/*
 * Builds a list of twenty entries: the constructor pairs each slot with a ParticleEmitter and a
 * label string read from the game's resources. Either layout method then sets the list's vertical
 * bounds and each item's position. layoutScaled derives the bounds from GameBoardView.screenScale,
 * while layoutDefault uses fixed bounds and scales only item x.
 */
package app.display;

import com.jaltebex.freecell.GameBoardView;
import com.jaltebex.freecell.R;
import com.jaltebex.impl.GLGame;

import app.table.ParticleEmitter;

public class OptionsMenu {
	public int itemCount = 20;
	/**
	 * The array is sized from itemCount once, at construction, so changing itemCount later does
	 * not resize it. Both layout methods loop to a literal 20, so the array must hold at least 20
	 * entries.
	 */
	public final ParticleEmitter[] items = new ParticleEmitter[itemCount];
	public float listCenterY = 0;
	public float listTopY = 0;
	public float baseScrollY = 0;
	public float scrollY = 0;
	public float listHalfHeight = 0;
	public float visibleRows = 0;
	public boolean scrolling = false;
	public boolean dragged;
	public String[] labels;
	
	public OptionsMenu(GLGame game) {
		
		for (int i=0; i<itemCount; i++) {
			items[i] = new ParticleEmitter();
		}
		
		// Each slot from 0 to 19 gets one resource string in menu order, and each slot is read
		// through the game's resources separately.
		labels = new String[itemCount];
		labels[0] = game.getResources().getString(R.string.strGameMode);
		labels[1] = game.getResources().getString(R.string.strStandard);
		labels[2] = game.getResources().getString(R.string.strScreenOrientation);
		labels[3] = game.getResources().getString(R.string.strPortrait);
		labels[4] = game.getResources().getString(R.string.strLandscape);
		labels[5] = game.getResources().getString(R.string.strAuto);
		labels[6] = game.getResources().getString(R.string.strView);
		labels[7] = game.getResources().getString(R.string.strLeftHanded);
		labels[8] = game.getResources().getString(R.string.strRightHanded);
		labels[9] = game.getResources().getString(R.string.strStyle);
		labels[10] = game.getResources().getString(R.string.strCardBacks);
		labels[11] = game.getResources().getString(R.string.strCardFaces);
		labels[12] = game.getResources().getString(R.string.strBackground);
		labels[13] = game.getResources().getString(R.string.strSound);
		labels[14] = game.getResources().getString(R.string.strFx);
		labels[15] = game.getResources().getString(R.string.strMusic);
		labels[16] = game.getResources().getString(R.string.strMoreOptions);
		labels[17] = game.getResources().getString(R.string.strMoreGames);
		labels[18] = game.getResources().getString(R.string.strFacebookDevelopers);
		labels[19] = game.getResources().getString(R.string.strGooglePlayLogin);
	}
	
	/**
	 * Positions derive from GameBoardView.screenScale, which must be set first. At scale 1, visibleRows
	 * is (640 - 74.55)/70, about 8.078, listHalfHeight is 282.725, listCenterY is -37.275, and listTopY is -285.
	 */
	public void layoutScaled() {
		visibleRows = ((GameBoardView.screenScale * 640.0f) - 74.55f) / 70f;
		// Equals -320 times the scale plus listHalfHeight, which is the same expression as the
		// next line.
		listCenterY = GameBoardView.screenScale * -320.0f + ((GameBoardView.screenScale * 640.0f) - 74.55f) / 2.0f  ;
		listHalfHeight = (GameBoardView.screenScale * 640.0f - 74.55f) / 2.0f;
		listTopY = -320.0f * GameBoardView.screenScale + 35.0f;
		for (int i=0; i<20; i++) {
			items[i].x = 300f;
			// Rows are stacked 70 units apart starting at 0, so item 19 sits at y 1330. The same
			// 70-unit pitch is the divisor used for visibleRows.
			items[i].y = i * 70;
		}
	}
	
	/**
	 * Uses fixed constants, with item x still scaled by GameBoardView.screenScale. These values do not
	 * equal layoutScaled at scale 1.
	 */
	public void layoutDefault() {
		// Fixed layout values for the unscaled screen
		visibleRows = 9.649286f;
		listCenterY = -12.574982f;
		listHalfHeight = 337.725f;
		listTopY = -315.3f;
		for (int i=0; i<20; i++) {
			items[i].x = GameBoardView.screenScale * 230f;
			items[i].y = i * 70;
		}
	}
}
