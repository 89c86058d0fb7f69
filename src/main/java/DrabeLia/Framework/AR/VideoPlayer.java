package DrabeLia.Framework.AR;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

/**
 * Plays a marker's video file onto the renderer's video texture (android.media.MediaPlayer).
 * Full-screen playback is not offered: every video plays on the texture.
 */
public class VideoPlayer {
    public boolean playbackEnabled = true;
    private MediaPlayer player;
    private Surface surface;
    private String path = "";
    private PlaybackState state = PlaybackState.NOT_READY;

    public void init() {
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = PlaybackState.REACHED_END;
            }
        });
    }

    /** The volume keys of the activity control the video's sound. */
    public void attach(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /** The surface of the renderer's video texture. */
    public void setSurface(Surface surface) {
        this.surface = surface;
        player.setSurface(surface);
    }

    /** Loads a file; it starts at once only when playNow is set, else it waits at the position. */
    public void play(String path, DisplayMode mode, boolean playNow, int position) {
        state = PlaybackState.NOT_READY;
        this.path = path;
        try {
            player.reset();
            player.setDataSource(path);
            player.setSurface(surface);
            player.prepare();
        } catch (IOException e) {
            Log.e("VideoPlayer", "cannot play " + path, e);
            return;
        }
        state = PlaybackState.READY;
        if (playNow)
            playFrom(false, position);
        else
            player.seekTo(position);
    }

    public void playFrom(boolean fullscreen, int position) {
        player.seekTo(position);
        player.start();
        playbackEnabled = true;
        state = PlaybackState.PLAYING;
    }

    public void pause() {
        if (state == PlaybackState.PLAYING) {
            player.pause();
            state = PlaybackState.PAUSED;
        }
    }

    public void release() {
        player.release();
        state = PlaybackState.NOT_READY;
    }

    public boolean isPlaying() {
        return state == PlaybackState.PLAYING;
    }

    public PlaybackState getPlaybackState() {
        return state;
    }

    public String getPath() {
        return path;
    }

    public int getPosition() {
        return player.getCurrentPosition();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }
}
