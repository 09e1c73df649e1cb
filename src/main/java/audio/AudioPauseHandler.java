/*
 * Stops both audio outputs together. pause uses the pool's autoPause, which pauses every active
 * stream at once, and destroy releases both the pool and the music. After destroy, neither can be
 * used again.
 */
package audio;

import android.media.SoundPool;

/**
 * Pauses the sounds and the music when the activity pauses, and frees them when it is destroyed.
 */
public class AudioPauseHandler {

    private final SoundPool soundPool;
    private final MusicPlayer music;

    /**
     * music may be null.
     */
    public AudioPauseHandler(SoundPool soundPool, MusicPlayer music) {
        this.soundPool = soundPool;
        this.music = music;
    }

    public void pause() {
        soundPool.autoPause();
        // music is null when load could not build it, so each call checks for it.
        if (music != null) {
            music.pause();
        }
    }

    public void destroy() {
        soundPool.release();
        if (music != null) {
            music.release();
        }
    }
}
