/*
 * Stand-in for the KSYun video player SDK (com.ksyun.media.player), which no registry here serves:
 * KSYMediaPlayer's API handed on to android.media.MediaPlayer. What Android's player cannot do
 * (rotating or mirroring the picture, choosing the decoder, buffer and timeout limits) is
 * declined or left to Android's own defaults, as each member says.
 */
package com.ksyun.media.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class KSYMediaPlayer implements IMediaPlayer {
    private static final String TAG = "KSYMediaPlayer";
    /** Info code reported once a reload has switched to the new source and plays it. */
    private static final int MEDIA_INFO_RELOADED = 50001;

    public enum KSYReloadMode {
        /** Resumes from the nearest key frame. */
        KSY_RELOAD_MODE_FAST,
        /** Resumes at the exact position. */
        KSY_RELOAD_MODE_ACCURATE
    }

    public enum KSYDecodeMode {
        KSY_DECODE_MODE_AUTO,
        KSY_DECODE_MODE_HARDWARE,
        KSY_DECODE_MODE_SOFTWARE
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public KSYMediaPlayer build() {
            return new KSYMediaPlayer(context);
        }
    }

    /** The engine underneath: Android's player and the platform release. */
    public static String getVersion() {
        return "android.media.MediaPlayer " + Build.VERSION.RELEASE;
    }

    private final Context context;
    private final android.media.MediaPlayer player = new android.media.MediaPlayer();

    private String dataSource;
    private Uri dataUri;
    private Map<String, String> headers;
    private SurfaceHolder surfaceHolder;
    private Surface surface;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private boolean muted;
    private boolean looping;

    private boolean reloading;
    private long reloadPosition = -1;
    private boolean reloadAccurate;

    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnBufferingUpdateListener bufferingUpdateListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnVideoSizeChangedListener videoSizeChangedListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;

    private KSYMediaPlayer(Context context) {
        this.context = context;
        player.setOnPreparedListener(mp -> {
            if (reloading) {
                finishReload();
            } else if (preparedListener != null) {
                preparedListener.onPrepared(this);
            }
        });
        player.setOnCompletionListener(mp -> {
            if (completionListener != null) completionListener.onCompletion(this);
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (bufferingUpdateListener != null) bufferingUpdateListener.onBufferingUpdate(this, percent);
        });
        player.setOnSeekCompleteListener(mp -> {
            if (seekCompleteListener != null) seekCompleteListener.onSeekComplete(this);
        });
        // Android's player reports the display size, whose pixels are square: sample ratio 1:1.
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (videoSizeChangedListener != null) videoSizeChangedListener.onVideoSizeChanged(this, width, height, 1, 1);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            reloading = false;
            return errorListener != null && errorListener.onError(this, what, extra);
        });
        player.setOnInfoListener((mp, what, extra) ->
                infoListener != null && infoListener.onInfo(this, what, extra));
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        player.setSurface(surface);
    }

    public void setDisplay(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        player.setDisplay(holder);
    }

    public void setDataSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        player.setDataSource(context, uri);
        remember(uri.toString(), uri, null);
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        player.setDataSource(context, uri, headers);
        remember(uri.toString(), uri, headers);
    }

    public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {
        player.setDataSource(fd);
        remember(null, null, null);
    }

    public void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        player.setDataSource(path);
        remember(path, null, null);
    }

    private void remember(String source, Uri uri, Map<String, String> headers) {
        dataSource = source;
        dataUri = uri;
        this.headers = headers;
    }

    /** The URL or path being played; null for a file descriptor or before any source is set. */
    public String getDataSource() {
        return dataSource;
    }

    public void prepareAsync() throws IllegalStateException {
        player.prepareAsync();
    }

    public void start() throws IllegalStateException {
        player.start();
    }

    public void stop() throws IllegalStateException {
        player.stop();
    }

    public void pause() throws IllegalStateException {
        player.pause();
    }

    /** Android's player gives the display size, so the sample aspect ratio is 1:1. */
    public int getVideoSarNum() {
        return 1;
    }

    public int getVideoSarDen() {
        return 1;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(long msec) throws IllegalStateException {
        player.seekTo((int) msec);
    }

    /** accurate seeks to the exact frame (Android 8 and later); otherwise to the key frame before. */
    public void seekTo(long msec, boolean accurate) throws IllegalStateException {
        if (Build.VERSION.SDK_INT >= 26) {
            player.seekTo(msec, accurate ? android.media.MediaPlayer.SEEK_CLOSEST
                    : android.media.MediaPlayer.SEEK_PREVIOUS_SYNC);
        } else {
            player.seekTo((int) msec);
        }
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public void release() {
        reloading = false;
        player.release();
    }

    public void reset() {
        reloading = false;
        player.reset();
        remember(null, null, null);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        if (!muted) player.setVolume(leftVolume, rightVolume);
    }

    /** mute other than 0 silences the player; 0 gives back the volume last set. */
    public void setPlayerMute(int mute) {
        muted = mute != 0;
        if (muted) {
            player.setVolume(0f, 0f);
        } else {
            player.setVolume(leftVolume, rightVolume);
        }
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    @SuppressWarnings("deprecation")
    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        player.setLooping(looping);
    }

    public boolean isLooping() {
        return player.isLooping();
    }

    /** Android's player keeps its own network timeouts; these are not applied. */
    public void setTimeout(int connectTimeout, int readTimeout) {
    }

    /** Android's player sizes its own buffer; the limit is not applied. */
    public void setBufferTimeMax(float seconds) {
    }

    /** Android's player chooses its decoder itself; the mode is not applied. */
    public void setDecodeMode(KSYDecodeMode mode) {
    }

    /** Android's player does not report how much it has decoded: 0. */
    public long getDecodedDataSize() {
        return 0;
    }

    /**
     * 1 fits the video inside the view, 2 fills the view and crops; these are the modes Android's
     * player has. 0 (no scaling) it has not, and is ignored.
     */
    public void setVideoScalingMode(int mode) {
        if (mode == android.media.MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT
                || mode == android.media.MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING) {
            player.setVideoScalingMode(mode);
        }
    }

    /** Android's player cannot turn the picture: only 0 (and whole turns) is accepted. */
    public boolean setRotateDegree(int degree) {
        return degree % 360 == 0;
    }

    /** Android's player cannot mirror the picture: only false is accepted. */
    public boolean setMirror(boolean mirror) {
        return !mirror;
    }

    /** The frame at the current position, read from the source again; null when it can't be read. */
    public Bitmap getScreenShot() {
        if (dataSource == null) return null;
        long positionUs = player.getCurrentPosition() * 1000L;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String scheme = dataUri != null ? dataUri.getScheme() : Uri.parse(dataSource).getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                retriever.setDataSource(dataSource, headers != null ? headers : new HashMap<String, String>());
            } else if (dataUri != null) {
                retriever.setDataSource(context, dataUri);
            } else {
                retriever.setDataSource(dataSource);
            }
            return retriever.getFrameAtTime(positionUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            Log.w(TAG, "getScreenShot " + dataSource, e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void reload(String url, boolean flushCache) {
        reload(url, flushCache, KSYReloadMode.KSY_RELOAD_MODE_FAST);
    }

    /**
     * Switches to url and plays it; a source with a duration resumes where the old one was, live
     * ones start at the live edge. When it plays, info MEDIA_INFO_RELOADED (50001) is reported
     * instead of onPrepared. Android's player holds no cache, so flushCache changes nothing.
     */
    public void reload(String url, boolean flushCache, KSYReloadMode mode) {
        try {
            long position = player.getDuration() > 0 ? player.getCurrentPosition() : -1;
            player.reset();
            player.setDataSource(context, Uri.parse(url), headers);
            remember(url, null, headers);
            if (surfaceHolder != null) player.setDisplay(surfaceHolder);
            if (surface != null) player.setSurface(surface);
            player.setLooping(looping);
            if (muted) player.setVolume(0f, 0f); else player.setVolume(leftVolume, rightVolume);
            reloading = true;
            reloadPosition = position;
            reloadAccurate = mode == KSYReloadMode.KSY_RELOAD_MODE_ACCURATE;
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "reload " + url, e);
            reloading = false;
            if (errorListener != null) errorListener.onError(this, android.media.MediaPlayer.MEDIA_ERROR_IO, 0);
        }
    }

    private void finishReload() {
        reloading = false;
        if (reloadPosition > 0) seekTo(reloadPosition, reloadAccurate);
        player.start();
        if (infoListener != null) infoListener.onInfo(this, MEDIA_INFO_RELOADED, 0);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }
}
