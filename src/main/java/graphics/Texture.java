/*
 * Converts a pixel rectangle into texture coordinates by dividing by the atlas's current size. On
 * a 1000 px wide atlas, x 250 with width 100 gives u1 0.25 and u2 0.35. The atlas must already be
 * loaded when a region is made, and the coordinates stay correct only while a reload keeps that
 * size.
 */
package graphics;

/**
 * A region of a TextureAtlas. Its size in atlas pixels is also its size in board units.
 */
public class Texture {

    public final TextureAtlas atlas;
    public final float u1, v1, u2, v2;
    public final float width, height;

    public Texture(TextureAtlas atlas, float x, float y, float width, float height) {
        this.atlas = atlas;
        this.u1 = x / atlas.width;
        this.v1 = y / atlas.height;
        this.u2 = (x + width) / atlas.width;
        this.v2 = (y + height) / atlas.height;
        this.width = width;
        this.height = height;
    }
}
