/*
 * Provides a playback bar over an android.media.MediaPlayer, placed at the bottom of this layout.
 * The constructors inflate the controller layout once, show adds it to this layout and hide
 * removes it. A Handler runs two timed jobs: a fade-out that calls hide, and a progress refresh
 * that reschedules itself to the next whole second while the bar is visible and the player plays.
 * Drags on the view change music volume (vertical) or playback position (horizontal), and the seek
 * bar maps its 0–1000 range onto the duration. setMediaPlayer must be called before the controls
 * are used, since the seek and fullscreen listeners dereference the player and activity directly.
 */
package com.sydarel.newsconference.toolbox.widget.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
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

import com.sydarel.newsconference.R;

import java.util.Formatter;
import java.util.Locale;

public class AndroidMediaControlView extends RelativeLayout implements
		MediaController.MediaPlayerControl {

	private View controllerView;

	private MediaPlayer mediaPlayer;

	/**
	 * Latest buffered percentage (0–100) reported through bufferListener and read by
	 * getBufferPercentage.
	 */
	private int bufferPercent = 0;

	/**
	 * Reused buffer behind formatter; formatTime empties it before each call.
	 */
	StringBuilder formatBuilder;

	Formatter formatter;

	private SeekBar seekBar;

	private RelativeLayout.LayoutParams layoutParams;

	private TextView currentTimeView;

	private TextView endTimeView;

	private ImageView pauseButton;

	private ImageView fullButton;

	/**
	 * Starts true, so canAutoHide stays false until setLoadUrlState(false) is called.
	 */
	private boolean urlLoaded = true;

	/**
	 * True while controllerView is attached; keeps show from adding it twice and stops the refresh
	 * loop once hidden.
	 */
	private boolean showing;

	private AudioManager audioManager;

	/**
	 * Anchor of the current drag, moved forward each time a step of at least 3 px is applied.
	 */
	private float downX;

	private float downY;

	private boolean scrolling = false;

	/**
	 * Recomputed on each move from whichever axis dominates; adjustVolumeOrSeek uses it to choose
	 * volume or seek.
	 */
	private boolean verticalSwipe = false;

	/**
	 * Set only through setPortrait; the fullscreen button requests the opposite orientation.
	 */
	private boolean portrait = true;

	private Activity activity;

	private final View.OnClickListener pauseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			togglePlayPause();
			// Restarts the 5 s auto-hide countdown after each tap.
			show(5000);
		}

	};

	private final View.OnClickListener fullClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (portrait) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	};

	private MediaPlayer.OnBufferingUpdateListener bufferListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			bufferPercent = percent;
		}
	};

	private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// A one-hour timeout keeps the bar up during the drag, and the refresh loop is stopped
			// so it cannot move the thumb under the finger.
			show(3600000);
			dragging = true;
			handler.removeMessages(MSG_REFRESH_SEEK);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {
			if (!fromuser)
				return;
			// Progress is per-mille because bindViews sets max 1000: at a duration of 200000 ms,
			// progress 250 gives 50000 ms, shown as 00:50. The long cast keeps the product from
			// overflowing int.
			long newposition = (long) mediaPlayer.getDuration() * progress / 1000L;
			mediaPlayer.seekTo((int) newposition);
			if (currentTimeView != null)
				currentTimeView.setText(formatTime((int) newposition));
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			dragging = false;
			updateProgress();
			updatePauseState();
			// Replaces the one-hour timeout with the normal 5 s fade-out.
			show(DEFAULT_SHOW_TIME);

			handler.sendEmptyMessage(MSG_REFRESH_SEEK);
		}
	};

	/**
	 * True while the user holds the seek bar thumb; updateProgress and the refresh loop do nothing
	 * during it.
	 */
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
					// Aligns the next tick to the next whole second: at 12340 ms it waits 660 ms.
					// When playback is paused the loop is not rescheduled, so a later show
					// restarts it.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
				}
				break;
			}
		}
	};

	private static final int MSG_FADE_OUT = 1;

	private static final int MSG_REFRESH_SEEK = 2;

	public AndroidMediaControlView(Context context) {
		super(context);
		init(context);
	}

	public AndroidMediaControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AndroidMediaControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Vertical drags step the music stream volume one notch per call and show the system volume
	 * UI. A negative diff means the finger moved up, because screen y grows downward, so it raises
	 * the volume up to the maximum; a positive diff lowers it down to zero. Horizontal drags seek
	 * 1000 ms per pixel: 5 px right from 30000 ms goes to 35000 ms. A target at or below 0, or
	 * past the duration, is ignored rather than clamped.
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
				int position = mediaPlayer.getCurrentPosition();
				int duration = mediaPlayer.getDuration();
				int newposition = (int) (position + diff * 1000);
				if (newposition > 0 && newposition <= duration) {
					mediaPlayer.seekTo(newposition);
				}
			}
		}
	}

	/**
	 * The pause button, full button and time labels are optional, but the seek bar is used without
	 * a check, so the layout must contain it. Its max of 1000 sets the per-mille scale used by the
	 * seek listener and updateProgress.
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

		currentTimeView = (TextView) view
				.findViewById(com.sydarel.newsconference.R.id.currentTime);
		endTimeView = (TextView) view.findViewById(com.sydarel.newsconference.R.id.endTime);

		seekBar = (SeekBar) view.findViewById(com.sydarel.newsconference.R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(seekListener);
		seekBar.setMax(1000);
	}

	/**
	 * Truncates to whole seconds and adds hours only when nonzero: 65000 ms gives 01:05, and
	 * 3725000 ms gives 1:02:05.
	 */
	private String formatTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		// Formatter appends to formatBuilder, so the builder is emptied first; otherwise each
		// result would contain the earlier ones.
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
		// Full width, anchored to the bottom of this layout.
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
		boolean isPlaying = mediaPlayer.isPlaying();
		// Selected means the player is currently playing.
		pauseButton.setSelected(isPlaying);
	}

	/**
	 * 跳转到暂停或播放状态
	 */
	private void togglePlayPause() {
		if (mediaPlayer == null)
			return;

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		} else {
			mediaPlayer.start();
		}
		updatePauseState();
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
		int position = mediaPlayer.getCurrentPosition();
		int duration = mediaPlayer.getDuration();

		if (seekBar != null) {
			if (duration > 0) {
				// Position as per-mille of the duration: 50000 of 200000 ms gives 250. Skipped
				// while the duration is 0 or negative, which avoids division by zero.
				long pos = 1000L * position / duration;
				seekBar.setProgress((int) pos);
			}
			int percent = getBufferPercentage();
			// Scales the buffer percentage to the same 0–1000 range: 45% becomes 450.
			seekBar.setSecondaryProgress(percent * 10);
		}

		if (endTimeView != null)
			endTimeView.setText(formatTime(duration));
		if (currentTimeView != null)
			currentTimeView.setText(formatTime(position));
		return position;
	}

	protected View createView(Context context) {
		// Inflated without a parent, so it becomes visible only when show calls addView.
		controllerView = inflate(context, R.layout.view_media_controller, null);
		bindViews(controllerView);
		return controllerView;
	}

	/**
	 * A timeout of 0 keeps the bar up until hide is called; any other value replaces a pending
	 * fade-out. A refresh message is sent on every call, even when the bar is already showing.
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

	public boolean canAutoHide() {
		// Auto-hide is allowed only while paused, in portrait, and after setLoadUrlState(false).
		return !isPlaying() && isPortrait() && !urlLoaded;
	}

	public boolean isPortrait() {
		return portrait;
	}

	public void hide() {
		if (controllerView == null)
			return;

		if (showing) {
			try {
				// Cancels the refresh loop before detaching. A pending fade-out is left queued and
				// later finds showing false.
				handler.removeMessages(MSG_REFRESH_SEEK);
				removeView(controllerView);
			} catch (IllegalArgumentException ex) {
				// The exception is only logged, and showing is cleared either way.
				Log.w("MediaController", "already removed");
			}
			showing = false;
		}
	}

	@Override
	public boolean canPause() {
		// Reports no pause or seek capability to MediaController callers, even though this class
		// pauses and seeks itself.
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
			return mediaPlayer.getCurrentPosition();
		return 0;
	}

	@Override
	public int getDuration() {
		if (mediaPlayer != null)
			return mediaPlayer.getDuration();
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
		// A new gesture clears scrolling and records its anchor.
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
				// Movement under 3 px on both axes does not start a drag. Once it does, the parent
				// is asked not to intercept the rest of the gesture.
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
				// Changes are applied in steps of at least 3 px: a 10 px move up gives one call
				// with -10, and then the anchor moves to the current point.
				if (Math.abs(value) >= 3) {
					adjustVolumeOrSeek(value);
					downX = densityX;
					downY = densityY;
				}
			}
			// Move events are consumed here and never reach super.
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
		// mediaPlayer must be non-null here, because the buffer listener is registered on it.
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
