package com.sydarel.newsconference.toolbox.widget.view;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galdeza.libs.video.video.base.IMediaPlayer;
import com.sydarel.newsconference.R;

import java.util.Locale;

/**
 * The control bar (layout view_media_controller) a VideoPlayerView shows over its bottom:
 * play/pause (selected while playing), elapsed and total time, seek bar, and the full-screen
 * button, whose clicks go to the listener given with OnFullClickListener. Mode "LIVE" has no times
 * and no seek bar, as a live stream has no length; "PLAY" has them. Once shown it hides itself
 * after SHOW_TIME without use, and while shown and playing it updates the progress every second.
 */
public class MlMediaController extends FrameLayout {

    private static final int SHOW_TIME = 5000;

    private final boolean live;
    private final ImageView pauseButton;
    private final ImageView fullButton;
    private final TextView currentTimeView;
    private final TextView endTimeView;
    private final SeekBar seekBar;

    private IMediaPlayer player;
    private int bufferPercent;
    private boolean dragging;

    private final Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            long position = updateProgress();
            if (isShowing() && !dragging && player != null && player.isPlaying()) {
                // The next refresh falls on the next whole second of playback.
                postDelayed(this, 1000 - position % 1000);
            }
        }
    };

    public MlMediaController(Activity activity, String mode) {
        super(activity);
        live = "LIVE".equals(mode);
        inflate(activity, R.layout.view_media_controller, this);
        pauseButton = (ImageView) findViewById(R.id.pause);
        fullButton = (ImageView) findViewById(R.id.full);
        currentTimeView = (TextView) findViewById(R.id.currentTime);
        endTimeView = (TextView) findViewById(R.id.endTime);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setMax(1000);
        if (live) {
            currentTimeView.setVisibility(View.GONE);
            endTimeView.setVisibility(View.GONE);
            // Keeps its room, so the full-screen button stays at the right end.
            seekBar.setVisibility(View.INVISIBLE);
        }
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) return;
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                show();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && player != null) {
                    currentTimeView.setText(formatTime(player.getDuration() * progress / 1000L));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                removeCallbacks(fadeOut);
                removeCallbacks(refresh);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                if (player != null) {
                    player.seekTo(player.getDuration() * bar.getProgress() / 1000L);
                }
                show();
            }
        });
        // Taps on the bar stay on the bar and do not reach the player below it.
        setClickable(true);
        setVisibility(View.GONE);
    }

    /** Sets the full-screen button's click listener. */
    public void OnFullClickListener(OnClickListener listener) {
        fullButton.setOnClickListener(listener);
    }

    /** The player the bar controls; null while there is none ready. */
    void setMediaPlayer(IMediaPlayer player) {
        this.player = player;
        bufferPercent = 0;
        updateProgress();
    }

    void setBufferPercentage(int percent) {
        bufferPercent = percent;
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /** Shows the bar for SHOW_TIME from now. */
    public void show() {
        setVisibility(View.VISIBLE);
        removeCallbacks(refresh);
        post(refresh);
        removeCallbacks(fadeOut);
        postDelayed(fadeOut, SHOW_TIME);
    }

    public void hide() {
        removeCallbacks(fadeOut);
        removeCallbacks(refresh);
        setVisibility(View.GONE);
    }

    /** Shows play state, times and progress; returns the position in ms. */
    long updateProgress() {
        if (player == null) {
            pauseButton.setSelected(false);
            return 0;
        }
        pauseButton.setSelected(player.isPlaying());
        long position = player.getCurrentPosition();
        if (!live && !dragging) {
            long duration = player.getDuration();
            if (duration > 0) {
                seekBar.setProgress((int) (1000L * position / duration));
            }
            seekBar.setSecondaryProgress(bufferPercent * 10);
            currentTimeView.setText(formatTime(position));
            endTimeView.setText(formatTime(duration));
        }
        return position;
    }

    /** 65000 ms gives "01:05", 3725000 ms gives "1:02:05". */
    private static String formatTime(long timeMs) {
        long totalSeconds = Math.max(timeMs, 0) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
