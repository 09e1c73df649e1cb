/*
 * Wraps one GL texture name. Each constructor decodes pixels and uploads them at once through the
 * GLGraphics' current GL10, recording the texture id and the pixel size that Texture regions
 * divide by. A file-based atlas keeps its asset manager and file name so reload can decode and
 * upload the file again. A bitmap-based atlas keeps neither, so only the file form can be
 * reloaded. Every GL call here runs on the calling thread, so all of these methods belong on the
 * GL thread.
 */
package graphics;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import core.GameContext;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

import render.GLGraphics;

/**
 * A GL texture made from a PNG in the assets or from a bitmap. Its pixels are handed to
 * glTexImage2D as premultiplied RGBA bytes.
 */
public class TextureAtlas {

    private final GLGraphics graphics;
    private final AssetManager assets;
    private final String fileName;
    public int textureId;
    public int width;
    public int height;

    /**
     * Loads the file at once, so it is created on the GL thread.
     */
    public TextureAtlas(GameContext context, String fileName) {
        this.graphics = context.getGLGraphics();
        this.assets = context.getAssets();
        this.fileName = fileName;
        load();
    }

    /**
     * The caller keeps ownership of the bitmap; this path uploads it but does not recycle it.
     */
    public TextureAtlas(GLGraphics graphics, Bitmap bitmap) {
        this.graphics = graphics;
        this.assets = null;
        this.fileName = null;
        upload(bitmap);
    }

    private void load() {
        // Try-with-resources closes the asset stream even when decoding or uploading throws.
        try (InputStream in = assets.open(fileName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            upload(bitmap);
            // After glTexImage2D returns, GL holds its own copy of the pixels, so the bitmap can
            // be freed at once.
            bitmap.recycle();
        } catch (IOException e) {
            // A missing or unreadable file becomes an unchecked exception that carries the file
            // name, so neither the constructor nor reload has to declare IOException.
            throw new RuntimeException("Couldn't load texture '" + fileName + "'", e);
        }
    }

    private void upload(Bitmap bitmap) {
        GL10 gl = graphics.getGL();
        int[] ids = new int[1];
        // Every upload asks for a new name, so a reload changes textureId and bind then uses the
        // new one.
        gl.glGenTextures(1, ids, 0);
        textureId = ids[0];
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // The buffer is direct because GL reads native memory. Its size is the bitmap's byte
        // count, four bytes per pixel for the RGBA upload below.
        ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(pixels);
        // copyPixelsToBuffer leaves the position at the end, so it is reset to 0 or GL would read
        // from past the data.
        pixels.position(0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        // Neither filter uses mipmaps, which are never generated here.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA,
                GL10.GL_UNSIGNED_BYTE, pixels);
    }

    /**
     * A lost surface took the texture with it: the file is loaded again under a new name.
     */
    public void reload() {
        load();
    }

    public void bind() {
        graphics.getGL().glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    }

    public void dispose() {
        // Deletes only the current name; any earlier name from before a reload is not tracked.
        graphics.getGL().glDeleteTextures(1, new int[] {textureId}, 0);
    }
}
