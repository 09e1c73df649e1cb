/*
 * Tests GLGraphics output through a StubGL10 subclass that captures what would reach the GPU: the
 * vertex buffer at the moment glDrawElements is called, and the bounds passed to glOrthof. The
 * sprite test batches five draws of one 20×10 region and compares every corner. The camera test
 * checks the projection for a portrait and a landscape size.
 */
package render;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;

import graphics.Texture;
import graphics.TextureAtlas;

import host.StubGL10;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenderTest {

    private float[] drawn;
    private float[] ortho;
    private final GLGraphics graphics = new GLGraphics();

    {
        graphics.setGL(new StubGL10() {
            private FloatBuffer vertexPointer;

            @Override
            public void glVertexPointer(int size, int type, int stride, Buffer pointer) {
                vertexPointer = (FloatBuffer) pointer;
            }

            @Override
            public void glDrawElements(int mode, int count, int type, Buffer indices) {
                // The copy starts at the buffer's current position, so drawn holds the batch
                // flushed at end(), two floats per corner.
                drawn = new float[vertexPointer.remaining()];
                vertexPointer.get(drawn);
            }

            @Override
            public void glOrthof(float left, float right, float bottom, float top, float near, float far) {
                ortho = new float[] {left, right, bottom, top};
            }
        });
    }

    @Test
    public void spritesAreScaledMirroredRotatedAndAligned() {
        TextureAtlas atlas = new TextureAtlas(graphics, Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888));
        Texture region = new Texture(atlas, 0, 0, 20, 10);
        SpriteBatch batch = new SpriteBatch(graphics, 10);
        batch.begin(atlas);
        // A scale of -2 on x mirrors the 20 × 10 region and doubles its width: centred at (100,
        // 50), it spans x from 120 to 80 and y from 45 to 55.
        batch.draw(100, 50, -2, 1, region);
        // Rotated by 90°, the same region's corners span 10 wide and 20 high about the origin.
        batch.drawRotated(0, 0, 1, 1, 90, region);
        batch.drawAligned(0, 0, 1, 1, 2, region);
        batch.drawPartial(0, 0, 1, 1, 0.5f, 1, region);
        batch.drawPartial(0, 0, 1, 1, 2.8f, 2, region);
        batch.end();
        // Corners: top left, top right, bottom right, bottom left.
        assertArrayEquals(new float[] {
                120, 45, 80, 45, 80, 55, 120, 55,
                5, -10, 5, 10, -5, 10, -5, -10,
                -20, -5, 0, -5, 0, 5, -20, 5,
                0, -5, 10, -5, 10, 5, 0, 5,
                -20, -5, 0, -5, 0, 5, -20, 5}, drawn, 0.001f);
    }

    @Test
    public void theBoardIs800UnitsHighInPortraitAnd800WideInLandscape() {
        Font camera = new Font(graphics);
        graphics.setSize(800, 1600);
        camera.loadPortrait();
        // At 800 × 1600 the view is 800 units high and 400 wide, with bottom 400 and top -400, so
        // y grows downward.
        assertArrayEquals(new float[] {-200, 200, 400, -400}, ortho, 0.001f);
        graphics.setSize(1600, 800);
        camera.loadLandscape();
        // At 1600 × 800 the view is 800 units wide and 400 high.
        assertArrayEquals(new float[] {-400, 400, 200, -200}, ortho, 0.001f);
    }
}
