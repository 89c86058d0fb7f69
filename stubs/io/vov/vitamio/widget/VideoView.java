/*
 * Stand-in for the Vitamio video player (io.vov.vitamio), which no registry here serves: Vitamio's
 * VideoView on top of android.widget.VideoView, with Vitamio's listeners and its video layouts
 * (original size, fit inside, stretch, zoom to fill).
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {
    /**
     * These four layout codes are private in this stub, so callers pass the plain numbers;
     * Vitamio's VideoView exposes them as public constants such as VIDEO_LAYOUT_SCALE.
     */
    private static final int VIDEO_LAYOUT_ORIGIN = 0;
    private static final int VIDEO_LAYOUT_SCALE = 1;
    private static final int VIDEO_LAYOUT_STRETCH = 2;
    private static final int VIDEO_LAYOUT_ZOOM = 3;

    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    private int videoWidth;
    private int videoHeight;
    private int videoLayout = VIDEO_LAYOUT_SCALE;
    private float aspectRatio;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(mp -> {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            requestLayout();
            if (preparedListener != null) preparedListener.onPrepared(new MediaPlayer(mp));
        });
        super.setOnErrorListener((mp, what, extra) ->
                errorListener != null && errorListener.onError(new MediaPlayer(mp), what, extra));
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    /**
     * layout: 0 the video's own size, 1 as large as fits keeping its shape, 2 the whole view, 3 the
     * whole view keeping its shape (cropped). aspectRatio (width/height) replaces the video's own
     * when above 0.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        // Vitamio sizes the view against the screen's display metrics and sets its layout params
        // here, but this stub only stores the choice and lets onMeasure fit the video into what
        // the parent offers.
        this.videoLayout = layout;
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int availableWidth = getDefaultSize(videoWidth, widthMeasureSpec);
        int availableHeight = getDefaultSize(videoHeight, heightMeasureSpec);
        float ratio = aspectRatio > 0 ? aspectRatio : (float) videoWidth / videoHeight;
        float availableRatio = (float) availableWidth / availableHeight;
        int width;
        int height;
        switch (videoLayout) {
            case VIDEO_LAYOUT_ORIGIN:
                height = Math.min(videoHeight, availableHeight);
                width = Math.min((int) (height * ratio), availableWidth);
                break;
            case VIDEO_LAYOUT_STRETCH:
                width = availableWidth;
                height = availableHeight;
                break;
            case VIDEO_LAYOUT_ZOOM:
                if (ratio > availableRatio) {
                    height = availableHeight;
                    width = (int) (height * ratio);
                } else {
                    width = availableWidth;
                    height = (int) (width / ratio);
                }
                break;
            case VIDEO_LAYOUT_SCALE:
            default:
                if (ratio > availableRatio) {
                    width = availableWidth;
                    height = (int) (width / ratio);
                } else {
                    height = availableHeight;
                    width = (int) (height * ratio);
                }
                break;
        }
        setMeasuredDimension(width, height);
    }
}
