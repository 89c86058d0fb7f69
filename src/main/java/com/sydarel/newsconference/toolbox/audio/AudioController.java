package com.sydarel.newsconference.toolbox.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;

/**
 * Drives the audio screen's controls from an {@link AudioPlayer}: the seek bar (progress and
 * buffer, dragging seeks), the elapsed and total time texts, and the pause button (selected while
 * playing, a tap toggles play/pause). The next and previous buttons call the listeners given to
 * the builder. Build it with {@link #newBuilder(SeekBar)} and hand it to
 * {@link AudioPlayer#setAudioController(AudioController)}.
 */
public class AudioController {

    /**
     * The seek bar counts in tenths of a percent: 250 is 30 s into a 120 s track.
     */
    private static final int SEEK_MAX = 1000;
    private static final int MSG_SHOW_PROGRESS = 1;

    private final SeekBar mSeekBar;
    private final TextView mCurrentTime;
    private final TextView mEndTime;
    private final View mPauseButton;

    private MediaController.MediaPlayerControl mPlayer;
    private boolean mDragging;

    private final StringBuilder mFormatBuilder = new StringBuilder();
    private final Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

    /**
     * While playing, redraws the progress on each whole second of the track.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_PROGRESS) {
                int pos = setProgress();
                if (!mDragging && mPlayer != null && mPlayer.isPlaying()) {
                    sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 1000 - (pos % 1000));
                }
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (!fromUser || mPlayer == null) {
                return;
            }
            long newPosition = (long) mPlayer.getDuration() * progress / SEEK_MAX;
            mPlayer.seekTo((int) newPosition);
            if (mCurrentTime != null) {
                mCurrentTime.setText(formatTime((int) newPosition));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // No ticks while the finger holds the thumb.
            mDragging = true;
            mHandler.removeMessages(MSG_SHOW_PROGRESS);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            show();
        }
    };

    public static Builder newBuilder(SeekBar seekBar) {
        return new Builder(seekBar);
    }

    private AudioController(Builder builder) {
        mSeekBar = builder.seekBar;
        mCurrentTime = builder.currentTime;
        mEndTime = builder.endTime;
        mPauseButton = builder.pauseButton;

        mSeekBar.setMax(SEEK_MAX);
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        if (mPauseButton != null) {
            mPauseButton.setOnClickListener(v -> togglePause());
        }
        if (builder.nextButton != null) {
            builder.nextButton.setOnClickListener(builder.nextListener);
        }
        if (builder.prevButton != null) {
            builder.prevButton.setOnClickListener(builder.prevListener);
        }
        reset();
    }

    void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mPlayer = player;
    }

    /**
     * Back to the empty state (no track open): times "--", bar at 0, pause button not selected.
     */
    void reset() {
        mHandler.removeMessages(MSG_SHOW_PROGRESS);
        mSeekBar.setProgress(0);
        mSeekBar.setSecondaryProgress(0);
        if (mCurrentTime != null) {
            mCurrentTime.setText("--");
        }
        if (mEndTime != null) {
            mEndTime.setText("--");
        }
        if (mPauseButton != null) {
            mPauseButton.setSelected(false);
        }
    }

    /**
     * Redraws progress and pause button now and keeps the progress ticking while playing.
     */
    void show() {
        if (mPauseButton != null && mPlayer != null) {
            mPauseButton.setSelected(mPlayer.isPlaying());
        }
        mHandler.removeMessages(MSG_SHOW_PROGRESS);
        mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
    }

    private void togglePause() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        show();
    }

    /**
     * Returns the position drawn, in ms.
     */
    private int setProgress() {
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (duration > 0) {
            mSeekBar.setProgress((int) (1000L * position / duration));
            // The buffer percent (0–100) is scaled to the bar's 0–1000.
            mSeekBar.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
            if (mEndTime != null) {
                mEndTime.setText(formatTime(duration));
            }
            if (mCurrentTime != null) {
                mCurrentTime.setText(formatTime(position));
            }
        }
        return position;
    }

    /**
     * 75 000 ms gives "01:15", 3 725 000 ms gives "1:02:05".
     */
    private String formatTime(int millis) {
        int totalSeconds = millis / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    public static class Builder {
        private final SeekBar seekBar;
        private TextView currentTime;
        private TextView endTime;
        private View nextButton;
        private View prevButton;
        private View pauseButton;
        private View.OnClickListener nextListener;
        private View.OnClickListener prevListener;

        private Builder(SeekBar seekBar) {
            this.seekBar = seekBar;
        }

        public Builder setCurrentTime(TextView currentTime) {
            this.currentTime = currentTime;
            return this;
        }

        public Builder setEndTime(TextView endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder setNextButton(View nextButton) {
            this.nextButton = nextButton;
            return this;
        }

        public Builder setPrevButton(View prevButton) {
            this.prevButton = prevButton;
            return this;
        }

        public Builder setPauseButton(View pauseButton) {
            this.pauseButton = pauseButton;
            return this;
        }

        public Builder setPrevNextListeners(View.OnClickListener next, View.OnClickListener prev) {
            this.nextListener = next;
            this.prevListener = prev;
            return this;
        }

        public AudioController build() {
            return new AudioController(this);
        }
    }
}
