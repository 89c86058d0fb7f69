package com.galdeza.libs.video.video.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * A video player of the galdeza video library. Besides a URL or file it plays an IDataSource,
 * whose play URL is fetched from the video platform after the app is authorised (auth()).
 * Listeners are told about the player that calls them.
 */
public interface IMediaPlayer {

    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder sh);

    void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException;

    void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    /** Plays a source of the video platform; the player prepares itself once the play URL is known. */
    void setDataSource(IDataSource dataSource);

    /** Authorises the app at the video platform; info on success, error on failure. */
    void auth();

    boolean isAuth();

    String getDataSource();

    void prepareAsync() throws IllegalStateException;

    void start() throws IllegalStateException;

    void stop() throws IllegalStateException;

    void pause() throws IllegalStateException;

    int getVideoSarNum();

    int getVideoSarDen();

    void setScreenOnWhilePlaying(boolean screenOn);

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    /** Whether the player counts itself as playing (kept while a play state listener is set). */
    boolean getPlayState();

    void seekTo(long msec) throws IllegalStateException;

    void seekTo(long msec, boolean bAccurate) throws IllegalStateException;

    long getCurrentPosition();

    long getDuration();

    void release();

    void reset();

    void setVolume(float leftVolume, float rightVolume);

    int getAudioSessionId();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnPlayStateListener(OnPlayStateListener listener);

    void setAudioStreamType(int streamType);

    void setLooping(boolean looping);

    boolean isLooping();

    void setTimeout(int connectTimeout, int readTimeout);

    void setVideoScalingMode(int mode);

    void reload(String url, boolean flushCache);

    void reload(String url, boolean flushCache, ReloadMode mode);

    /** Plays the current source again: a URL is reloaded, a data source fetches its play URL again. */
    void reload();

    void setBufferTimeMax(float second);

    Bitmap getScreenShot();

    boolean setRotateDegree(int degree);

    long getDecodedDataSize();

    void setPlayerMute(int mute);

    boolean setMirror(boolean isMirror);

    void setDecodeMode(DecodeMode mode);

    enum ReloadMode {
        RELOAD_MODE_FAST,
        RELOAD_MODE_ACCURATE
    }

    enum DecodeMode {
        DECODE_MODE_AUTO,
        DECODE_MODE_HARDWARE,
        DECODE_MODE_SOFTWARE
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    /** what &lt; 0 from the library (e.g. -6002 no play URL, -60021 not authorised), else the engine's. */
    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnPlayStateListener {
        void onPlayState(boolean playing);
    }
}
