/*
 * Provides the same bottom playback bar as AndroidMediaControlView, but drives the player class
 * from the com.galdeza video library, whose position and duration values are cast to int. The
 * constructors inflate and bind the controller layout. show attaches it and starts a Handler loop
 * that refreshes the seek bar and time labels on each whole second, while a delayed fade-out
 * message calls hide. Drags on the view change music volume or seek, and the seek bar works in
 * per-mille of the duration. Unlike the other class, each refresh also resyncs the pause button,
 * and owners get isShowing, showDefault and clearMessages to query visibility and stop the timed
 * jobs.
 */
package com.sydarel.newsconference.toolbox.widget.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galdeza.libs.video.video.MediaPlayer;
import com.galdeza.libs.video.video.base.IMediaPlayer;
import com.sydarel.newsconference.R;

import java.util.Formatter;
import java.util.Locale;

public class MediaControlView extends RelativeLayout implements
		MediaController.MediaPlayerControl {

	private View controllerView;

	private MediaPlayer mediaPlayer;

	/**
	 * Buffering percentage, 0–100, written by bufferListener from the library callback.
	 */
	private int bufferPercent = 0;

	StringBuilder formatBuilder;

	Formatter formatter;

	private SeekBar seekBar;

	private RelativeLayout.LayoutParams layoutParams;

	private TextView currentTimeView;

	private TextView endTimeView;

	private ImageView pauseButton;

	private ImageView fullButton;

	/**
	 * Starts true; canAutoHide returns true only after setLoadUrlState(false).
	 */
	private boolean urlLoaded = true;

	/**
	 * Tracks whether controllerView is attached; exposed through isShowing.
	 */
	private boolean showing;

	private AudioManager audioManager;

	private float downX;

	private float downY;

	private boolean scrolling = false;

	private boolean verticalSwipe = false;

	/**
	 * Orientation as last reported through setPortrait; the fullscreen button requests the other
	 * one.
	 */
	private boolean portrait = true;

	private Activity activity;

	private final View.OnClickListener pauseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			togglePlayPause();
			// Each tap resets the auto-hide countdown to 5 s.
			show(5000);
		}

	};

	private final View.OnClickListener fullClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (portrait) {
				// Relies on setMediaPlayer having supplied the activity.
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	};

	private IMediaPlayer.OnBufferingUpdateListener bufferListener = new IMediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(IMediaPlayer mp, int percent) {
			bufferPercent = percent;
		}
	};

	private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// A one-hour timeout holds the bar open while dragging, and stopping the refresh loop
			// keeps it from moving the thumb under the finger.
			show(3600000);
			dragging = true;
			handler.removeMessages(MSG_REFRESH_SEEK);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (!fromuser)
				return;
			// Maps per-mille progress to milliseconds: at a duration of 90000 ms, progress 500
			// seeks to 45000 ms, shown as 00:45. Uses mediaPlayer directly, so setMediaPlayer must
			// have run.
			long newposition = mediaPlayer.getDuration() * progress / 1000L;
			mediaPlayer.seekTo((int) newposition);
			if (currentTimeView != null)
				currentTimeView.setText(formatTime((int) newposition));
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			dragging = false;
			updateProgress();
			updatePauseState();
			show(DEFAULT_SHOW_TIME);

			// Restarts the loop that onStartTrackingTouch stopped.
			handler.sendEmptyMessage(MSG_REFRESH_SEEK);
		}
	};

	private boolean dragging;

	private static final int DEFAULT_SHOW_TIME = 5000;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int pos;
			switch (msg.what) {
			case MSG_FADE_OUT:
				hide();
				break;
			case MSG_REFRESH_SEEK:
				pos = updateProgress();
				if (!dragging && showing && mediaPlayer != null
						&& mediaPlayer.isPlaying()) {
					msg = obtainMessage(MSG_REFRESH_SEEK);
					// Waits until the next whole second of playback: at 7200 ms the delay is 800
					// ms. A paused player makes updateProgress return 0, and the loop is not
					// rescheduled.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
				}
				break;
			}
		}
	};

	private static final int MSG_FADE_OUT = 1;

	private static final int MSG_REFRESH_SEEK = 2;

	public MediaControlView(Context context) {
		super(context);
		init(context);
	}

	public MediaControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MediaControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The vertical branch moves the music stream volume one notch per call, between 0 and the
	 * maximum: up for a negative diff (finger moving up) and down for a positive one. The
	 * horizontal branch treats each pixel as one second: -4 px at 10000 ms seeks to 6000 ms.
	 * Targets at or below 0, or past the duration, are skipped.
	 */
	private void adjustVolumeOrSeek(float diff) {
		if (verticalSwipe) {
			int maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int volume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (diff < 0 && maxVolume > volume) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			} else if (diff > 0 && volume > 0) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			}
		} else {
			if (mediaPlayer != null) {
				int position = (int) mediaPlayer.getCurrentPosition();
				int duration = (int) mediaPlayer.getDuration();
				int newposition = (int) (position + diff * 1000);
				if (newposition > 0 && newposition <= duration) {
					mediaPlayer.seekTo(newposition);
				}
			}
		}
	}

	/**
	 * The seek bar must exist in the layout, since it is used without a check. Setting its max to
	 * 1000 defines the per-mille scale.
	 */
	private void bindViews(View view) {
		pauseButton = (ImageView) view.findViewById(com.sydarel.newsconference.R.id.pause);
		if (pauseButton != null) {
			pauseButton.requestFocus();
			pauseButton.setOnClickListener(pauseClickListener);
		}

		fullButton = (ImageView) view.findViewById(com.sydarel.newsconference.R.id.full);
		if (fullButton != null) {
			fullButton.setOnClickListener(fullClickListener);
		}

		currentTimeView = (TextView) view.findViewById(com.sydarel.newsconference.R.id.currentTime);
		endTimeView = (TextView) view.findViewById(com.sydarel.newsconference.R.id.endTime);

		seekBar = (SeekBar) view.findViewById(com.sydarel.newsconference.R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(seekListener);
		seekBar.setMax(1000);
	}

	/**
	 * 设置暂停/播放按钮的选中状态
	 * 
	 * @param selected
	 *            true选中，false不选中
	 */
	private void setPauseSelected(boolean selected) {
		pauseButton.setSelected(selected);
	}

	/**
	 * Truncates to whole seconds and shows hours only when present: 59999 ms gives 00:59, and
	 * 7261000 ms gives 2:01:01.
	 */
	private String formatTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		// Clears the shared builder the formatter writes into; otherwise each result would include
		// the previous ones.
		formatBuilder.setLength(0);
		return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes,
				seconds).toString() : formatter.format("%02d:%02d", minutes,
				seconds).toString();
	}

	private void init(Context context) {
		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		createView(context);

		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Anchors the bar at full width to the bottom of this layout.
		layoutParams.addRule(ALIGN_PARENT_BOTTOM);
	}

	/**
	 * 更新暂停/播放的状态
	 */
	private void updatePauseState() {
		if (controllerView == null || pauseButton == null)
			return;
		if (mediaPlayer == null)
			return;
		boolean isPlaying = isPlaying();
		pauseButton.setSelected(isPlaying);
	}

	/**
	 * 跳转到暂停或播放状态
	 */
	private void togglePlayPause() {
		if (mediaPlayer == null)
			return;
		boolean isPlaying = mediaPlayer.isPlaying();
		if (isPlaying) {
			mediaPlayer.pause();
		} else {
			mediaPlayer.start();
		}
		// Sets the selected state from the pre-toggle value, inverted, rather than reading it
		// again from the player.
		setPauseSelected(!isPlaying);
	}

	/**
	 * 更新视频进度的状态
	 * 
	 * @return 当前的进度的毫秒数
	 */
	private int updateProgress() {
		if (mediaPlayer == null || dragging) {
			return 0;
		}

		if (!mediaPlayer.isPlaying())
			return 0;
		int position = (int) mediaPlayer.getCurrentPosition();
		int duration = (int) mediaPlayer.getDuration();

		if (seekBar != null) {
			if (duration > 0) {
				// The 1000L forces long arithmetic: 30000 of 120000 ms gives 250. Skipped while
				// the duration is 0 or negative.
				long pos = 1000L * position / duration;
				seekBar.setProgress((int) pos);
			}
			int percent = getBufferPercentage();
			// Scales 0–100 buffering to 0–1000: 80% becomes 800.
			seekBar.setSecondaryProgress(percent * 10);
		}

		if (endTimeView != null)
			endTimeView.setText(formatTime(duration));
		if (currentTimeView != null)
			currentTimeView.setText(formatTime(position));
		// Resyncs the pause button on every refresh tick.
		updatePauseState();
		return position;
	}

	protected View createView(Context context) {
		// Inflated with no parent; show attaches it using layoutParams.
		controllerView = inflate(context, R.layout.view_media_controller, null);
		bindViews(controllerView);
		return controllerView;
	}

	/**
	 * A timeout of 0 schedules no fade-out; any other value replaces a pending one. A refresh is
	 * sent even if the bar was already visible.
	 */
	public void show(int timeout) {
		if (!showing && controllerView != null) {
			updateProgress();
			if (pauseButton != null)
				pauseButton.requestFocus();

			addView(controllerView, layoutParams);
			showing = true;
		}
		updatePauseState();
		handler.sendEmptyMessage(MSG_REFRESH_SEEK);

		if (timeout != 0) {
			handler.removeMessages(MSG_FADE_OUT);
			Message msg = handler.obtainMessage(MSG_FADE_OUT);
			handler.sendMessageDelayed(msg, timeout);
		}
	}

	public boolean isShowing() {
		return showing;
	}

	public boolean canAutoHide() {
		return !isPlaying() && isPortrait() && !urlLoaded;
	}

	public boolean isPortrait() {
		return portrait;
	}

	@Override
	public boolean canPause() {
		return false;
	}

	@Override
	public boolean canSeekBackward() {
		return false;
	}

	@Override
	public boolean canSeekForward() {
		return false;
	}

	public void showDefault() {
		// Uses the standard 5000 ms timeout.
		show(DEFAULT_SHOW_TIME);
	}

	public void hide() {
		if (controllerView == null)
			return;

		if (showing) {
			try {
				// Stops the refresh loop before detaching; a queued fade-out still fires and finds
				// showing false.
				handler.removeMessages(MSG_REFRESH_SEEK);
				removeView(controllerView);
			} catch (IllegalArgumentException ex) {
				Log.w("MediaController", "already removed");
			}
			showing = false;
		}
	}

	/**
	 * Cancels both timed jobs without changing visibility.
	 */
	public void clearMessages() {
		handler.removeMessages(MSG_FADE_OUT);
		handler.removeMessages(MSG_REFRESH_SEEK);
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public int getBufferPercentage() {
		if (mediaPlayer != null) {
			return bufferPercent;
		}
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		if (mediaPlayer != null)
			return (int) mediaPlayer.getCurrentPosition();
		return 0;
	}

	@Override
	public int getDuration() {
		if (mediaPlayer != null)
			return (int) mediaPlayer.getDuration();
		return 0;
	}

	@Override
	public boolean isPlaying() {
		if (mediaPlayer != null)
			return mediaPlayer.isPlaying();
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			scrolling = false;
			downX = event.getX();
			downY = event.getY();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float densityX = event.getX();
			float densityY = event.getY();

			if (!scrolling) {
				float diffX = Math.abs(densityX - downX);
				float diffY = Math.abs(densityY - downY);
				// Movement of 3 px on either axis starts a drag, after which the parent may not
				// intercept the gesture.
				if (diffX >= 3 || diffY >= 3) {
					scrolling = true;
					ViewParent parent = getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
				}
			}

			if (scrolling) {
				float diffX = densityX - downX;
				float diffY = densityY - downY;

				verticalSwipe = Math.abs(diffY) >= Math.abs(diffX);
				float value = verticalSwipe ? diffY : diffX;
				// Applies changes in steps of at least 3 px along the dominant axis and moves the
				// anchor after each step.
				if (Math.abs(value) >= 3) {
					adjustVolumeOrSeek(value);
					downX = densityX;
					downY = densityY;
				}
			}
			// Consumes move events, so super never sees them.
			return true;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			ViewParent parent = getParent();
			if (parent != null) {
				// Lets the parent intercept again once the gesture ends or is cancelled.
				parent.requestDisallowInterceptTouchEvent(false);
			}
			if (scrolling) {
				setPressed(false);
			}
			break;
		}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	@Override
	public void seekTo(int pos) {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(pos);
		}
	}

	public void setLoadUrlState(boolean urlLoaded) {
		this.urlLoaded = urlLoaded;
	}

	public void setMediaPlayer(Activity activity, MediaPlayer mediaPlayer) {
		this.activity = activity;
		this.mediaPlayer = mediaPlayer;
		// mediaPlayer must be non-null, since the buffer listener is registered on it.
		this.mediaPlayer.setOnBufferingUpdateListener(bufferListener);
	}

	public void setPortrait(boolean portrait) {
		this.portrait = portrait;
	}

	@Override
	public void start() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

}
