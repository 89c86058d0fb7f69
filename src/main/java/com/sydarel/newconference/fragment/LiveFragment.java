/*
 * Shows a conference video on a 16:9 surface and, below it, a detail or about child fragment for
 * the live conference info fetched through ApiClient. startPlayer picks a URL: a replay URL set by
 * play, or, for the live type, the live or playback URL chosen by the info's status. Playback
 * begins in tryStartPlayback only after both onPrepared and onVideoSizeChanged have fired. Any
 * error, completion or surface loss releases the player and clears those flags. UI updates such as
 * the state label and controller timeout go through handler messages 10073–10079. The static
 * fields share the current live state with other screens.
 */
package com.sydarel.newconference.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sydarel.newconference.CommonUtils;
import com.sydarel.newconference.activity.MediaPlayerActivity;
import com.sydarel.newconference.util.AppSettings;
import com.sydarel.newconference.util.ConfigStorage;
import com.sydarel.newconference.net.api.ApiClient;
import com.sydarel.newconference.domain.LiveInfo;
import com.sydarel.newconference.domain.NewsInfo;
import com.sydarel.newsconference.R;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;

public class LiveFragment extends Fragment implements
        SurfaceHolder.Callback, Response.ErrorListener,
        Response.Listener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Set back to -1 in onDestroy and whenever startPlayer picks a live URL.
     */
    public static int sCurrentLiveId = -1;

    /**
     * Within this class it is only reset, to -1, in onDestroy.
     */
    public static int sOpenedPosition = -1;

    /** The live conference's info once loaded (replays from the list are played only then). */
    public static LiveInfo sPlayingMedia;

    /** Where the playing media was picked: 1 the replay list. */
    public static int sPlayFrom;

    /**
     * Either "detail" or "docBack". It is stored even while the fragment is not visible, so
     * onInfoLoaded can re-apply it later.
     */
    String currentTab = "detail";

    /**
     * Starts as 5, matching the constructor's "media" argument. startPlayer overwrites it with the
     * type it was asked to play.
     */
    int mediaType = 5;

    /**
     * Starts as getArguments() in onViewCreated and is replaced by the full-screen player's result
     * extras. surfaceCreated reads its "media" int.
     */
    Bundle arguments;

    private int videoWidth;

    private int videoHeight;

    // height of the 16:9 video area
    private int videoViewHeight;

    /**
     * tryStartPlayback needs this and playerPrepared both true. resetPlayback clears both.
     */
    private boolean videoSizeKnown = false;

    boolean playerPrepared = false;

    /**
     * Set on a response or an error, so onPrepared hides the progress indicators only after the
     * info request has finished either way.
     */
    boolean infoLoaded = false;

    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed.
     */
    boolean surfaceReady = false;

    /**
     * Created lazily in startPlayer; null after releasePlayer.
     */
    MediaPlayer player;

    /**
     * When true, surfaceCreated restarts playback itself instead of waiting for a tap.
     */
    public boolean resumedFromPlayer = false;

    private RelativeLayout containerLayout;

    private SurfaceView surfaceView;

    private SurfaceHolder surfaceHolder;

    ImageView posterView;

    ImageView playButton;

    boolean controllerVisible = false;

    private RelativeLayout controllerLayout;

    ImageView controllerPlayButton;

    private ImageView fullscreenButton;

    SeekBar progressBar;

    private TextView timeText;

    /**
     * True for replays. refreshProgress then shows "position/duration" instead of the position
     * alone.
     */
    private boolean isPlayback = false;

    /**
     * -1 means no position to restore. tryStartPlayback seeks only when it is above 0.
     */
    long savedPosition = -1;

    String videoUrl;

    private TextView detailTab;

    private TextView aboutTab;

    TextView stateText;

    LiveInfo liveInfo;

    /**
     * Receives the numbered messages this fragment posts (10073–10079) and applies them on the
     * main thread.
     */
    Handler handler = new PlayerHandler(this);

    private View.OnClickListener detailClickListener = new DetailTabClickListener(
            this);

    private View.OnClickListener aboutClickListener = new AboutTabClickListener(
            this);

    private View.OnClickListener controllerPlayClickListener = new ControllerPlayClickListener(
            this);

    private View.OnClickListener playClickListener = new PlayClickListener(this);

    private View.OnClickListener fullscreenClickListener = new FullscreenClickListener(
            this);

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarChangeListener(
            this);

    /**
     * Registered for call-state changes in onViewCreated and unregistered in onDestroyView.
     */
    PhoneStateListener phoneStateListener = new PhoneCallListener(this);

    public LiveFragment() {
        // Gives the default arguments a "media" of 5, which onViewCreated copies into arguments.
        Bundle bundle = new Bundle();
        bundle.putInt("media", 5);
        setArguments(bundle);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Marks the info as finished even on failure, so a later onPrepared still dismisses the
        // progress indicators.
        infoLoaded = true;
        if (getActivity() != null) {
            getActivity().setProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    public void onResponse(Object response) {
        // ApiClient is expected to deliver a LiveInfo here; any other type throws
        // ClassCastException.
        LiveInfo liveInfo = (LiveInfo) response;
        onInfoLoaded(liveInfo);
    }

    /**
     * Only the full-screen player's request code with data counts: the returned extras become the
     * arguments for the next surfaceCreated, and the player must prepare again before it starts and
     * seeks to the returned position.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == MediaPlayerActivity.REQUEST_CODE) {
                resumedFromPlayer = true;
                playerPrepared = false;
                arguments = data.getExtras();
                // Bundle.getLong returns 0 for a missing key, and tryStartPlayback does not seek
                // for 0.
                savedPosition = data.getExtras().getLong("media_position");
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int bufferProgress) {
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Frees the player and clears the readiness flags before posting 10074, so a replay has to
        // go through startPlayer again.
        releasePlayer();
        resetPlayback();
        handler.sendEmptyMessage(10074);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!LibsChecker.checkVitamioLibs(getActivity())) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live, container, false);
    }

    @Override
    public void onDestroy() {
        // Drops the player and puts the shared static ids back to -1.
        releasePlayer();
        resetPlayback();
        sCurrentLiveId = -1;
        sOpenedPosition = -1;
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        onPlayerError();
        return false;
    }

    @Override
    public void onPause() {
        // Storing the position lets tryStartPlayback seek back to it when playback resumes.
        if (player != null && player.isPlaying()) {
            player.pause();
            savedPosition = player.getCurrentPosition();
        }
        super.onPause();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // 10079 is the 10-second message posted in surfaceCreated. It is cancelled only once the
        // info has also loaded.
        if (getActivity() != null && infoLoaded) {
            getActivity().setProgressBarIndeterminateVisibility(false);
            handler.removeMessages(10079);
            CommonUtils.dismissProgressDialog();
        }

        // If the video size is already known, this starts playback; otherwise onVideoSizeChanged
        // will.
        playerPrepared = true;
        tryStartPlayback();
        handler.sendEmptyMessage(10076);
    }

    @Override
    public void onResume() {
        // Only a paused, existing player is restarted. tryStartPlayback still returns early if the
        // player has not finished preparing.
        if (player != null) {
            if (!player.isPlaying()) {
                tryStartPlayback();
                handler.sendEmptyMessage(10076);
            }
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE))
                .listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroyView();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        // Whichever of this and onPrepared arrives second actually starts playback.
        videoSizeKnown = true;
        videoWidth = width;
        videoHeight = height;
        tryStartPlayback();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new view begins from the start of the media, not from a position left by an earlier
        // view.
        savedPosition = -1;
        arguments = getArguments();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Integer division: a 1080-pixel-wide display gives 1080*9/16 = 607.
        videoViewHeight = display.getWidth() * 9 / 16;
        containerLayout = (RelativeLayout) view
                .findViewById(R.id.frag_live_rl_container);
        if (containerLayout != null) {
            // Fixes the video container at full display width by the 16:9 height.
            containerLayout.setLayoutParams(new LinearLayout.LayoutParams(display
                    .getWidth(), videoViewHeight));
        }
        posterView = (ImageView) view.findViewById(R.id.frag_live_iv_icon);
        playButton = (ImageView) view.findViewById(R.id.frag_live_iv_paly);
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
        }
        surfaceView = (SurfaceView) view.findViewById(R.id.frag_live_sv);
        if (surfaceView != null) {
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder.addCallback(this);
            surfaceHolder.setFormat(PixelFormat.RGBA_8888);
            surfaceView.setOnClickListener(playClickListener);
        }
        detailTab = (TextView) view.findViewById(R.id.frag_live_tv_detail);
        if (detailTab != null) {
            detailTab.setOnClickListener(detailClickListener);
        }
        aboutTab = (TextView) view.findViewById(R.id.frag_live_tv_about);
        if (aboutTab != null) {
            aboutTab.setOnClickListener(aboutClickListener);
        }
        stateText = (TextView) view.findViewById(R.id.frag_live_tv_state);
        // The state label stays hidden until the handler shows it.
        stateText.setVisibility(View.INVISIBLE);
        controllerLayout = (RelativeLayout) view
                .findViewById(R.id.merge_controller);
        controllerPlayButton = (ImageView) view
                .findViewById(R.id.merge_controller_iv_play);
        fullscreenButton = (ImageView) view
                .findViewById(R.id.merge_controller_iv_fullscreen);
        progressBar = (SeekBar) view
                .findViewById(R.id.merge_controller_pb_progressbar);
        timeText = (TextView) view.findViewById(R.id.merge_controller_time);
        controllerPlayButton.setOnClickListener(controllerPlayClickListener);
        fullscreenButton.setOnClickListener(fullscreenClickListener);
        fullscreenButton.setBackgroundResource(R.drawable.movi_fullscreen);
        // A range of 1000 makes the bar's progress per mille of the duration; see refreshProgress.
        progressBar.setMax(1000);
        progressBar.setOnSeekBarChangeListener(seekBarListener);
        ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE))
                .listen(phoneStateListener,
                        PhoneStateListener.LISTEN_CALL_STATE);
        // Started once per view, alongside the info request that fills liveInfo.
        new ProgressUpdateThread(this).start();
        requestLiveInfo();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        // The player must render to the current holder after the surface changes.
        surfaceHolder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        surfaceHolder = holder;
        // Only after a return from the full-screen player does a new surface start playback on its
        // own. 10079 fires after 10 s unless onPrepared removes it first.
        if (resumedFromPlayer) {
            CommonUtils.showProgressDialog(getActivity(), "提醒", "加载中...");
            handler.sendEmptyMessageDelayed(10079, 10000);
            // If the extras carry no "media", getInt gives 0, no switch case matches, and
            // startPlayer reuses the current videoUrl.
            startPlayer(Integer.valueOf(arguments.getInt("media")));
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Without a surface the player cannot render, so it is released and must be started again.
        surfaceReady = false;
        releasePlayer();
        resetPlayback();
    }

    /**
     * Returns null for null or empty JSON. Fresh JSON is persisted to "liveinfo.config" before
     * parsing. If parsing throws, the previously parsed liveInfo is returned.
     */
    private LiveInfo loadInfo(String json, boolean fromCache) {
        if (json == null || TextUtils.isEmpty(json)) {
            return null;
        }
        if (!fromCache) {
            ConfigStorage.save(getActivity(), "liveinfo.config", json);
        }
        try {
            liveInfo = JSON.parseObject(json,
                    new LiveInfoTypeReference(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return liveInfo;
    }

    /** Stops and drops what the player plays. */
    public void flush() {
        releasePlayer();
        resetPlayback();
    }

    /** Plays a replay (media type 4) on this screen. */
    public void play(NewsInfo info) {
        // startPlayer returns without playing if the playback URL is empty.
        videoUrl = info.getPlayback();
        startPlayer(4);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Height 0 returns early, avoiding division by zero.
     */
    private void setVideoLayout(int videoWidth, int videoHeight) {
        if (videoHeight == 0) {
            return;
        }
        ViewGroup.LayoutParams layoutparams = surfaceView.getLayoutParams();
        layoutparams.height = videoViewHeight;
        // Keeps the video's aspect ratio at the fixed height: a 1280x720 video in a 607-pixel area
        // gives 607*1280/720 = 1079.
        layoutparams.width = (videoViewHeight * videoWidth) / videoHeight;
        surfaceView.setLayoutParams(layoutparams);
    }

    private void replaceFragment(Fragment fragment) {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.frag_live_sv_container, fragment)
                .commitAllowingStateLoss();
    }

    private void loadPoster(LiveInfo info, ImageView v) {
        if (info != null && v != null
                && !TextUtils.isEmpty(info.getPoster())) {
            // Resource ids 0 give no placeholder or error image while the poster loads.
            AppSettings.getInstance(getActivity()).getImageLoader().get(info.getPoster(),
                    ImageLoader.getImageListener(v, 0, 0));
        }
    }

    private void startPlayer(Integer num) {
        // Clears the readiness flags first, so playback waits for new onPrepared and
        // onVideoSizeChanged callbacks.
        resetPlayback();
        try {
            mediaType = num;
            switch (num) {
                // Type 4 expects videoUrl to have been set already, as play does.
                case 4:
                    isPlayback = true;
                    if (!TextUtils.isEmpty(videoUrl)) {
                        sendStateMessage("回放");
                        break;
                    } else {
                        return;
                    }
                case 5:
                    if (liveInfo == null) {
                        return;
                    }
                    // Status 1 selects the live URL; any other status selects the playback URL.
                    if (1 == liveInfo.getStatusInt()) {
                        if (liveInfo != null
                                && !TextUtils.isEmpty(liveInfo.getLiveUrl())) {
                            videoUrl = liveInfo.getLiveUrl();
                            sCurrentLiveId = -1;
                            sendStateMessage("直播");
                            isPlayback = false;
                        }
                    } else {
                        if (liveInfo != null
                                && !TextUtils.isEmpty(liveInfo.getPlayback())) {
                            videoUrl = liveInfo.getPlayback();
                            sendStateMessage("重播");
                            isPlayback = true;
                        }
                    }
                    if (TextUtils.isEmpty(videoUrl)) {
                        return;
                    }
                    break;
            }
            if (player == null) {
                player = new MediaPlayer(getActivity());
            }
            // Resetting lets a reused player accept a new data source.
            player.reset();
            player.setDataSource(videoUrl);
            player.setDisplay(surfaceHolder);
            player.setScreenOnWhilePlaying(true);
            player.setOnErrorListener(this);
            // Preparation runs asynchronously and ends in onPrepared.
            player.prepareAsync();
            player.setOnBufferingUpdateListener(this);
            player.setOnCompletionListener(this);
            player.setOnPreparedListener(this);
            player.setOnVideoSizeChangedListener(this);
            getActivity().setVolumeControlStream(3);
        } catch (Exception e) {
            e.printStackTrace();
            onPlayerError();
        }
    }

    /**
     * Returns before touching the tab views when the fragment is not visible. Both tabs are reset
     * to gray, and then only the chosen one is marked selected and black.
     */
    synchronized void selectTab(String t) {
        Fragment fragment = null;
        currentTab = t;
        if (!isVisible()) {
            return;
        }

        detailTab.setSelected(false);
        aboutTab.setSelected(false);
        detailTab.setTextColor(getResources().getColor(R.color.gray));
        aboutTab.setTextColor(getResources().getColor(R.color.gray));
        if ("detail".equals(t)) {
            detailTab.setSelected(true);
            detailTab.setTextColor(getResources().getColor(R.color.black));
            fragment = LiveDetailFragment.newInstance(liveInfo);
        } else if ("docBack".equals(t)) {
            aboutTab.setSelected(true);
            aboutTab.setTextColor(getResources().getColor(R.color.black));
            fragment = LiveAboutFragment.newInstance(liveInfo);
        }
        replaceFragment(fragment);
    }

    final void tryStartPlayback() {
        if (!playerPrepared || !videoSizeKnown) {
            return;
        }

        setVideoLayout(videoWidth, videoHeight);
        // Sizes the surface buffer to the video's own pixel dimensions.
        surfaceHolder.setFixedSize(videoWidth, videoHeight);
        player.start();
        // Restores a position saved on pause or returned by the full-screen player.
        if (savedPosition > 0) {
            player.seekTo(savedPosition);
        }
    }

    // posts the state label text to the handler
    private void sendStateMessage(String text) {
        handler.sendMessage(Message.obtain(handler, 10073, text));
    }

    final void showController() {
        controllerVisible = true;
        controllerLayout.setVisibility(View.VISIBLE);
        refreshProgress();
        // Any pending 10077 is removed before a new one is posted 5 s later, so each call restarts
        // the hide timeout.
        handler.sendEmptyMessage(10078);
        handler.removeMessages(10077);
        handler.sendEmptyMessageDelayed(10077, 5000);
    }

    final void hideController() {
        controllerVisible = false;
        controllerLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the position in player time units, or 0 when there is no player.
     */
    final long refreshProgress() {
        long playerPosition = 0;
        if (player != null) {
            playerPosition = player.getCurrentPosition();
            long playerDuration = player.getDuration();
            if (isPlayback) {
                timeText.setText(CommonUtils.formatTime(playerPosition) + "/"
                        + CommonUtils.formatTime(playerDuration));
            } else {
                timeText.setText(CommonUtils.formatTime(playerPosition));
            }
            if (progressBar != null) {
                if (playerDuration > 0) {
                    // The 1000L keeps the multiply in long arithmetic. For example, position 30000
                    // and duration 120000 give 1000*30000/120000 = 250.
                    long progress = (1000L * playerPosition) / playerDuration;
                    progressBar.setProgress((int) progress);
                }
                int percent = player.getBufferProgress();
                // Multiplying by 10 maps the 0–100 buffer percentage onto the bar's 0–1000 range.
                progressBar.setSecondaryProgress(percent * 10);
            }
        }
        return playerPosition;
    }

    private void resetPlayback() {
        videoWidth = 0;
        videoHeight = 0;
        playerPrepared = false;
        videoSizeKnown = false;
    }

    private void requestLiveInfo() {
        infoLoaded = false;
        getActivity().setProgressBarIndeterminateVisibility(true);
        // Keeps ItemLivePublishFragment.isReady false until onInfoLoaded has stored the new info.
        ItemLivePublishFragment.isReady = false;
        // This fragment is both the success and the error listener.
        ApiClient.getInstance().requestLiveInfo(this, this);
    }

    private void onPlayerError() {
        releasePlayer();
        resetPlayback();
        // Posts 10075 after the player is gone and the readiness flags are cleared.
        handler.sendEmptyMessage(10075);
    }

    public void onInfoLoaded(LiveInfo info) {
        // When the activity is gone, only this flag changes, and isReady stays false.
        infoLoaded = true;
        if (getActivity() != null) {
            getActivity().setProgressBarIndeterminateVisibility(false);
            liveInfo = info;
            sPlayingMedia = info;
            // Uses the same key that loadInfo writes, so the cached copy always matches the latest
            // info.
            ConfigStorage.save(getActivity(), "liveinfo.config",
                    JSON.toJSONString(info));
            if (info != null) {
                loadPoster(info, posterView);
            }
            selectTab(currentTab);
            ItemLivePublishFragment.isReady = true;
        }
    }
}
