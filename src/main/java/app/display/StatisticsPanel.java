/*
 * Creates eleven ParticleEmitter items, loads their eleven labels from string resources, and
 * places them in a vertical list. layoutScaled derives the list geometry from
 * GameBoardView.screenScale, while layoutDefault uses fixed numbers; both put the items 70 units
 * apart in y.
 */
package app.display;

import app.table.ParticleEmitter;

import com.jaltebex.freecell.GameBoardView;
import com.jaltebex.freecell.R;
import com.jaltebex.impl.GLGame;

/**
 * Holds the eleven statistic rows, their labels and list layout values.
 */
public class StatisticsPanel {
    public final ParticleEmitter[] items = new ParticleEmitter[11];
    public String[] labels;              // 统计标签数组
    public float listTopY, visibleRows;
    public float listHalfHeight, listCenterY;
    public float scrollY, baseScrollY;
    /**
     * Matches the fixed array size of 11; changing it alone does not resize items or labels.
     */
    public int itemCount = 11;           // 统计项数量
    public int page;
    public int selectedIndex;
    public boolean scrolling;
    public boolean dragged;

    public StatisticsPanel(GLGame game) {
        for (int i = 0; i < 11; i++) {
            items[i] = new ParticleEmitter();
        }
        labels = new String[11];
        labels[0] = game.getResources().getString(R.string.strStis1);
        labels[1] = game.getResources().getString(R.string.strStis2);
        labels[2] = game.getResources().getString(R.string.strStis3);
        labels[3] = game.getResources().getString(R.string.strStis4);
        labels[4] = game.getResources().getString(R.string.strStis5);
        labels[5] = game.getResources().getString(R.string.strStis6);
        labels[6] = game.getResources().getString(R.string.strStis7);
        labels[7] = game.getResources().getString(R.string.strStis8);
        labels[8] = game.getResources().getString(R.string.strStis9);
        labels[9] = game.getResources().getString(R.string.strStis10);
        labels[10] = game.getResources().getString(R.string.strStis11);
    }

    public void layoutScaled() {
        // With screenScale 1 the width is 640, giving listHalfHeight 282.725, listCenterY -37.275,
        // listTopY -285 and about 8.08 visible rows.
        float scrW = GameBoardView.screenScale * 640.0F;
        this.listCenterY  = (scrW - 74.55F) / 2.0F + GameBoardView.screenScale * -320.0F;
        this.listHalfHeight  = (scrW - 74.55F) / 2.0F;
        this.listTopY = GameBoardView.screenScale * -320.0F + 35.0F;
        // The list shows this many rows of 70 units in the height left after the 74.55 margin.
        this.visibleRows = (scrW - 74.55F) / 70.0F;
        for (int i = 0; i < 11; i++) {
            // Here x is fixed, while layoutDefault scales it by screenScale.
            this.items[i].x = 300.0F;
            this.items[i].y = i * 70;
        }
    }

    public void layoutDefault() {
        this.listCenterY  = -12.574982F;
        this.listHalfHeight  = 337.725F;
        this.listTopY = -315.3F;
        // Equals 2 * listHalfHeight / 70, the same relation layoutScaled uses.
        this.visibleRows = 9.649286F;
        for (int i = 0; i < 11; i++) {
            this.items[i].x = GameBoardView.screenScale * 230.0F;
            // Row i sits at i * 70, so the last of the eleven is at 700.
            this.items[i].y = i * 70;
        }
    }
}
