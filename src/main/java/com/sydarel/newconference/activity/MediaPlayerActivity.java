/*
 * Full-screen video player built on Vitamio. createIntent packs a URI, a media id and a start
 * position, and once the surface is created, openMedia starts an asynchronous prepare. Playback
 * starts only after both onPrepared and a non-zero onVideoSizeChanged have arrived, whichever
 * comes second; it stretches the surface to the screen height and seeks to the saved position. The
 * player exists only while the surface does: surfaceDestroyed, completion and errors release it,
 * and onPause stores the position for later. Controller visibility and timeouts run through
 * numeric uiHandler messages, and back returns the URI, media id and position through setResult.
 */
package com.sydarel.newconference.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydarel.newconference.CommonUtils;
import com.sydarel.newsconference.R;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;

public class MediaPlayerActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener
{
    public static final int REQUEST_CODE = 10090;
    /**
     * Action of the result intent built in finishWithResult.
     */
    public static String RESULT_ACTION = "resultBack";
    /**
     * Native video size, set by onVideoSizeChanged and zeroed by resetState; startPlayback reads
     * it only when videoSizeReady is true.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Display height in pixels; the surface is stretched to this height, and its width follows the
     * video's aspect ratio.
     */
    private int screenHeight;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private String mediaUri;
    /**
     * Launch extras, kept for openMedia and finishWithResult, which read the URI and media id from
     * them.
     */
    private Bundle extras;
    RelativeLayout controller;
    ImageView playView;
    private ImageView fullscreenView;
    private SeekBar progressBar;
    private TextView timeView;
    private Button centerButton;
    MediaPlayer mediaPlayer;
    boolean controllerVisible;
    /**
     * Both this flag and prepared must be true before startPlayback acts; resetState clears both
     * whenever a source is opened or the player is torn down.
     */
    private boolean videoSizeReady = false;
    boolean prepared = false;
    /**
     * Milliseconds to seek to after starting, filled from the intent and by onPause; values of 0
     * or below mean no seek.
     */
    long seekPosition = -1;
    /**
     * Receives the numeric messages posted throughout this class; MediaHandler is given this
     * activity.
     */
    Handler uiHandler = new MediaHandler(this);

    /**
     * Each listener is given this activity; the toggle listener is shared by the centre button and
     * the fullscreen icon.
     */
    private View.OnClickListener toggleListener = new ToggleClickListener(this);
    private View.OnClickListener surfaceClickListener = new SurfaceTapListener(this);
    private View.OnClickListener playClickListener = new PlayClickListener(this);
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekChangeListener(this);

    public static Intent createIntent(Context context, String mediaUri, int media, long position)
    {
        // The keys media_uri, media and media_position are the same ones finishWithResult writes
        // back, so a returned result carries what a new intent needs.
        Intent intent = new Intent(context, MediaPlayerActivity.class);
        Bundle extras = new Bundle();
        extras.putString("media_uri", mediaUri);
        extras.putInt("media", media);
        extras.putLong("media_position", position);
        intent.putExtras(extras);
        return intent;
    }

