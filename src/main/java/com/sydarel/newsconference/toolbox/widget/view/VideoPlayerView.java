package com.sydarel.newsconference.toolbox.widget.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.galdeza.libs.video.video.VideoView;
import com.galdeza.libs.video.video.base.IDataSource;
import com.galdeza.libs.video.video.base.IMediaPlayer;

/**
 * The player of the video, audio and live screens: the galdeza VideoView (its MediaPlayer on a
 * TextureView), the cover image over it until the video plays (an audio keeps it), a loading
 * indicator, and the MlMediaController over the bottom, which a tap shows or hides.
 * setVideoPath (a URL) or setVideoDataSource (a video of the video platform, whose play URL the
 * MediaPlayer fetches first) chooses what to play and start() plays it. Once prepared it is
 * initialised (isInit) and plays; an error stops it, shows the cover again and is kept
 * (isVodVideoError) until another source is started.
 */
public class VideoPlayerView extends FrameLayout {

    private final VideoView videoView;
    private final ImageView coverView;
    private final ProgressBar loadingView;
    private MlMediaController mediaController;

    private boolean audio;
    private String videoPath;
    private IDataSource dataSource;
    private boolean init;
    private boolean vodVideoError;

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context, null, 0);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(View.GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        videoView.setScreenOnWhilePlaying(true);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                init = true;
                loadingView.setVisibility(View.GONE);
                if (!audio) coverView.setVisibility(View.GONE);
                mp.start();
                if (mediaController != null) {
                    mediaController.setMediaPlayer(mp);
                    mediaController.show();
                }
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                showError();
                return true;
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    loadingView.setVisibility(View.GONE);
                }
                return false;
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (mediaController != null) mediaController.show();
            }
        });
        videoView.setOnPlayStateListener(new IMediaPlayer.OnPlayStateListener() {
            @Override
            public void onPlayState(boolean playing) {
                if (mediaController != null && init) mediaController.updateProgress();
            }
        });
        videoView.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                if (mediaController != null) mediaController.setBufferPercentage(percent);
            }
        });
        videoView.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                if (mediaController != null && init) mediaController.updateProgress();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaController == null || !init) return;
                if (mediaController.isShowing()) {
                    mediaController.hide();
                } else {
                    mediaController.show();
                }
            }
        });
    }

    /** An audio plays under its cover image, which stays shown. */
    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    /** The cover image shown until the video plays; an empty path leaves it as it is. */
    public void setImagePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            Glide.with(getContext()).load(path).into(coverView);
        }
    }

    public void setMediaController(MlMediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
            removeView(mediaController);
        }
        mediaController = controller;
        if (controller != null) {
            addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            if (init) controller.setMediaPlayer(videoView.getMediaPlayer());
        }
    }

    public MlMediaController getMediaController() {
        return mediaController;
    }

    /** Plays this URL at the next start(). */
    public void setVideoPath(String path) {
        videoPath = path;
        dataSource = null;
        init = false;
    }

    /** Plays this video of the video platform at the next start(). */
    public void setVideoDataSource(IDataSource source) {
        dataSource = source;
        videoPath = null;
        init = false;
    }

    /** Loads and plays the source set last; once it is playing, resumes it after a pause. */
    public void start() {
        IMediaPlayer player = videoView.getMediaPlayer();
        if (init) {
            player.start();
            return;
        }
        vodVideoError = false;
        if (mediaController != null) mediaController.setMediaPlayer(null);
        coverView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        if (dataSource != null) {
            // The MediaPlayer resets and prepares itself once the play URL has come.
            player.setDataSource(dataSource);
            return;
        }
        if (TextUtils.isEmpty(videoPath)) {
            showError();
            return;
        }
        try {
            player.reset();
            player.setDataSource(videoPath);
            player.prepareAsync();
        } catch (Exception e) {
            showError();
        }
    }

    private void showError() {
        vodVideoError = true;
        loadingView.setVisibility(View.GONE);
        coverView.setVisibility(View.VISIBLE);
        if (mediaController != null) {
            mediaController.hide();
            mediaController.setMediaPlayer(null);
        }
    }

    public void release() {
        if (mediaController != null) {
            mediaController.hide();
            mediaController.setMediaPlayer(null);
        }
        init = false;
        videoView.getMediaPlayer().release();
    }

    public boolean isInit() {
        return init;
    }

    public boolean isVodVideoError() {
        return vodVideoError;
    }

    /** Landscape fills the given screen size; portrait fills the parent again. */
    public void onConfigurationChanged(Configuration newConfig, int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            params.width = landscape ? width : ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = landscape ? height : ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(params);
        }
        if (mediaController != null && init) mediaController.show();
    }

    /** The bar over the player may be dragged up (collapsed) only while nothing plays. */
    public boolean canDragging() {
        return !videoView.getMediaPlayer().getPlayState();
    }
}
