/*
 * Plays a second video in the background and swaps it in for the one on screen. A switchVideo call
 * builds a fresh pending MediaPlayer, gives it the stored settings and prepares it. Once prepared
 * it is paused and reported, switchVideoStart(mills) seeks it, and switchVideoStart() hands it the
 * surface, releases the current player and makes it current with the view's own listeners. The
 * settings setters pass each value to the parent view and also record it, so each new pending
 * player starts with the same settings. releaseSwitchVideo drops a pending player that was never
 * swapped in.
 */
package com.galdeza.libs.video.video;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;

import com.galdeza.libs.util.auth.AuthUtil;
import com.galdeza.libs.video.data.network.DataLoader;
import com.galdeza.libs.video.video.base.IDataSource;
import com.galdeza.libs.video.video.base.IMediaPlayer;
import com.galdeza.libs.video.video.base.ISwitchVideoView;

import java.io.FileDescriptor;
import java.util.Map;

public class SwitchVideoView extends VideoView implements ISwitchVideoView {

    //成员变量 Media Player
    private MediaPlayer mediaPlayer;

    // Settings
    private boolean screenOnWhilePlaying = false; //设置屏幕常亮
    private boolean mirror = false;//镜像
    /**
     * -100 marks a value as never set, here and in the fields below it. applySettings skips a
     * value still at -100, so the new player keeps its own default; for example, if setVolume was
     * never called, no setVolume call reaches the new player.
     */
    private float volumeLeft = -100, volumeRight = -100; //音量
    private int connectTimeout = -100, readTimeout = -100;//链接超时和读取超时
    private float bufferTimeMax = -100;//缓冲最大时间
    private int rotateDegree = -100;//旋转度数
    private int playerMute = -100;//是否 MUTED
    private int videoScalingMode = -100;//缩放模式
    /**
     * null plays the same role for the decode mode as -100 does for the numeric settings.
     */
    private IMediaPlayer.DecodeMode decodeMode = null;

    //监听
    private ISwitchVideoView.OnSwitchVideoPreparedListener switchPreparedListener;//视频准备回调
    private ISwitchVideoView.OnSwitchVideoErrorListener switchErrorListener;//视频错误回调
    private ISwitchVideoView.OnSwitchVideoSeekCompleteListener switchSeekCompleteListener;//完成视频Seek 回调

    public SwitchVideoView(Context context) {
        this(context, null);
    }

    public SwitchVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void switchVideo(Context context, Uri url) {
        if (url != null) {
            try {
                // Any earlier pending player is released inside createMediaPlayer, so at most one
                // is being prepared. prepareAsync returns at once and the result arrives through
                // preparedListener or errorListener.
                createMediaPlayer();
                // Pass everything to the MediaPlayer
                mediaPlayer.setDataSource(context, url);
                // Prepare
                mediaPlayer.prepareAsync();
            } catch (Exception exception) {
                // A failure while setting the source or preparing is logged and then passed, with
                // what -6003, to errorListener, which forwards it to the switch error listener.
                mediaPlayer.reportError("播放", "视频操作错误", exception);
                if (errorListener != null) {
                    errorListener.onError(mediaPlayer, -6003, 0);
                }
            }
        }
    }

    @Override
    public void switchVideo(Context context, Uri uri, Map<String, String> headers) {
        // Does nothing when either the uri or the header map is null, so a request without headers
        // must use the two-argument overload.
        if (uri != null && headers != null) {
            try {
                createMediaPlayer();
                // Pass everything to the MediaPlayer
                mediaPlayer.setDataSource(context, uri, headers);
                // Prepare
                mediaPlayer.prepareAsync();
            } catch (Exception exception) {
                mediaPlayer.reportError("播放", "视频操作错误", exception);
                if (errorListener != null) {
                    errorListener.onError(mediaPlayer, -6003, 0);
                }
            }
        }
    }

    @Override
    public void switchVideo(FileDescriptor fileDescriptor) {
        if (fileDescriptor != null) {
            try {
                createMediaPlayer();
                // Pass everything to the MediaPlayer
                mediaPlayer.setDataSource(fileDescriptor);
                // Prepare
                mediaPlayer.prepareAsync();
            } catch (Exception exception) {
                mediaPlayer.reportError("播放", "视频操作错误", exception);
                if (errorListener != null) {
                    errorListener.onError(mediaPlayer, -6003, 0);
                }
            }
        }
    }

