/*
 * One card's position, alternate x, scale and active flag; reset hides it and restores scale 0.43.
 */
package app.display;

public class CardSprite {
    public float posX, posY, altX;
    public float scale = 0.43F;
    public boolean active = false;

    public CardSprite() {}

    public void reset() {
        this.active = false;
        this.scale = 0.43F;
    }
}
