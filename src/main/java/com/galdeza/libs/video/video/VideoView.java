/*
 * Connects a MediaPlayer to a TextureView's surface and keeps the picture scaled to the video's
 * shape. The constructor creates the player and registers the view's own listener fields on it.
 * Those fields update the size and screen-on state, then forward each event to the app listener
 * current at that moment. The surface follows the TextureView's lifecycle: it is wrapped and given
 * to the player when available, and detached and released when destroyed. Scaling is recomputed
 * whenever the video size, the view size or the scaling mode changes.
 */
package com.galdeza.libs.video.video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.galdeza.libs.video.video.base.IMediaPlayer;

/**
 * Shows a MediaPlayer (currentMediaPlayer, made with the view) on a TextureView. The picture keeps
 * its aspect ratio: it fits inside the view, or fills it cropped when the scaling mode is
 * VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING (android.media.MediaPlayer's values). The view's
 * own listeners, attached to currentMediaPlayer, keep the picture size and the screen-on state and
 * hand each event on to the listener set on the view. The setters apply a setting to
 * currentMediaPlayer.
 */
public class VideoView extends TextureView implements TextureView.SurfaceTextureListener {

    protected Context context;
    protected MediaPlayer currentMediaPlayer;
    /**
     * Set while the texture exists and null after it is destroyed.
     */
    protected SurfaceTexture surfaceTexture;
    /**
     * Read by applyScaling: cropping fills the view, and any other mode fits inside it.
     */
    protected int scalingMode = android.media.MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;
    private Surface videoSurface;

    /**
     * Kept here because onPlayState needs it to decide keep-screen-on.
     */
    private boolean screenOnWhilePlaying = false;
    /**
     * Zero until the player first reports a size, which keeps applyScaling idle.
     */
    private int videoWidth, videoHeight;

    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private IMediaPlayer.OnPlayStateListener playStateListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnInfoListener infoListener;
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener;

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setSurfaceTextureListener(this);
        // Field initializers run after super() and before this body, so the listener fields passed
        // below are already set.
        currentMediaPlayer = new MediaPlayer(context);
        currentMediaPlayer.setOnPreparedListener(onPreparedListener);
        currentMediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
        currentMediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
        currentMediaPlayer.setOnPlayStateListener(onPlayStateListener);
        currentMediaPlayer.setOnCompletionListener(onCompletionListener);
        currentMediaPlayer.setOnErrorListener(onErrorListener);
        currentMediaPlayer.setOnInfoListener(onInfoListener);
        currentMediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
    }

    /** The player on screen. */
    public IMediaPlayer getMediaPlayer() {
        return currentMediaPlayer;
    }

    protected IMediaPlayer.OnPreparedListener onPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            if (preparedListener != null) preparedListener.onPrepared(mp);
        }
    };

    protected IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            // Only width:height sets the aspect ratio; sarNum and sarDen are not used.
            videoWidth = width;
            videoHeight = height;
            applyScaling();
        }
    };

    protected IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            if (bufferingUpdateListener != null) bufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
    };

    protected IMediaPlayer.OnPlayStateListener onPlayStateListener = new IMediaPlayer.OnPlayStateListener() {
        @Override
        public void onPlayState(boolean playing) {
            // Keeps the screen on only while the setting is on and the player plays, so a pause
            // clears it.
            setKeepScreenOn(screenOnWhilePlaying && playing);
            if (playStateListener != null) playStateListener.onPlayState(playing);
        }
    };

    protected IMediaPlayer.OnCompletionListener onCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (completionListener != null) completionListener.onCompletion(mp);
        }
    };

    protected IMediaPlayer.OnErrorListener onErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // False when no app listener is set, otherwise the app listener's own answer;
            // onInfoListener below works the same way.
            return errorListener != null && errorListener.onError(mp, what, extra);
        }
    };

    protected IMediaPlayer.OnInfoListener onInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            return infoListener != null && infoListener.onInfo(mp, what, extra);
        }
    };

    protected IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            if (seekCompleteListener != null) seekCompleteListener.onSeekComplete(mp);
        }
    };

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    public void setOnPlayStateListener(IMediaPlayer.OnPlayStateListener listener) {
        playStateListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        // Releases a Surface left from an earlier texture before wrapping the new one, so only one
        // Surface is held.
        if (videoSurface != null) videoSurface.release();
        videoSurface = new Surface(surface);
        currentMediaPlayer.setSurface(videoSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        applyScaling();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceTexture = null;
        try {
            currentMediaPlayer.setSurface(null);
        } catch (IllegalStateException e) {
            // The player was already released by its owner.
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture; the view draws nothing
        // into it afterwards.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view size and the texture size each trigger a rescale, because either may change
        // first.
        applyScaling();
    }

    /**
     * A TextureView stretches the picture over the whole view; this scales it back to the video's
     * aspect ratio, inside the view or, with cropping, over it.
     */
    private void applyScaling() {
        int width = getWidth();
        int height = getHeight();
        // Returns until both sizes are known, which also avoids dividing by zero.
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) return;
        // E.g. a 1080x1920 view and a 1920x1080 video give scaleX 0.5625 and scaleY about 1.778.
        // Fit takes 0.5625, a full-width band about 607 high; crop takes 1.778, full height with
        // the sides cut off.
        float scaleX = (float) width / videoWidth;
        float scaleY = (float) height / videoHeight;
        float scale = scalingMode == android.media.MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
                ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        Matrix matrix = new Matrix();
        // The TextureView already stretches the picture to width×height, so each factor is the
        // wanted size over the view size. For the fit example that gives (1, about 0.316); the
        // pivot at the centre keeps the picture centred.
        matrix.setScale(videoWidth * scale / width, videoHeight * scale / height, width / 2f, height / 2f);
        setTransform(matrix);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        screenOnWhilePlaying = screenOn;
        currentMediaPlayer.setScreenOnWhilePlaying(screenOn);
        // Applies the setting at once from the player's current state, without waiting for the
        // next onPlayState.
        setKeepScreenOn(screenOn && currentMediaPlayer.getPlayState());
    }

    /**
     * This and the setters below pass straight to the player and keep no copy in the view, except
     * setVideoScalingMode.
     */
    public boolean setMirror(boolean mirror) {
        return currentMediaPlayer.setMirror(mirror);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        currentMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    public void setTimeout(int connectTimeout, int readTimeout) {
        currentMediaPlayer.setTimeout(connectTimeout, readTimeout);
    }

    public void setBufferTimeMax(float second) {
        currentMediaPlayer.setBufferTimeMax(second);
    }

    public boolean setRotateDegree(int rotateDegree) {
        return currentMediaPlayer.setRotateDegree(rotateDegree);
    }

    public void setPlayerMute(int state) {
        currentMediaPlayer.setPlayerMute(state);
    }

    public void setVideoScalingMode(int mode) {
        // Stored for applyScaling as well as passed on, then the picture is rescaled at once.
        scalingMode = mode;
        currentMediaPlayer.setVideoScalingMode(mode);
        applyScaling();
    }

    public void setDecodeMode(IMediaPlayer.DecodeMode mode) {
        currentMediaPlayer.setDecodeMode(mode);
    }
}
