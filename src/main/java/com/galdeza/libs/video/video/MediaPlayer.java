/*
 * Adapts the KSYMediaPlayer library to the project's IMediaPlayer interface. Most calls go
 * straight to the wrapped player; the wrapper adds play-state notification, playback tracking and
 * probe reports. A source is either a plain URI, path or file descriptor handed directly to the
 * player, or an IDataSource. For an IDataSource, a play URL is first fetched through DataLoader
 * once AuthUtil reports valid authorization; the player is then reset, given the URL, prepared and
 * rebound to the stored surface. Start, stop, pause, reset, release, completion and errors all
 * update the shared playing flag, notify the OnPlayStateListener if one is set, and start, pause
 * or stop the PlaybackTracker. Auth and URL-loading results reach the same info and error
 * listeners as library callbacks.
 */
package com.galdeza.libs.video.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.galdeza.libs.util.ProbeUtil;
import com.galdeza.libs.util.auth.AuthUtil;
import com.galdeza.libs.util.data.network.Callback;
import com.galdeza.libs.video.data.network.DataLoader;
import com.galdeza.libs.video.video.base.IActivityDataSource;
import com.galdeza.libs.video.video.base.IDataSource;
import com.galdeza.libs.video.video.base.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

public class MediaPlayer implements IMediaPlayer {

    /**
     * Wrapped library player; every playback, rendering and listener call is delegated to it.
     */
    private KSYMediaPlayer player;
    private OnPlayStateListener playStateListener;
    /**
     * Each assignment is guarded by playStateListener != null, so without a play-state listener
     * this flag keeps its last value (false initially), and getPlayState reports that.
     */
    private boolean playing = false;
    /**
     * For direct sources this holds the URL the player reports back. For an IDataSource it holds
     * the data id (activity id or source id), not the fetched play URL. Only used to decide
     * whether a first-frame start report is new.
     */
    private String currentSourceUrl;
    private String lastReportedSource;
    /**
     * Null whenever a direct source was set. It decides whether reload refetches a URL or reloads
     * the player's own URL, and which id and type the probe reports carry.
     */
    private IDataSource dataSource;
    /**
     * The holder and surface are kept so they can be reapplied to the player each time a new
     * source is set.
     */
    private SurfaceHolder surfaceHolder;
    private Surface surface;
    private PlaybackTracker tracker;
    /**
     * Remembered so reset can push the same mirror setting back to the player.
     */
    private boolean mirror = false;
    private DataLoader dataLoader;

    /**
     * Logs the library's version but returns this wrapper's fixed "2.1", the same value sent in
     * probe reports.
     */
    public static String getVersion() {
        Log.e("MediaPlayer", "getVersion: " + KSYMediaPlayer.getVersion());
        return "2.1";
    }

