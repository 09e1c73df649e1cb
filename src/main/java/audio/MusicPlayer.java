/*
 * Wraps one MediaPlayer that the constructor prepares synchronously and sets to loop, so the music
 * is ready but silent until resume starts it. pause and resume check isPlaying first, so a
 * repeated call does nothing. After release, the player cannot be used again.
 */
package audio;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Looping music from the assets on a MediaPlayer.
 */
public class MusicPlayer {

    private final MediaPlayer mediaPlayer = new MediaPlayer();

    public MusicPlayer(AssetManager assets, String fileName) throws IOException {
        AssetFileDescriptor descriptor = assets.openFd(fileName);
        mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                descriptor.getLength());
        // MediaPlayer does not need the caller's descriptor once setDataSource returns, so it is
        // closed before prepare.
        descriptor.close();
        mediaPlayer.prepare();
        mediaPlayer.setLooping(true);
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void release() {
        mediaPlayer.release();
    }
}
