/*
 * A plain data holder with public fields and no methods; label starts as an empty string rather
 * than null.
 */
package app.display;

/**
 * One touch area of TouchManager: its box (centre and half extents) and the flags the touch
 * handlers set; id 0 marks an unused slot.
 */
public class CardSlot {
    public int id;
    public int tag;
    public boolean enabled;
    public String label = "";
    public float centerX, centerY;
    public float halfWidth, halfHeight;
    public boolean touching;
    public boolean pressed;
    public boolean armed;
    public boolean released;
    public boolean dragging;
    public float touchX, touchY;
    public float grabX, grabY;
}
