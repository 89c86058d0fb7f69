/*
 * Plays one video URL in a 16:9 box above a title and description, drawing Vitamio's MediaPlayer
 * onto a SurfaceView. Playback is driven by the surface: surfaceCreated shows a loading dialog and
 * calls startPlayback, which prepares asynchronously, and onPrepared and onVideoSizeChanged each
 * set a flag and call tryStartPlayback, which starts only once both flags are set. resumePosition
 * carries the position across pause, the Home key and results from MediaPlayerActivity, and is
 * sought to right after start. Surface destruction, completion, errors and onDestroy release the
 * player and clear the flags, so the next surfaceCreated builds a fresh player. A PlaybackHandler
 * fed numbered messages handles controller refreshes, auto-hiding and the loading timeout.
 */
package com.sydarel.newconference.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydarel.newconference.CommonUtils;
import com.sydarel.newconference.domain.NewsInfo;
import com.sydarel.newsconference.R;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.MediaPlayer.OnVideoSizeChangedListener;

public class NewsVideoViewActivity extends Activity implements
		SurfaceHolder.Callback, OnClickListener, OnBufferingUpdateListener,
		OnCompletionListener, OnErrorListener, OnPreparedListener,
		OnVideoSizeChangedListener {

	/**
	 * Extra read first in onCreate; when it is empty the URL comes from the serialized NewsInfo
	 * under "newsInfo" instead, which is what launch supplies.
	 */
	private static String mediaUrlKey = "mediaUrl";

	String mediaUri;

	private RelativeLayout topContainer;

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;

	// controller
	private RelativeLayout controllerView;

	SeekBar progressBar;
	private TextView timeView;
	private ImageView fullscreenButton;
	ImageView playButton;

	private TextView titleView;
	private TextView contentView;

	private NewsInfo newsInfo;

	private int videoWidth;
	private int videoHeight;
	/**
	 * Pixel height of the top container, set in onCreate to 9/16 of the display width;
	 * resizeSurface fits the surface to this height.
	 */
	private int containerHeight;
	/**
	 * Set only by onVideoSizeChanged, and prepared only by onPrepared; resetState clears both, and
	 * tryStartPlayback needs both true.
	 */
	private boolean sizeKnown = false;
	boolean prepared = false;

	private boolean showLoading = false;

	// record current playback state
	long resumePosition = -1;

	// System State
	boolean surfaceReady = false;
	/**
	 * Mirrors whether controllerView is shown; only showController and hideController change it.
	 */
	boolean controllerVisible = false;

	// playback controller
	MediaPlayer mediaPlayer;

	/**
	 * Receives this activity; every message code posted in this class is handled there.
	 */
	Handler handler = new PlaybackHandler(this);

	// ui event listener
	private OnClickListener surfaceClickListener = new SurfaceClickListener(
			this);
	private OnClickListener playClickListener = new PlayButtonListener(this);
	private OnClickListener fullscreenClickListener = new FullscreenClickListener(
			this);
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekListener(
			this);
	/**
	 * Registered for call-state changes in onCreate and unregistered in onDestroy.
	 */
	PhoneStateListener phoneListener = new CallStateListener(this);

	public static int defaultSentinel = -1;
	public static int defaultSentinelB = -1;

	final void startPlayback() {
		// Clearing the flags first makes tryStartPlayback wait for fresh prepared and size
		// callbacks from this new data source.
		resetState();
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer(this);
			}
			// An existing player is reused after reset(); otherwise a new one is built above.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(mediaUri);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setScreenOnWhilePlaying(true);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} catch (final Exception e) {
			e.printStackTrace();
			// Any exception from setting up the source releases the player and posts the error
			// message instead of leaving a half-configured player.
			handlePlaybackError();
		}
	}

	/**
	 * Height is pinned to containerHeight and width follows the video aspect ratio, using integer
	 * division; e.g. containerHeight 405 and a 640x360 video give width 405*640/360 = 720. The
	 * caller guarantees videoHeight > 0.
	 */
	private void resizeSurface(int videoWidth, int videoHeight) {
		LayoutParams lp = surfaceView.getLayoutParams();
		lp.height = containerHeight;
		lp.width = containerHeight * videoWidth / videoHeight;
		surfaceView.setLayoutParams(lp);
	}

	/**
	 * Puts only the NewsInfo in the extras, with no "mediaUrl", so onCreate falls back to
	 * newsInfo.getPlayback() and also shows its title and description.
	 */
	public static void launch(Activity context, NewsInfo newsInfo) {
		Intent intent = new Intent(context, NewsVideoViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("newsInfo", newsInfo);
		intent.putExtras(bundle);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.translate_right_in,
				R.anim.translate_left_out);
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * resumePosition is deliberately left alone so a saved position survives a player rebuild.
	 */
	private void resetState() {
		videoWidth = 0;
		videoHeight = 0;
		prepared = false;
		sizeKnown = false;
	}

	/**
	 * Called from onPrepared, onVideoSizeChanged and onResume, and does nothing until both flags
	 * are set. A zero width or height still starts playback but skips resizing. A resumePosition
	 * of -1 or 0 starts from the beginning.
	 */
	final void tryStartPlayback() {
		if (prepared && sizeKnown) {
			// start
			if (videoWidth > 0 && videoHeight > 0) {
				resizeSurface(videoWidth, videoHeight);
				surfaceHolder.setFixedSize(videoWidth, videoHeight);
			}
			mediaPlayer.start();
			if (resumePosition > 0) {
				mediaPlayer.seekTo(resumePosition);
			}
		}
	}

	final void showController() {
		controllerVisible = true;
		controllerView.setVisibility(View.VISIBLE);
		updateProgress();
		// Sends 10078 to the handler right away.
		handler.sendEmptyMessage(10078);

		// hide the controller again after five seconds
		handler.removeMessages(10077);
		handler.sendEmptyMessageDelayed(10077, 5000);
	}

	final void hideController() {
		controllerVisible = false;
		controllerView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Maps position and buffer onto the bar's 0–1000 scale set in onCreate. E.g. position 30000 of
	 * duration 120000 gives 1000*30000/120000 = 250, and 40 percent buffered gives 400. With
	 * duration 0 the primary progress is left unchanged. Returns the position, or 0 when there is
	 * no player.
	 */
	final long updateProgress() {
		long position = 0;
		if (mediaPlayer != null) {
			position = mediaPlayer.getCurrentPosition();
			long duration = mediaPlayer.getDuration();

			timeView.setText(CommonUtils.formatTime(position) + "/" + CommonUtils.formatTime(duration));

			if (progressBar != null) {
				if (duration > 0) {
					long pos = 1000L * position / duration;
					progressBar.setProgress((int) pos);
				}
				int percent = mediaPlayer.getBufferProgress();
				progressBar.setSecondaryProgress(percent * 10);
			}
		}

		return position;
	}

	/**
	 * Shared by the startPlayback catch block and onError: frees the player, clears the flags and
	 * posts 10075 to the handler.
	 */
	private void handlePlaybackError() {
		releasePlayer();
		resetState();
		handler.sendEmptyMessage(10075);
	}

	/**
	 * Only results for MediaPlayerActivity.REQUEST_CODE are used: they replace the URL and the
	 * resume position. Clearing prepared makes tryStartPlayback wait for a new onPrepared.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data == null)
			return;

		switch (requestCode) {
		case MediaPlayerActivity.REQUEST_CODE:
			prepared = false;
			Bundle extras = data.getExtras();
			resumePosition = data.getExtras().getLong("media_position");
			mediaUri = extras.getString("media_uri");
			break;
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * After this mediaPlayer is null, so onResume does nothing and a new player is made only when
	 * the surface is created again.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		releasePlayer();
		resetState();
	}

	/**
	 * Returns right after super.onCreate when the Vitamio libraries check fails, before any view
	 * is set up. On a 1080-pixel-wide display the container becomes 1080 by 1080*9/16 = 607. The
	 * surface callback registered here is what starts playback, and the title and description are
	 * filled only when the URL came from NewsInfo.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!LibsChecker.checkVitamioLibs(this))
			return;

		resumePosition = -1;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Bundle extras = getIntent().getExtras();
		mediaUri = extras.getString(mediaUrlKey);

		if (TextUtils.isEmpty(mediaUri)) {
			newsInfo = (NewsInfo) extras.getSerializable("newsInfo");
			mediaUri = newsInfo.getPlayback();
		}

		// listen for call
		TelephonyManager telmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telmgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.blue));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle("新闻发布会回放");

		setContentView(R.layout.activity_stupid_player);

		topContainer = (RelativeLayout) findViewById(R.id.a_sb_top_container);
		surfaceView = (SurfaceView) findViewById(R.id.a_sb_sv);
		controllerView = (RelativeLayout) findViewById(R.id.merge_controller);

		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		containerHeight = display.getWidth() * 9 / 16;
		LayoutParams lp = topContainer.getLayoutParams();
		lp.height = containerHeight;
		lp.width = display.getWidth();
		topContainer.setLayoutParams(lp);

		if (surfaceView != null) {
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceHolder.addCallback(this);
			surfaceHolder.setFormat(PixelFormat.RGBA_8888);
			surfaceView.setOnClickListener(surfaceClickListener);
		}

		titleView = (TextView) findViewById(R.id.a_stupid_tv_title);
		contentView = (TextView) findViewById(R.id.a_stupid_tv_content);

		if (newsInfo != null) {
			titleView.setText(newsInfo.getTitle());
			contentView.setText(newsInfo.getDescription());
		}

		controllerView = (RelativeLayout) findViewById(R.id.merge_controller);
		playButton = (ImageView) findViewById(R.id.merge_controller_iv_play);
		fullscreenButton = (ImageView) findViewById(R.id.merge_controller_iv_fullscreen);
		progressBar = (SeekBar) findViewById(R.id.merge_controller_pb_progressbar);
		timeView = (TextView) findViewById(R.id.merge_controller_time);

		playButton.setOnClickListener(playClickListener);
		fullscreenButton.setOnClickListener(fullscreenClickListener);
		fullscreenButton
				.setBackgroundResource(R.drawable.movi_fullscreen);

		progressBar.setMax(1000);
		progressBar.setOnSeekBarChangeListener(seekBarListener);
	}

	/**
	 * Unregisters the phone listener registered in onCreate before freeing the player.
	 */
	protected void onDestroy() {
		TelephonyManager telmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telmgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		releasePlayer();
		resetState();
		super.onDestroy();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		handlePlaybackError();
		return false;
	}

	/**
	 * Back finishes with the reverse of the slide animation used by launch. Home only records the
	 * position when the player is playing; all other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			consumed = true;
			finish();
			overridePendingTransition(R.anim.translate_left_in,
					R.anim.translate_right_out);
		} else {
			if (keyCode == KeyEvent.KEYCODE_HOME && mediaPlayer != null
					&& mediaPlayer.isPlaying()) {
				resumePosition = mediaPlayer.getCurrentPosition();
			}
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;

		switch (item.getItemId()) {
		// The action bar's up arrow, enabled in onCreate, leaves the same way as the Back key.
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.translate_left_in,
					R.anim.translate_right_out);
			consumed = true;
			break;
		default:
			consumed = super.onOptionsItemSelected(item);

		}
		return consumed;
	}

	/**
	 * The position saved here is sought to by tryStartPlayback when playback restarts.
	 */
	@Override
	public void onPause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			resumePosition = mediaPlayer.getCurrentPosition();
		}

		super.onPause();
	}

	/**
	 * Removing 10079 cancels the loading timeout posted in surfaceCreated, so it cannot fire after
	 * a successful prepare; 10076 is then posted to the handler.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (showLoading)
			setProgressBarIndeterminateVisibility(false);
		
		handler.removeMessages(10079);
		CommonUtils.dismissDialog();

		prepared = true;
		tryStartPlayback();
		handler.sendEmptyMessage(10076);
	}

	/**
	 * Acts only when a player exists and is not playing; tryStartPlayback then restarts it if both
	 * flags are still set.
	 */
	@Override
	public void onResume() {
		if (mediaPlayer != null) {
			if (!mediaPlayer.isPlaying()) {
				tryStartPlayback();
				handler.sendEmptyMessage(10076);
			}
		}

		super.onResume();
	}

	/**
	 * The size may arrive before or after onPrepared; whichever callback comes second starts
	 * playback.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		sizeKnown = true;
		videoWidth = width;
		videoHeight = height;
		tryStartPlayback();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		// The player is pointed at the new holder so drawing continues on the changed surface.
		surfaceHolder = surfaceholder;

		if (mediaPlayer != null)
			mediaPlayer.setDisplay(surfaceHolder);
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		// Runs on every surface creation, including a return from the background after
		// surfaceDestroyed freed the player, so a new player is always built here.
		surfaceReady = true;
		surfaceHolder = surfaceholder;

		CommonUtils.showDialog(this, "提醒", "加载中...");
		// give up waiting for the player after ten seconds
		handler.sendEmptyMessageDelayed(10079, 10000);
		
		startPlayback();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// The player cannot outlive its surface, so it is freed here; playback resumes via
		// resumePosition once the surface is created again.
		surfaceReady = false;
		releasePlayer();
		resetState();
	}

}