    private void releasePlayer()
    {
        // Reset comes before release, and the field is nulled so that later null checks skip a
        // released player.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void resizeSurface(int videoWidth, int videoHeight)
    {
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        // Example: a screen height of 720 and a 640x480 video give a width of 720 * 640 / 480 =
        // 960; multiplying first keeps integer division from losing precision.
        lp.height = screenHeight;
        lp.width = screenHeight * videoWidth / videoHeight;
        surfaceView.setLayoutParams(lp);
    }

    private void openMedia(Integer media)
    {
        // Clears the prepared and size flags so that state from an earlier source cannot start
        // playback early.
        resetState();
        try {
            mediaUri = extras.getString("media_uri");
            // An empty URI opens nothing and leaves the player as it was.
            if (!"".equals(mediaUri)) {
                // An existing player is reused and reset before the new source is set.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer(this);
                }
                mediaPlayer.reset();
                mediaPlayer.setDataSource(mediaUri);
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setScreenOnWhilePlaying(true);
                // Preparation is asynchronous, and onPrepared continues the flow.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnVideoSizeChangedListener(this);
                // Hardware volume keys then adjust the music stream while this activity is in
                // front.
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
        } catch (Exception e) {
        }
    }

    final void showController()
    {
        // Shows the controls, refreshes the progress and posts 10068; the pending 10067 is removed
        // and re-posted, so repeated calls push it back to five seconds after the latest call.
        controllerVisible = true;
        controller.setVisibility(View.VISIBLE);
        centerButton.setVisibility(View.VISIBLE);
        updateProgress();
        uiHandler.sendEmptyMessage(10068);
        uiHandler.removeMessages(10067);
        uiHandler.sendEmptyMessageDelayed(10067, 5000L);
    }

    final void hideController()
    {
        controllerVisible = false;
        controller.setVisibility(View.GONE);
        centerButton.setVisibility(View.GONE);
    }

    final long updateProgress()
    {
        // Returns 0 and leaves the views untouched when there is no player.
        long position = 0;
        if (mediaPlayer != null) {
            position = mediaPlayer.getCurrentPosition();
            long duration = mediaPlayer.getDuration();
            timeView.setText(CommonUtils.formatTime(position) + "/" + CommonUtils.formatTime(duration));
            if (progressBar != null) {
                if (duration > 0) {
                    // use long to avoid overflow
                    long progress = 1000L * position / duration;
                    // Progress is in thousandths, to match setMax(1000) in onCreate; for example,
                    // 30000 of 120000 ms gives 250.
                    progressBar.setProgress((int) progress);
                }
                int percent = mediaPlayer.getBufferProgress();
                // The buffer percent (0 to 100) is scaled by 10 into the same 0 to 1000 range.
                progressBar.setSecondaryProgress(percent * 10);
            }
        }
        return position;
    }

    private void resetState()
    {
        videoWidth = 0;
        videoHeight = 0;
        prepared = false;
        videoSizeReady = false;
    }

    final void startPlayback()
    {
        // Calls before both callbacks have arrived do nothing, which lets onPrepared,
        // onVideoSizeChanged and onResume all call this freely.
        if (prepared && videoSizeReady) {
            resizeSurface(videoWidth, videoHeight);
            // The surface buffer takes the video's native size, while resizeSurface scales the
            // view.
            surfaceHolder.setFixedSize(videoWidth, videoHeight);
            mediaPlayer.start();
            // The seek happens after start, and only for positive positions.
            if (seekPosition > 0) {
                mediaPlayer.seekTo(seekPosition);
            }
        }
    }

    final void finishWithResult()
    {
        uiHandler.sendEmptyMessage(10067);
        // The position is read before releasePlayer nulls the player; with no player, the last
        // saved seekPosition is returned instead.
        long playerPosition = mediaPlayer != null ? mediaPlayer.getCurrentPosition() : seekPosition;
        resetState();
        releasePlayer();
        Intent result = new Intent(RESULT_ACTION);
        Bundle extra = new Bundle();
        extra.putInt("media", extras.getInt("media"));
        extra.putString("media_uri", mediaUri);
        extra.putLong("media_position", playerPosition);
        result.putExtras(extra);
        // Result code 111 with action RESULT_ACTION carries the media id, URI and position back to
        // the caller.
        setResult(111, result);
        finish();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // Completion finishes without calling setResult, unlike the back path.
        uiHandler.sendEmptyMessage(10067);
        resetState();
        releasePlayer();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // init VITAMIO
        if (LibsChecker.checkVitamioLibs(this)) {
            // Window features have to be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            extras = getIntent().getExtras();
            // getLong gives 0 when the extra is absent, which startPlayback treats as no seek.
            seekPosition = extras.getLong("media_position");
            setContentView(R.layout.activity_player);
            screenHeight = getWindowManager().getDefaultDisplay().getHeight();
            centerButton = (Button) findViewById(R.id.a_player_btn);
            if (centerButton != null) {
                centerButton.setVisibility(View.VISIBLE);
                centerButton.setOnClickListener(toggleListener);
            }
            surfaceView = (SurfaceView) findViewById(R.id.a_player_sv);
            if (surfaceView != null) {
                surfaceHolder = surfaceView.getHolder();
                // The type, format and callback are set before the surface exists; the callback's
                // surfaceCreated is what starts opening the media.
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                surfaceHolder.addCallback(this);
                surfaceHolder.setFormat(PixelFormat.RGBA_8888);
                surfaceView.setOnClickListener(surfaceClickListener);
            }
            controller = (RelativeLayout) findViewById(R.id.merge_controller);
            playView = (ImageView) findViewById(R.id.merge_controller_iv_play);
            fullscreenView = (ImageView) findViewById(R.id.merge_controller_iv_fullscreen);
            progressBar = (SeekBar) findViewById(R.id.merge_controller_pb_progressbar);
            timeView = (TextView) findViewById(R.id.merge_controller_time);
            // The seek bar works in thousandths of the duration, matching updateProgress.
            progressBar.setMax(1000);
            progressBar.setOnSeekBarChangeListener(seekListener);
            if (fullscreenView != null) {
                fullscreenView.setBackgroundResource(R.drawable.full_2_mix);
                fullscreenView.setOnClickListener(toggleListener);
            }
            if (playView != null) {
                playView.setOnClickListener(playClickListener);
            }
            ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
                PhoneStateListener.LISTEN_NONE);
        // The call-state listener registered in onCreate is removed just above, before the player
        // is released.
        releasePlayer();
        resetState();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        // Posts 10069 at once, then tears down the player and closes the screen.
        uiHandler.sendEmptyMessage(10069);
        releasePlayer();
        resetState();
        finish();
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back ends through finishWithResult, so the caller receives the current position.
            finishWithResult();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause()
    {
        // A player is paused only if it is playing, and its position is kept for the next
        // startPlayback.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            seekPosition = mediaPlayer.getCurrentPosition();
        }
        super.onPause();
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        // Cancels the 10069 posted in surfaceCreated, so that message fires only if preparation
        // takes longer than 10 seconds; the loading dialog is dismissed as well.
        uiHandler.removeMessages(10069);
        CommonUtils.dismissProgressDialog();
        uiHandler.sendEmptyMessage(10066);
        prepared = true;
        if (prepared && videoSizeReady) {
            startPlayback();
        }
    }

    @Override
    public void onResume()
    {
        // startPlayback does nothing unless the player is both prepared and sized.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            startPlayback();
            uiHandler.sendEmptyMessage(10066);
        }
        super.onResume();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
    {
        // Zero sizes are ignored; a zero height would otherwise divide by zero in resizeSurface.
        if (width != 0 && height != 0) {
            videoSizeReady = true;
            videoWidth = width;
            videoHeight = height;
            if (prepared && videoSizeReady) {
                startPlayback();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // Keeps the newest holder and points any existing player at it.
        this.surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(this.surfaceHolder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        this.surfaceHolder = holder;
        // The loading dialog stays up until onPrepared dismisses it.
        CommonUtils.showProgressDialog(this, "提醒", "加载中...");
        uiHandler.sendEmptyMessageDelayed(10069, 10000L);
        openMedia(extras.getInt("media"));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // The player does not outlive its surface; a new surface reopens the media through
        // openMedia, and playback then seeks to seekPosition once it is ready.
        releasePlayer();
        resetState();
    }

    /**
     * Field initializers run before onCreate, so this listener exists when onCreate registers it;
     * PhoneCallListener is given this activity.
     */
    PhoneStateListener phoneListener = new PhoneCallListener(this);
}
