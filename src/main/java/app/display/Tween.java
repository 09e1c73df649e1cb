/*
 * Holds a start point, a current point, an alpha starting at 0 and a speed, set either from
 * GameBoardView.screenScale or from fixed values.
 */
package app.display;

import com.jaltebex.freecell.GameBoardView;

public class Tween {
    public float startX, startY;
    public float x, y;
    public float alpha;
    public float speed;

    public Tween() {
        resetAlpha();
    }

    public void resetAlpha() {
        this.alpha = 0f;
    }

    public void layoutForScreen() {
        float screenW = GameBoardView.screenScale * 640.0F;
        // The width terms cancel, so startX is -37.275 for every screenScale.
        startX = (screenW - 74.55F) / 2f + screenW * -0.5F;
        x      = (screenW - 74.55F) / 2f;
        y      = 125f;
        startY = GameBoardView.screenScale * -320.0F + 45.0F;
        speed  = (screenW - 74.55F) / 90.0F;
    }

    public void layoutDefault() {
        startX = 70.225F;
        x = 255.225F;
        y = 0;
        startY = -140.0F;
        speed = 5.67F;
    }

}
