package com.sydarel.newsconference.toolbox.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.MediaController;

import java.io.IOException;

/**
 * Plays one audio track at a time through {@link MediaPlayer}: {@link #setVideoPath(String)}
 * opens a URL or file and starts it as soon as it is prepared. The {@link AudioController} set on
 * it shows the progress and takes the pause/seek input.
 */
public class AudioPlayer implements MediaController.MediaPlayerControl {

    private static final String TAG = "AudioPlayer";

    private final Context mContext;
    private MediaPlayer mMediaPlayer;
    private AudioController mController;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    /**
     * Only a prepared player may be asked for position, duration, seek, start or pause.
     */
    private boolean mPrepared;
    private int mBufferPercentage;

    public AudioPlayer(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setAudioController(AudioController controller) {
        mController = controller;
        controller.setMediaPlayer(this);
    }

    /** Told when a track has played to its end. */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * Releases the track playing now, if any, and opens this one.
     */
    public void setVideoPath(String path) {
        release();
        if (mController != null) {
            mController.reset();
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            mp.start();
            if (mController != null) {
                mController.show();
            }
        });
        mMediaPlayer.setOnCompletionListener(mp -> {
            if (mController != null) {
                mController.show();
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener((mp, percent) -> mBufferPercentage = percent);
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.w(TAG, "Error (" + what + "," + extra + ") playing " + path);
            mPrepared = false;
            if (mController != null) {
                mController.reset();
            }
            return true;
        });
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(mContext, Uri.parse(path));
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "Unable to open " + path, e);
            release();
        }
    }

    /**
     * Stops and releases the player; the controller goes back to its empty state.
     */
    public void stopPlayback() {
        release();
        if (mController != null) {
            mController.reset();
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        mBufferPercentage = 0;
    }

    @Override
    public void start() {
        if (mPrepared) {
            mMediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public int getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * A position before the start seeks to the start.
     */
    @Override
    public void seekTo(int msec) {
        if (mPrepared) {
            mMediaPlayer.seekTo(Math.max(0, msec));
            if (mController != null) {
                mController.show();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return mMediaPlayer != null ? mBufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
    }
}