    /**
     * Splits on dots and joins the pieces, so "2.1" becomes "2" and "1", giving "21".
     */
    public static String getVersionCode() {
        StringBuilder sb = new StringBuilder();
        String[] cs = getVersion().split("\\.");
        for (String c : cs) {
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Library callbacks are only observed once the matching set...Listener method registers an
     * adapter, so nothing is forwarded before that.
     */
    public MediaPlayer(Context context) {
        player = new KSYMediaPlayer.Builder(context).build();
        tracker = new PlaybackTracker(this);
        dataLoader = new DataLoader();
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
        player.setSurface(surface);
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        this.surfaceHolder = sh;
        player.setDisplay(sh);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // The direct-source overloads clear dataSource so reload and reports treat the source as a
        // plain URL. They record the URL the player resolved, rebind any stored output, and signal
        // not playing. The player call comes first, so a throwing setDataSource leaves the URL and
        // state untouched.
        dataSource = null;
        player.setDataSource(context, uri);
        currentSourceUrl = player.getDataSource();

        if (surfaceHolder != null) setDisplay(surfaceHolder);
        if (surface != null) setSurface(surface);
        if (playStateListener != null) {
            playing = false;
            playStateListener.onPlayState(false);
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> map) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // Same steps as the Uri overload, with the header map passed through to the player.
        dataSource = null;
        player.setDataSource(context, uri, map);
        currentSourceUrl = player.getDataSource();

        if (surfaceHolder != null) setDisplay(surfaceHolder);
        if (surface != null) setSurface(surface);
        if (playStateListener != null) {
            playing = false;
            playStateListener.onPlayState(false);
        }
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {
        // Same steps as the Uri overload for a file descriptor; currentSourceUrl is whatever the
        // player reports for it.
        dataSource = null;
        player.setDataSource(fd);
        currentSourceUrl = player.getDataSource();

        if (surfaceHolder != null) setDisplay(surfaceHolder);
        if (surface != null) setSurface(surface);
        if (playStateListener != null) {
            playing = false;
            playStateListener.onPlayState(false);
        }
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // Same steps as the Uri overload for a path or URL string.
        dataSource = null;
        player.setDataSource(path);
        currentSourceUrl = player.getDataSource();

        if (surfaceHolder != null) setDisplay(surfaceHolder);
        if (surface != null) setSurface(surface);
        if (playStateListener != null) {
            playing = false;
            playStateListener.onPlayState(false);
        }
    }

    @Override
    public void auth() {
        // Positive auth codes go to the info listener and negative ones to the error listener,
        // both with extra 0; zero is ignored. The listener fields are read when the callback
        // fires, so listeners set in the meantime still receive it.
        AuthUtil.auth(new Callback() {
            @Override
            public void onState(int what, String message, Object obj) {
                if (what > 0) {
                    if (infoListener != null) infoListener.onInfo(MediaPlayer.this, what, 0);
                } else if (what < 0) {
                    if (errorListener != null) errorListener.onError(MediaPlayer.this, what, 0);
                }
            }
        });
    }

    @Override
    public boolean isAuth() {
        return AuthUtil.isValid();
    }

    /**
     * 播放上报
     */
    private void reportStart(IDataSource dataSource) {
        // Sends the start probe with the fixed codes shown; a null source sends empty id and type
        // strings.
        ProbeUtil.probeApp(
                "2001",
                "2.1",
                "1400",
                dataSource == null ? "" : getDataId(dataSource),
                dataSource == null ? "" : ProbeUtil.getVideoIdType(dataSource.getDataSourceType()),
                null
        );
    }

    /**
     * Package-private. It reads the dataSource field, not a parameter, so an error is attributed
     * to whichever IDataSource is current when it is reported. The exception may be null, as the
     * library error adapter passes.
     */
    void reportError(String modules, String subtype, Exception e) {
        ProbeUtil.probeApp(
                "2001",
                "2.1",
                "1000",
                dataSource == null ? "" : getDataId(dataSource),
                dataSource == null ? "" : ProbeUtil.getVideoIdType(dataSource.getDataSourceType()),
                ProbeUtil.getErrorMessage(modules, subtype, e)
        );
    }

    /**
     * Activity sources are identified by their activity id, all others by their source id; null
     * yields "".
     */
    private String getDataId(IDataSource dataSource) {
        if (dataSource != null) {
            if (dataSource instanceof IActivityDataSource) {
                return ((IActivityDataSource) dataSource).getDataActivityId();
            } else {
                return dataSource.getDataSourceId();
            }
        }
        return "";
    }

    @Override
    public void setDataSource(final IDataSource dataSource) {
        // Both keys are computed before the field is replaced, so increase is true only when the
        // same id, rate and type is requested again. For example, id "42", rate "hd", type "vod"
        // gives "42hdvod" both times.
        final String newKey = buildSourceKey(dataSource);
        final String currentKey = buildSourceKey(this.dataSource);
        // The field is replaced at once, before auth or loading finishes, so getCurrentDataSource
        // and later error reports already refer to the new source even if loading fails.
        this.dataSource = dataSource;
        this.currentSourceUrl = getDataId(this.dataSource);
        if (AuthUtil.isValid()) {
            requestSource(dataSource, newKey.equals(currentKey));
        } else {
            // When auth fails, no URL is requested and only the error listener hears the negative
            // code; the captured keys keep the comparison made at call time.
            AuthUtil.auth(new Callback() {
                @Override
                public void onState(int what, String message, Object obj) {
                    if (what > 0) {
                        if (infoListener != null) infoListener.onInfo(MediaPlayer.this, what, 0);
                        requestSource(dataSource, newKey.equals(currentKey));
                    } else if (what < 0) {
                        if (errorListener != null) errorListener.onError(MediaPlayer.this, what, 0);
                    }
                }
            });
        }
    }

    /**
     * Concatenates id, rate and type, skipping null parts; a null source yields "". The first load
     * after none or a direct source therefore normally passes increase false.
     */
    private String buildSourceKey(IDataSource dataSource) {
        if (dataSource == null) return "";
        String[] keys = new String[]{getDataId(dataSource), dataSource.getDataSourceRate(), dataSource.getDataSourceType()};

        String result = "";
        for (String key : keys) {
            if (key != null) {
                result += key;
            }
        }
        return result;
    }

    /**
     * dataSource must be non-null. The loader gets the raw source id plus, for activity sources,
     * the activity id separately ("" otherwise), and the increase flag chosen by the caller.
     */
    private void requestSource(final IDataSource dataSource, boolean increase) {
        String activityId = dataSource instanceof IActivityDataSource ?
                (((IActivityDataSource) dataSource).getDataActivityId()) : "";
        dataLoader.loadPlayUrl(
                dataSource.getDataSourceId(),
                dataSource.getDataSourceRate(),
                dataSource.getDataSourceType(),
                activityId,
                increase,
                new Callback() {
                    @Override
                    public void onState(int what, String message, Object obj) {
                        // On success, message is the play URL. The player is reset (stopping the
                        // tracker and reapplying mirror), given the URL and prepared
                        // asynchronously. The stored outputs are rebound afterwards and the
                        // success code goes to the info listener.
                        if (what > 0) {
                            try {
                                reset();
                                if (playStateListener != null) {
                                    playing = false;
                                    playStateListener.onPlayState(false);
                                }
                                player.setDataSource(message);
                                prepareAsync();
                                if (surfaceHolder != null) setDisplay(surfaceHolder);
                                if (surface != null) setSurface(surface);
                                if (infoListener != null) infoListener.onInfo(MediaPlayer.this, what, 0);
                            } catch (Exception e) {
                                reportError("播放", "视频操作错误", e);
                                if (errorListener != null) errorListener.onError(MediaPlayer.this, -6003, 0);
                            }
                        } else if (what < 0) {
                            if (errorListener != null) errorListener.onError(MediaPlayer.this, what, 0);
                        }
                    }
                });
    }

    @Override
    public String getDataSource() {
        return player.getDataSource();
    }

    /**
     * Returns null after any direct setDataSource, which is how reload picks its path.
     */
    public IDataSource getCurrentDataSource() {
        return dataSource;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        player.prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        // The library call runs first, so if it throws IllegalStateException neither the state
        // flag nor the tracker changes.
        player.start();
        if (playStateListener != null) {
            playing = true;
            playStateListener.onPlayState(true);
        }
        if (tracker != null) tracker.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        // As in start, the library stops first; the tracker is stopped, not paused, so a later
        // start begins a fresh tracking run as far as PlaybackTracker distinguishes stop from
        // pause.
        player.stop();
        if (playStateListener != null) {
            playing = false;
            playStateListener.onPlayState(false);
        }
        if (tracker != null) tracker.stop();
    }

    @Override
    public void pause() throws IllegalStateException {
        // Pause, unlike stop and reset, only pauses the tracker.
        player.pause();
        if (playStateListener != null) {
            playing = false;
            playStateListener.onPlayState(false);
        }
        if (tracker != null) tracker.pause();
    }

    @Override
    public int getVideoSarNum() {
        return player.getVideoSarNum();
    }

    @Override
    public int getVideoSarDen() {
        return player.getVideoSarDen();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        // Asks the library directly. getPlayState instead returns the wrapper's flag, set by start
        // and info code 50001 and cleared by stop, pause, errors, completion and new sources.
        return player.isPlaying();
    }

    @Override
    public boolean getPlayState() {
        return this.playing;
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        player.seekTo(msec);
    }

    @Override
    public void seekTo(long msec, boolean bAccurate) throws IllegalStateException {
        player.seekTo(msec, bAccurate);
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public void release() {
        // Outstanding loader requests are cancelled before the player itself is released.
        DataLoader.cancelInfoRequests();
        dataLoader.cancelPlayUrl();
        player.release();
        if (playStateListener != null) {
            playing = false;
            playStateListener.onPlayState(false);
        }
        if (tracker != null) tracker.stop();
    }

    @Override
    public void reset() {
        // The remembered mirror setting is reapplied right after the library reset, so it carries
        // over source switches made through requestSource.
        player.reset();
        setMirror(mirror);
        if (playStateListener != null) {
            playing = false;
            playStateListener.onPlayState(false);
        }
        if (tracker != null) tracker.stop();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    @Override
    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    private OnPreparedListener preparedListener;
    private com.ksyun.media.player.IMediaPlayer.OnPreparedListener ksyPreparedListener;

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
        // The library adapter is created once and reused; later calls only swap preparedListener.
        // Passing null therefore silences the callback without unregistering the adapter. The
        // other listener setters follow the same pattern.
        ksyPreparedListener = ksyPreparedListener == null ? new com.ksyun.media.player.IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(com.ksyun.media.player.IMediaPlayer iMediaPlayer) {
                if (preparedListener != null) preparedListener.onPrepared(MediaPlayer.this);
            }
        } : ksyPreparedListener;
        player.setOnPreparedListener(ksyPreparedListener);
    }

    private OnCompletionListener completionListener;
    private com.ksyun.media.player.IMediaPlayer.OnCompletionListener ksyCompletionListener;

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
        // On completion the state is cleared first, then the caller is notified, then the tracker
        // is stopped.
        ksyCompletionListener = ksyCompletionListener == null ? new com.ksyun.media.player.IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(com.ksyun.media.player.IMediaPlayer iMediaPlayer) {
                if (playStateListener != null) {
                    playing = false;
                    playStateListener.onPlayState(playing);
                }
                if (completionListener != null) completionListener.onCompletion(MediaPlayer.this);
                if (tracker != null) tracker.stop();
            }
        } : ksyCompletionListener;
        player.setOnCompletionListener(ksyCompletionListener);
    }

    private OnBufferingUpdateListener bufferingUpdateListener;
    private com.ksyun.media.player.IMediaPlayer.OnBufferingUpdateListener ksyBufferingUpdateListener;

    @Override
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
        ksyBufferingUpdateListener = ksyBufferingUpdateListener == null ? new com.ksyun.media.player.IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(com.ksyun.media.player.IMediaPlayer iMediaPlayer, int percent) {
                // The percent value from the library is forwarded unchanged.
                if (bufferingUpdateListener != null) bufferingUpdateListener.onBufferingUpdate(MediaPlayer.this, percent);
            }
        } : ksyBufferingUpdateListener;
        player.setOnBufferingUpdateListener(ksyBufferingUpdateListener);
    }

    private OnSeekCompleteListener seekCompleteListener;
    private com.ksyun.media.player.IMediaPlayer.OnSeekCompleteListener ksySeekCompleteListener;

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
        ksySeekCompleteListener = ksySeekCompleteListener == null ? new com.ksyun.media.player.IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(com.ksyun.media.player.IMediaPlayer iMediaPlayer) {
                if (seekCompleteListener != null) seekCompleteListener.onSeekComplete(MediaPlayer.this);
            }
        } : ksySeekCompleteListener;
        player.setOnSeekCompleteListener(ksySeekCompleteListener);
    }

    private OnVideoSizeChangedListener videoSizeChangedListener;
    private com.ksyun.media.player.IMediaPlayer.OnVideoSizeChangedListener ksyVideoSizeChangedListener;

    @Override
    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
        ksyVideoSizeChangedListener = ksyVideoSizeChangedListener == null ? new com.ksyun.media.player.IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(com.ksyun.media.player.IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
                // Width, height and sample aspect ratio are forwarded unchanged; getVideoSarNum
                // and getVideoSarDen read the same values on demand.
                if (videoSizeChangedListener != null) videoSizeChangedListener.onVideoSizeChanged(MediaPlayer.this, width, height, sarNum, sarDen);
            }
        } : ksyVideoSizeChangedListener;
        player.setOnVideoSizeChangedListener(ksyVideoSizeChangedListener);
    }

    private OnErrorListener errorListener;
    private com.ksyun.media.player.IMediaPlayer.OnErrorListener ksyErrorListener;

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
        ksyErrorListener = ksyErrorListener == null ? new com.ksyun.media.player.IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(com.ksyun.media.player.IMediaPlayer iMediaPlayer, int what, int extra) {
                // Every library error is probed with the code and extra joined by "_" before state
                // is cleared. The result is the caller's answer, or false when no error listener
                // is set.
                reportError("播放", what + "_" + extra, null);
                if (playStateListener != null) {
                    playing = false;
                    playStateListener.onPlayState(playing);
                }
                if (tracker != null) tracker.stop();
                return errorListener != null && errorListener.onError(MediaPlayer.this, what, extra);
            }
        } : ksyErrorListener;
        player.setOnErrorListener(ksyErrorListener);
    }

    private OnInfoListener infoListener;
    private com.ksyun.media.player.IMediaPlayer.OnInfoListener ksyInfoListener;

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        infoListener = listener;
        ksyInfoListener = ksyInfoListener == null ? new com.ksyun.media.player.IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(com.ksyun.media.player.IMediaPlayer iMediaPlayer, int what, int extra) {
                // When the first video frame renders, a start report is sent only when
                // currentSourceUrl differs from the last reported one. Reloading or replaying the
                // same source therefore does not report twice. With no data source the report
                // carries empty id and type.
                if (what == android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    if (dataSource != null) {
                        if (TextUtils.isEmpty(lastReportedSource) || !lastReportedSource.equals(currentSourceUrl)) {
                            reportStart(dataSource);
                            lastReportedSource = currentSourceUrl;
                        }
                    } else {
                        if (TextUtils.isEmpty(lastReportedSource) || !lastReportedSource.equals(currentSourceUrl)) {
                            reportStart(null);
                            lastReportedSource = currentSourceUrl;

                        }
                    }
                }
                // Info code 50001 marks the wrapper as playing, independently of start().
                if (what == 50001) {
                    if (playStateListener != null) {
                        playing = true;
                        playStateListener.onPlayState(playing);
                    }
                }
                // Every info code, including the first-frame one, is still forwarded, with false
                // returned when no listener is set.
                return infoListener != null && infoListener.onInfo(MediaPlayer.this, what, extra);
            }
        } : ksyInfoListener;
        player.setOnInfoListener(ksyInfoListener);
    }

    @Override
    public void setOnPlayStateListener(OnPlayStateListener listener) {
        // Only stored; no immediate callback with the current state, so the listener first hears
        // of the next transition.
        playStateListener = listener;
    }

    @Override
    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    @Override
    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    @Override
    public boolean isLooping() {
        return player.isLooping();
    }

    @Override
    public void setTimeout(int connectTimeout, int readTimeout) {
        // Non-positive timeouts are clamped to 1 before reaching the library, e.g. (0, 30) becomes
        // (1, 30).
        connectTimeout = connectTimeout <= 0 ? 1 : connectTimeout;
        readTimeout = readTimeout <= 0 ? 1 : readTimeout;
        player.setTimeout(connectTimeout, readTimeout);
    }

    @Override
    public void setVideoScalingMode(int mode) {
        player.setVideoScalingMode(mode);
    }

    @Override
    public void reload(String url, boolean flushCache) {
        // Signals not playing but leaves the tracker running, unlike reset and stop.
        player.reload(url, flushCache);
        if (playStateListener != null) {
            playing = false;
            playStateListener.onPlayState(playing);
        }
    }

    @Override
    public void reload(String url, boolean flushCache, ReloadMode mode) {
        // Any other mode, including null, does nothing; this overload does not touch the play
        // state.
        if (mode == ReloadMode.RELOAD_MODE_FAST) {
            player.reload(url, flushCache, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_FAST);
        } else if (mode == ReloadMode.RELOAD_MODE_ACCURATE) {
            player.reload(url, flushCache, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
        }
    }

    @Override
    public void reload() {
        // Without an IDataSource, the player's current URL is reloaded with its cache flushed.
        // With one, a new play URL is fetched with increase true.
        if (getCurrentDataSource() == null) {
            reload(getDataSource(), true);
        } else {
            if (AuthUtil.isValid()) {
                requestSource(getCurrentDataSource(), true);
            } else {
                AuthUtil.auth(new Callback() {
                    @Override
                    public void onState(int what, String message, Object obj) {
                        if (what > 0) {
                            if (infoListener != null) infoListener.onInfo(MediaPlayer.this, what, 0);
                        } else if (what < 0) {
                            if (errorListener != null) errorListener.onError(MediaPlayer.this, what, 0);
                        }
                        // The URL request depends only on AuthUtil reporting valid after the
                        // callback, regardless of the code just forwarded.
                        if (AuthUtil.isValid()) requestSource(getCurrentDataSource(), true);
                    }
                });
            }
        }
    }

    @Override
    public void setBufferTimeMax(float second) {
        player.setBufferTimeMax(second);
    }

    @Override
    public Bitmap getScreenShot() {
        return player.getScreenShot();
    }

    @Override
    public boolean setRotateDegree(int degree) {
        return player.setRotateDegree(degree);
    }

    @Override
    public long getDecodedDataSize() {
        return player.getDecodedDataSize();
    }

    @Override
    public void setPlayerMute(int mute) {
        player.setPlayerMute(mute);
    }

    @Override
    public boolean setMirror(boolean isMirror) {
        // The flag is stored before the library call, so reset reapplies the requested value even
        // if this call returned false.
        mirror = isMirror;
        return player.setMirror(isMirror);
    }

    @Override
    public void setDecodeMode(IMediaPlayer.DecodeMode mode) {
        // Each interface mode maps to the library mode of the same name; any other value,
        // including null, leaves the decode mode unchanged.
        if (mode == DecodeMode.DECODE_MODE_AUTO) {
            player.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);
        } else if (mode == DecodeMode.DECODE_MODE_HARDWARE) {
            player.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_HARDWARE);
        } else if (mode == DecodeMode.DECODE_MODE_SOFTWARE) {
            player.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_SOFTWARE);
        }
    }
}
