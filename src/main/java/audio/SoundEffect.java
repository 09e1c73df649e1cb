/*
 * Loads one asset into a shared SoundPool in the constructor and keeps the returned id for play.
 * Loading is asynchronous, so a play call made before the pool finishes decoding plays nothing.
 */
package audio;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.SoundPool;

import java.io.IOException;

/**
 * A short sound from the assets, loaded into a SoundPool.
 */
public class SoundEffect {

    private final SoundPool soundPool;
    private final int soundId;

    public SoundEffect(SoundPool soundPool, AssetManager assets, String fileName) throws IOException {
        this.soundPool = soundPool;
        AssetFileDescriptor descriptor = assets.openFd(fileName);
        this.soundId = soundPool.load(descriptor, 1);
        descriptor.close();
    }

    public void play(float volume) {
        // Both channels get the same volume; priority is 0, loop is 0 (play once) and rate is 1
        // (normal speed).
        soundPool.play(soundId, volume, volume, 0, 0, 1);
    }
}