    @Override
    public void switchVideo(String uri) {
        if (uri != null) {
            try {
                createMediaPlayer();
                // Pass everything to the MediaPlayer
                mediaPlayer.setDataSource(uri);
                // Prepare
                mediaPlayer.prepareAsync();
            } catch (Exception exception) {
                mediaPlayer.reportError("播放", "视频操作错误", exception);
                if (errorListener != null) {
                    errorListener.onError(mediaPlayer, -6003, 0);
                }
            }
        }
    }

    @Override
    public void switchVideo(IDataSource dataSource) {
        if (dataSource != null) {
            createMediaPlayer();
            mediaPlayer.setDataSource(dataSource);
        }
    }

    //创建 Media Player
    private void createMediaPlayer() {
        AuthUtil.cancel();
        DataLoader.cancelInfoRequests();
        // The old pending player is released only if it has not yet become the current player;
        // releasing the current one would stop the video on screen.
        if (mediaPlayer != null && !mediaPlayer.equals(currentMediaPlayer)) {
            mediaPlayer.release();
        }
        //新的MediaPlayer
        mediaPlayer = new MediaPlayer(context);
        // Only the switch listeners are wired here; the view's regular listeners are attached at
        // the swap.
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
        applySettings(mediaPlayer);
    }


    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer preparedMP) {
            // Pausing keeps the prepared video from running ahead while it waits for the seek and
            // the swap; switchVideoStart() later calls start on it.
            preparedMP.pause(); //暂停新视频，等待 seek 结束后切换
            if (switchPreparedListener != null) {
                switchPreparedListener.onSwitchVideoPrepared(preparedMP);
            }
        }
    };

    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            if (switchErrorListener != null) {
                switchErrorListener.onSwitchVideoError(mp, what, extra);
            }
            return false;
        }
    };

    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer completeMP) {
            if (switchSeekCompleteListener != null) {
                switchSeekCompleteListener.onSwitchVideoSeekComplete(completeMP);
            }
        }
    };


    //设置视频监听
    public void setOnSwitchVideoPreparedListener(ISwitchVideoView.OnSwitchVideoPreparedListener listener) {
        switchPreparedListener = listener;
    }

    public void setOnSwitchVideoErrorListener(ISwitchVideoView.OnSwitchVideoErrorListener listener) {
        switchErrorListener = listener;
    }

    /**
     * Despite its name, this sets the seek-complete listener.
     */
    public void setOnSwitchVideoCompleteListener(ISwitchVideoView.OnSwitchVideoSeekCompleteListener listener) {
        switchSeekCompleteListener = listener;
    }

    @Override
    public void switchVideoStart(long mills) {
        // Has no effect when there is no pending player or it is already current. Otherwise the
        // paused pending player is moved to mills, and the end of the seek is reported through
        // seekCompleteListener.
        if (mediaPlayer != null && !mediaPlayer.equals(currentMediaPlayer)) {
            //开始 seek
            mediaPlayer.seekTo(mills, true);
        }
    }

    @Override
    public void switchVideoStart() {
        //真切换
        if (mediaPlayer != null && !mediaPlayer.equals(currentMediaPlayer)) {
            // The surface goes to the new player before the old one is released, so the picture
            // moves over in one step. Without a surfaceTexture, no surface is set on the new
            // player here.
            if (surfaceTexture != null) {
                mediaPlayer.setSurface(new Surface(surfaceTexture));
            }
            // The old player's display and every listener are cleared before release, so none of
            // its late callbacks reach the view.
            currentMediaPlayer.setDisplay(null);
            currentMediaPlayer.setOnPreparedListener(null);
            currentMediaPlayer.setOnVideoSizeChangedListener(null);
            currentMediaPlayer.setOnBufferingUpdateListener(null);
            currentMediaPlayer.setOnPlayStateListener(null);
            currentMediaPlayer.setOnCompletionListener(null);
            currentMediaPlayer.setOnErrorListener(null);
            currentMediaPlayer.setOnInfoListener(null);
            currentMediaPlayer.setOnSeekCompleteListener(null);
            currentMediaPlayer.release();
            // From here mediaPlayer and currentMediaPlayer are the same object. A repeated
            // switchVideoStart or releaseSwitchVideo then leaves the live player alone until
            // switchVideo makes another.
            currentMediaPlayer = mediaPlayer;
            // The view's own listeners replace the switch listeners set in createMediaPlayer.
            currentMediaPlayer.setOnPreparedListener(onPreparedListener);
            currentMediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
            currentMediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
            currentMediaPlayer.setOnPlayStateListener(onPlayStateListener);
            currentMediaPlayer.setOnCompletionListener(onCompletionListener);
            currentMediaPlayer.setOnErrorListener(onErrorListener);
            currentMediaPlayer.setOnInfoListener(onInfoListener);
            currentMediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
            currentMediaPlayer.start();
            // Reapplies the view's scaling mode through the override below, which also records it
            // for later players.
            setVideoScalingMode(scalingMode);
        }
    }

    @Override
    public IMediaPlayer getSwitchMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public void releaseSwitchVideo() {
        // Releases the player mediaPlayer refers to, unless it is already current, and clears the
        // reference. The next switchVideo creates a new one.
        if (mediaPlayer != null) {
            if (!mediaPlayer.equals(currentMediaPlayer)) {
                mediaPlayer.release();
            }
            mediaPlayer = null;
        }
    }

    //把保存的设置应用到新的播放器
    private void applySettings(MediaPlayer mediaPlayer) {
        if (mediaPlayer == null) {
            return;
        }
        // Screen-on and mirror have no never-set marker and are always applied; both are false
        // until their setters run.
        mediaPlayer.setScreenOnWhilePlaying(screenOnWhilePlaying);
        mediaPlayer.setMirror(mirror);
        // Volume and timeout are applied if either value of the pair was set. Both values go
        // through, so one still at -100 is passed on as -100.
        if (volumeLeft != -100 || volumeRight != -100) {
            mediaPlayer.setVolume(volumeLeft, volumeRight);
        }
        if (connectTimeout != -100 || readTimeout != -100) {
            mediaPlayer.setTimeout(connectTimeout, readTimeout);
        }
        if (bufferTimeMax != -100) {
            mediaPlayer.setBufferTimeMax(bufferTimeMax);
        }
        if (rotateDegree != -100) {
            mediaPlayer.setRotateDegree(rotateDegree);
        }

        if (playerMute != -100) {
            mediaPlayer.setPlayerMute(playerMute);
        }
        if (videoScalingMode != -100) {
            mediaPlayer.setVideoScalingMode(videoScalingMode);
        }
        if (decodeMode != null) {
            mediaPlayer.setDecodeMode(decodeMode);
        }
    }

    /**
     * Each setter from here down passes the value to the parent view and stores it for
     * applySettings. setMirror and setRotateDegree store the value first and return the parent's
     * result.
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        super.setScreenOnWhilePlaying(screenOn);
        screenOnWhilePlaying = screenOn;
    }

    @Override
    public boolean setMirror(boolean mirror) {
        this.mirror = mirror;
        return super.setMirror(mirror);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        super.setVolume(leftVolume, rightVolume);
        volumeLeft = leftVolume;
        volumeRight = rightVolume;
    }

    @Override
    public void setTimeout(int connectTimeout, int readTimeout) {
        super.setTimeout(connectTimeout, readTimeout);
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    @Override
    public void setBufferTimeMax(float second) {
        super.setBufferTimeMax(second);
        this.bufferTimeMax = second;
    }

    @Override
    public boolean setRotateDegree(int rotateDegree) {
        this.rotateDegree = rotateDegree;
        return super.setRotateDegree(rotateDegree);
    }

    @Override
    public void setPlayerMute(int state) {
        super.setPlayerMute(state);
        this.playerMute = state;
    }

    @Override
    public void setVideoScalingMode(int mode) {
        super.setVideoScalingMode(mode);
        this.videoScalingMode = mode;
    }

    @Override
    public void setDecodeMode(IMediaPlayer.DecodeMode mode) {
        super.setDecodeMode(mode);
        this.decodeMode = mode;
    }
}
