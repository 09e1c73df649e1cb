/*
 * Turns strings into cached textures and draws each one in a batch of its own. drawText looks a
 * string up by size and text, rasterises it with render() on a miss, then wraps one drawAligned in
 * begin and end. As a result text is drawn at once and never joins other sprites. The cache owns
 * the atlases, and both eviction and release() dispose them.
 */
package render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import core.GameContext;

import graphics.Texture;
import graphics.TextureAtlas;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Draws strings on the board through the SpriteBatch. Each string is drawn once with Canvas into a
 * bitmap, uploaded as a texture and kept for the frames after; the least recently drawn ones are
 * freed past a hundred.
 */
public class TextRenderer {

    private final GLGraphics graphics;
    private final SpriteBatch batch;
    /** Board units a pixel. */
    private final float scale;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Access order (true) makes get() move an entry to the end, so the eldest entry is the least
     * recently drawn. Its atlas is disposed when the 101st entry arrives, before the map drops it.
     */
    private final Map<String, Texture> cache = new LinkedHashMap<String, Texture>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Texture> eldest) {
            if (size() > 100) {
                eldest.getValue().atlas.dispose();
                return true;
            }
            return false;
        }
    };

    public TextRenderer(GameContext context, SpriteBatch batch, float scale) {
        this.graphics = context.getGLGraphics();
        this.batch = batch;
        this.scale = scale;
        paint.setColor(0xffffffff);
    }

    /**
     * Align 0 centres the text on x, 1 starts it at x, 2 ends it at x; y is its vertical centre.
     * Size is the text size in board units.
     */
    public void drawText(float x, float y, String text, int align, int size) {
        // The same text at two sizes gets two textures, such as 24:Score and 32:Score.
        String key = size + ":" + text;
        Texture region = cache.get(key);
        if (region == null) {
            region = render(text, size);
            cache.put(key, region);
        }
        batch.begin(region.atlas);
        batch.drawAligned(x, y, scale, scale, align, region);
        batch.end();
    }

    private Texture render(String text, int size) {
        // Pixel size from board units: size 30 at scale 0.5 renders 60-pixel text, which drawText
        // scales back to 30 units.
        paint.setTextSize(size / scale);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Two extra pixels leave a one-pixel margin on each side, since the text is drawn at x 1.
        int width = (int) Math.ceil(paint.measureText(text)) + 2;
        int height = (int) Math.ceil(metrics.descent - metrics.ascent);
        // The bitmap is padded to powers of two, so 90 by 33 becomes 128 by 64, while the Texture
        // gets the unpadded width and height.
        Bitmap bitmap = Bitmap.createBitmap(powerOfTwo(width), powerOfTwo(height), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 1, -metrics.ascent, paint);
        TextureAtlas atlas = new TextureAtlas(graphics, bitmap);
        bitmap.recycle();
        return new Texture(atlas, 0, 0, width, height);
    }

    private static int powerOfTwo(int size) {
        int result = 1;
        while (result < size) {
            result <<= 1;
        }
        return result;
    }

    /**
     * Frees the string textures; they are drawn again when next used.
     */
    public void release() {
        for (Texture region : cache.values()) {
            region.atlas.dispose();
        }
        cache.clear();
    }
}
