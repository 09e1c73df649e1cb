/*
 * Builds textured quads on the CPU and draws them through fixed-function GL client arrays. Every
 * draw variant comes down to add(), which writes a sprite's four corners into vertices and its u,v
 * pairs into texCoords at slot numSprites. end() copies that filled prefix into the direct buffers
 * and draws it against the index buffer, which the constructor builds once. begin() must come
 * before the draws, because it binds the atlas and resets the count.
 */
package render;

import graphics.Texture;
import graphics.TextureAtlas;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Collects sprites of one texture and draws them with one glDrawElements call. Positions are board
 * units; a sprite's size is its region's size times the scale factors, and a negative factor
 * mirrors it. end() draws the pending sprites and keeps the texture bound, so sprites drawn after
 * it go into the next end().
 */
public class SpriteBatch {

    private final GLGraphics graphics;
    private final int maxSprites;
    private final float[] vertices;
    private final float[] texCoords;
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texCoordBuffer;
    private final ShortBuffer indexBuffer;
    private int numSprites;
    public TextureAtlas boundTexture;

    public SpriteBatch(GLGraphics graphics, int maxSprites) {
        this.graphics = graphics;
        this.maxSprites = maxSprites;
        // Eight floats a sprite: x and y for each of four corners; texCoords uses the same layout
        // with u and v.
        this.vertices = new float[maxSprites * 8];
        this.texCoords = new float[maxSprites * 8];
        this.vertexBuffer = ByteBuffer.allocateDirect(maxSprites * 8 * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.texCoordBuffer = ByteBuffer.allocateDirect(maxSprites * 8 * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Six two-byte indices a sprite. They never change, so they are filled once here and never
        // rewritten.
        this.indexBuffer = ByteBuffer.allocateDirect(maxSprites * 6 * 2)
                .order(ByteOrder.nativeOrder()).asShortBuffer();
        // Two triangles a sprite: corners 0, 1, 2 and 2, 3, 0.
        for (int i = 0; i < maxSprites; i++) {
            short first = (short) (i * 4);
            indexBuffer.put(first).put((short) (first + 1)).put((short) (first + 2))
                    .put((short) (first + 2)).put((short) (first + 3)).put(first);
        }
        // Rewinds the buffer so glDrawElements reads from index 0; no later code moves this
        // position.
        indexBuffer.position(0);
    }

    public void begin(TextureAtlas texture) {
        // Binds only when the atlas changes, so consecutive batches on one atlas skip the bind.
        // numSprites is reset either way, which drops any sprites added since the last end().
        if (texture != boundTexture) {
            texture.bind();
            boundTexture = texture;
        }
        numSprites = 0;
    }

    public void end() {
        if (numSprites == 0) {
            return;
        }
        GL10 gl = graphics.getGL();
        vertexBuffer.clear();
        // Only the first numSprites * 8 floats are valid; flip sets the limit there and the
        // position to 0, so GL reads just that prefix.
        vertexBuffer.put(vertices, 0, numSprites * 8).flip();
        texCoordBuffer.clear();
        texCoordBuffer.put(texCoords, 0, numSprites * 8).flip();
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        // Six indices a sprite: 3 sprites draw 18 indices, which reach vertices 0 to 11.
        gl.glDrawElements(GL10.GL_TRIANGLES, numSprites * 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
        numSprites = 0;
    }

    /**
     * Centred at (x, y).
     */
    public void draw(float x, float y, float sx, float sy, Texture region) {
        add(x, y, region.width * sx, region.height * sy, 0, region.u1, region.u2, region);
    }

    /**
     * Centred at (x, y) and turned by angle degrees about that point.
     */
    public void drawRotated(float x, float y, float sx, float sy, float angle, Texture region) {
        add(x, y, region.width * sx, region.height * sy, angle, region.u1, region.u2, region);
    }

    /**
     * Placed as drawAligned, then turned by angle degrees about its own centre.
     */
    public void drawRotated(float x, float y, float sx, float sy, int align, float angle, Texture region) {
        float width = region.width * sx;
        add(alignedCentre(x, width, align), y, width, region.height * sy, angle, region.u1, region.u2, region);
    }

    /**
     * Align 1: x is the sprite's left edge; 2: its right edge; otherwise its centre.
     */
    public void drawAligned(float x, float y, float sx, float sy, int align, Texture region) {
        float width = region.width * sx;
        add(alignedCentre(x, width, align), y, width, region.height * sy, 0, region.u1, region.u2, region);
    }

    /**
     * Draws the fraction fill of the region from the aligned edge: align 1 keeps its left part
     * with x as the left edge, 2 its right part with x as the right edge. A fill outside 0..1
     * draws the nearest of the two, so the sprite stays within its region.
     */
    public void drawPartial(float x, float y, float sx, float sy, float fill, int align, Texture region) {
        // Clamps fill: 1.4 becomes 1 (the whole region) and -0.2 becomes 0 (zero width).
        fill = Math.max(0, Math.min(1, fill));
        float width = region.width * sx * fill;
        float u1 = region.u1;
        float u2 = region.u2;
        if (align == 2) {
            // Keeps the right part: with u1 0.2, u2 0.6 and fill 0.25, u1 becomes 0.6 - 0.4 * 0.25
            // = 0.5, so u runs from 0.5 to 0.6.
            u1 = u2 - (u2 - u1) * fill;
        } else {
            // Any align other than 2 keeps the left part, so with align 0 the right side is
            // trimmed and the shorter sprite is centred on x.
            u2 = u1 + (u2 - u1) * fill;
        }
        add(alignedCentre(x, width, align), y, width, region.height * sy, 0, u1, u2, region);
    }

    /**
     * Turns an edge into the centre that add() expects: with x 10 and width 4, align 1 gives 12
     * and align 2 gives 8.
     */
    private static float alignedCentre(float x, float width, int align) {
        if (align == 1) {
            return x + width / 2;
        }
        if (align == 2) {
            return x - width / 2;
        }
        return x;
    }

    /**
     * Corners in the order top left, top right, bottom right, bottom left (y grows downwards).
     */
    private void add(float x, float y, float width, float height, float angle, float u1, float u2, Texture region) {
        // When the batch is full it is drawn here and slot 0 is reused. The bound texture stays
        // the same, which works because one batch holds one texture.
        if (numSprites == maxSprites) {
            end();
        }
        float halfWidth = width / 2;
        float halfHeight = height / 2;
        float cos = 1;
        float sin = 0;
        // Angle 0 skips the trigonometry and keeps cos 1 and sin 0, so the corners are plain
        // offsets.
        if (angle != 0) {
            double radians = Math.toRadians(angle);
            cos = (float) Math.cos(radians);
            sin = (float) Math.sin(radians);
        }
        int i = numSprites * 8;
        // Offsets are half sizes from the centre, and negative dy is the top. A negative width
        // from a mirrored scale swaps the left and right corners.
        corner(i, x, y, -halfWidth, -halfHeight, cos, sin);
        corner(i + 2, x, y, halfWidth, -halfHeight, cos, sin);
        corner(i + 4, x, y, halfWidth, halfHeight, cos, sin);
        corner(i + 6, x, y, -halfWidth, halfHeight, cos, sin);
        // Left corners take u1 and right corners u2; top corners take v1 and bottom corners v2, in
        // the same order as the corners above.
        texCoords[i] = u1;
        texCoords[i + 1] = region.v1;
        texCoords[i + 2] = u2;
        texCoords[i + 3] = region.v1;
        texCoords[i + 4] = u2;
        texCoords[i + 5] = region.v2;
        texCoords[i + 6] = u1;
        texCoords[i + 7] = region.v2;
        numSprites++;
    }

    private void corner(int i, float x, float y, float dx, float dy, float cos, float sin) {
        // Rotates the offset (dx, dy) and adds the centre: at 90 degrees, cos is 0 and sin is 1,
        // so offset (2, 0) lands at (x, y + 2).
        vertices[i] = x + dx * cos - dy * sin;
        vertices[i + 1] = y + dx * sin + dy * cos;
    }
}
