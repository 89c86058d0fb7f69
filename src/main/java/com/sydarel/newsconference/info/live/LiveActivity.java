/*
 * Plays one live or recorded broadcast in a 16:9 header and lists related articles below it.
 * start() passes a LiveInfo extra. onCreate sizes the header, wires the toolbar buttons and the
 * reload label, registers as the surface callback and sends two article requests. Playback follows
 * the surface: surfaceCreated picks a URL from the broadcast status and calls startPlayback, which
 * prepares the player asynchronously until onPrepared starts it, and surfaceDestroyed stops and
 * releases the player. An accelerometer listener active between onResume and onPause unlocks
 * sensor rotation when the device is turned sideways. onConfigurationChanged then resizes the
 * video area and switches fullscreen on or off.
 */
package com.sydarel.newsconference.info.live;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeza.lib.analytics.GaldeZaProbe;
import com.galdeza.libs.video.video.MediaPlayer;
import com.galdeza.libs.video.video.base.IActivityDataSource;
import com.galdeza.libs.video.video.base.IMediaPlayer;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.ColumnEventIds;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.TextSizeSettings;
import com.sydarel.newsconference.bean.DocInfo;
import com.sydarel.newsconference.bean.LiveInfo;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.sydarel.newsconference.newhttp.bean.ClazzResponse;
import com.sydarel.newsconference.toolbox.widget.decoration.DividerItemDecoration;
import com.sydarel.newsconference.toolbox.widget.view.MediaControlView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class LiveActivity extends AppCompatActivity implements SurfaceHolder.Callback,
        IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnVideoSizeChangedListener, Response.Listener {

    /**
     * LiveInfo travels as a Serializable extra, matching the getSerializableExtra read in
     * onCreate.
     */
    public static void start(Context context, LiveInfo live) {
        Intent intent = new Intent(context, LiveActivity.class);
        intent.putExtra("liveInfo", live);
        context.startActivity(intent);
    }

    private AppBarLayout appBar;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private MediaControlView mediaControl;
    private View progressView;
    private ProgressBar progressBar;
    private TextView bufferPercent;
    private LinearLayout locateLayout;
    private RecyclerView recyclerView;

    /**
     * Orientation from the last configuration change; it starts as portrait, and the sensor
     * listener only acts while it is portrait.
     */
    private int screenOrientation = Configuration.ORIENTATION_PORTRAIT;
    private LiveArticleAdapter liveDocAdapter;
    private SensorManager sensorManager;
    /**
     * Last orientation band the accelerometer reported; readings in neither band keep the previous
     * value.
     */
    private boolean sensorLandscape = false;

    private LiveInfo liveInfo;
    private SimpleDraweeView coverImage;
    private View textSettingsButton;
    private View collectButton;
    private View shareButton;

    /**
     * Analytics event id, looked up once in onCreate and used to begin the timed event there and
     * end it in onDestroy.
     */
    private String actionTimeId;

    private SensorEventListener orientationListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // The readings are negated and only the horizontal part is squared into magnitude; z
            // is compared against it below.
            float x = -event.values[0];
            float y = -event.values[1];
            float z = -event.values[2];
            float magnitude = x * x + y * y;
            // Don't trust the angle if the magnitude is small compared to the z value
            int orientation = 0;
            // The angle is only trusted when x²+y² ≥ z²/4, that is, when the device is tilted at
            // least about 26.6 degrees from lying flat. Otherwise orientation stays 0, which
            // counts as upright.
            if (magnitude * 4 >= z * z) {
                // Degrees per radian (180/π), to convert the atan2 result.
                float oneEightyOverPi = 57.29577957855f;
                // Upright, the raw y is about +9.8, so the negated y is -9.8 and x is 0;
                // atan2(9.8, 0) is 90 degrees and orientation is 0. With a raw x of +9.8, atan2(0,
                // -9.8) is 180 degrees, so orientation is -90, normalized to 270.
                float angle = (float) Math.atan2(-y, x) * oneEightyOverPi;
                orientation = 90 - Math.round(angle);
                // normalize to 0 - 359 range
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }
            // Device held upright or upside down
            if (orientation > 315 && orientation <= 360 || orientation >= 0 && orientation <= 45 || orientation > 135 && orientation <= 225) {
                sensorLandscape = false;
            }
            // Device held sideways
            if (orientation > 45 && orientation <= 135 || orientation > 225 && orientation <= 315) {
                sensorLandscape = true;
            }
            // This only ever unlocks rotation from portrait. Turning the device upright again does
            // not itself relock the screen; only the Up button requests portrait.
            if (sensorLandscape && screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Both dimensions are read after the change, so width is the new screen width in either
        // orientation.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams appBarParams = appBar.getLayoutParams();
        int oh = height;
        int ow = width;

        screenOrientation = newConfig.orientation;
        // Portrait brings back the list and the locate bar, drops fullscreen, and makes the video
        // area width*9/16 tall: a width of 1080 gives 9720/16 = 607 after integer division.
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mediaControl.setPortrait(true);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            locateLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            // In portrait the surface tag records whether the player is playing at that moment;
            // landscape always stores true.
            surfaceView.setTag(R.id.surface_video, (mediaPlayer != null ? mediaPlayer.isPlaying() : false));
            oh = width * 9 / 16;
        } else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mediaControl.setPortrait(false);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            locateLayout.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.GONE);
            surfaceView.setTag(R.id.surface_video, true);
            ow = width;
        }

        appBarParams.width = width;
        appBarParams.height = oh;
        appBar.setLayoutParams(appBarParams);
        surfaceHolder.setFixedSize(ow, oh);
    }

    /**
     * Reuses the existing player or creates one on the application context, then configures it.
     * Listeners are attached only after a data source succeeds. prepareAsync returns at once, and
     * onPrepared later hides the spinner and starts playback.
     */
    private void startPlayback(SurfaceHolder holder, final String liveUrl) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer(this.getApplicationContext());
        }
        progressView.setVisibility(View.VISIBLE);
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDisplay(holder);
        // An empty URL, or any URL not starting with "http", goes to the player as a source object
        // whose id and activity id are both that string.
        if (TextUtils.isEmpty(liveUrl) || !liveUrl.startsWith("http")) {
            // Not a plain URL: let the player resolve it as a source id
            mediaPlayer.setDataSource(new IActivityDataSource() {
                @Override
                public String getDataSourceType() {
                    // Status 4 is the same status surfaceCreated treats as a recorded video, so it
                    // is reported as "vod"; any other status is "live".
                    if (liveInfo.getIntStatus() == 4) {
                        return "vod";
                    }
                    return "live";
                }

                @Override
                public String getDataSourceId() {
                    return liveUrl;
                }

                @Override
                public String getDataActivityId() {
                    return liveUrl;
                }

                @Override
                public String getDataSourceRate() {
                    return "2";
                }
            });
        } else {
            try {
                mediaPlayer.setDataSource(liveUrl);
            } catch (IOException e) {
                // On failure the player is dropped and the reload label replaces the spinner; a tap
                // on it starts over.
                mediaPlayer.release();
                mediaPlayer = null;
                bufferPercent.setText("重新加载");
                progressBar.setVisibility(View.GONE);
                return;
            }
        }
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaControl.setMediaPlayer(this, mediaPlayer);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.prepareAsync();
    }

    /**
     * Collect and share open this dialog with the action's name in the message instead of
     * performing the action.
     */
    private void showNotSupportedDialog(String action) {
        new AlertDialog.Builder(this).setTitle("提醒").setMessage("直播页面不支持" + action + "操作")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Playing hides the cover and shows the controls. Not playing shows the cover and hides the
     * controls; only the not-playing case calls setLoadUrlState, with false.
     */
    private void updateControlsVisibility(boolean playing) {
        coverImage.setVisibility(playing ? View.GONE : View.VISIBLE);
        mediaControl.setVisibility(playing ? View.VISIBLE : View.INVISIBLE);
        if (!playing) {
            mediaControl.setLoadUrlState(playing);
        }
    }

    /**
     * Sends two requests. getDocInfo reports to this activity, whose onResponse appends one
     * DocInfo. The column-list request fills the adapter from a ClazzResponse, and its errors are
     * ignored.
     */
    private void loadDocs() {
        NewsApi.getDocInfo(this);
        NewsApi.getClazzList(new Response.Listener() {
            @Override
            public void onError(String errorMessage) {

            }

            @Override
            public void onResponse(Object response) {
                handleResponse((ClazzResponse) response);
            }

            public void handleResponse(ClazzResponse response) {
                // Only code "0" is success; any other code shows the server's error text and
                // leaves the list unchanged.
                String code = response.getCode();
                if (!"0".equals(code)) {
                    String error = response.getError();
                    Toast.makeText(LiveActivity.this, error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reuses the adapter when one exists and replaces its data; otherwise it creates
                // and installs one. Both paths end with a full refresh.
                if (liveDocAdapter == null) {
                    liveDocAdapter = new LiveArticleAdapter(LiveActivity.this, liveInfo, response.getData());
                    recyclerView.setAdapter(liveDocAdapter);
                } else {
                    liveDocAdapter.setData(response.getData());
                }
                liveDocAdapter.notifyDataSetChanged();
            }
        }, "spzl/fbhhf/", 1, 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs a one-off event and opens a timed event under the same id; onDestroy closes the
        // timed event.
        actionTimeId = ColumnEventIds.getEventId("zbsc");
        App.log("actionTimeId:" + actionTimeId);
        GaldeZaProbe.onEvent(actionTimeId);
        GaldeZaProbe.onEventBegin(actionTimeId);

        liveInfo = (LiveInfo) getIntent().getSerializableExtra("liveInfo");
        setContentView(R.layout.activity_scrolling);

        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        ViewGroup.LayoutParams layoutParams = appBar.getLayoutParams();
        // The header starts 16:9 at the display width: a width of 720 gives a height of 405.
        layoutParams.width = getWindowManager().getDefaultDisplay().getWidth();
        layoutParams.height = layoutParams.width * 9 / 16;
        appBar.setLayoutParams(layoutParams);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        coverImage = (SimpleDraweeView) findViewById(R.id.image);

        textSettingsButton = findViewById(R.id.text_settings);
        textSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextSizeDialog();
            }
        });
        collectButton = findViewById(R.id.collect);
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotSupportedDialog("收藏");
            }
        });
        shareButton = findViewById(R.id.share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotSupportedDialog("分享");
            }
        });

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        locateLayout = (LinearLayout) findViewById(R.id.locate);
        mediaControl = (MediaControlView) findViewById(R.id.media_control);
        progressView = findViewById(R.id.progress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        bufferPercent = (TextView) findViewById(R.id.buffer_percent);
        mediaControl.setPortrait(true);
        // With a live player, the label reloads it and shows loading. If startPlayback dropped the
        // player after a data source failure, the label instead reruns surfaceCreated, which only
        // happens while the surface is still valid.
        bufferPercent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    mediaPlayer.reload();
                    bufferPercent.setText("加载中...");
                    progressBar.setVisibility(View.VISIBLE);
                } else if (surfaceHolder.getSurface().isValid()) {
                    surfaceCreated(surfaceHolder);
                }
            }
        });

        surfaceView = (SurfaceView) findViewById(R.id.surface_video);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The surface tag starts false; onPrepared and landscape set it true, and portrait stores
        // the current playing state.
        surfaceView.setTag(R.id.surface_video, false);
        // Tapping the control view toggles it between hidden and its default display.
        mediaControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaControl.isShowing()) {
                    mediaControl.hide();
                } else {
                    mediaControl.showDefault();
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.list);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        loadDocs();

        // An empty adapter is installed at once, so the list has an adapter before any response
        // arrives; addDocInfo and the column callback both reuse it.
        liveDocAdapter = new LiveArticleAdapter(this, liveInfo, null);
        recyclerView.setAdapter(liveDocAdapter);

        // The cover image stays visible until updateControlsVisibility hides it for playback.
        coverImage.setImageURI(liveInfo.getImageUrl());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaControl != null) {
            mediaControl.clearMessages();
        }
        GaldeZaProbe.onEventEnd(actionTimeId);
    }

    @Override
    public void onError(String errorMessage) {

    }

    @Override
    public void onBufferingUpdate(IMediaPlayer p, int percent) {
        // Shows the buffering progress as, for example, "45 %".
        bufferPercent.setText(percent + " %");
    }

    /**
     * A player error swaps the spinner for the reload label, and the label's tap handler can
     * restart playback from there.
     */
    @Override
    public boolean onError(IMediaPlayer p, int what, int extra) {
        bufferPercent.setText("重新加载");
        progressBar.setVisibility(View.GONE);
        return false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Status 1 with live flag "0" plays the live URL, and status 4 plays the recorded video
        // URL. Any other combination, such as status 1 with a different flag, starts nothing and
        // leaves the cover showing.
        boolean playing = false;
        int liveStatus = liveInfo.getIntStatus();
        String liveFlag = liveInfo.getLiveFlag();
        String liveUrl = null;
        if (liveStatus == 1 && "0".equals(liveFlag)) {
            liveUrl = liveInfo.getLiveUrl();
            playing = true;
        } else if (liveStatus == 4) {
            liveUrl = liveInfo.getVideoUrl();
            playing = true;
        }
        if (playing) {
            startPlayback(holder, liveUrl);
        }
        updateControlsVisibility(playing);
    }

    /**
     * The player is released and nulled each time the surface goes away, so the next
     * surfaceCreated builds a new one and playback starts over.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaControl != null) {
            mediaControl.clearMessages();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(IMediaPlayer p) {
        // This runs after prepareAsync finishes; the spinner is hidden before start, and the
        // surface tag is then set to true.
        progressView.setVisibility(View.GONE);
        p.start();
        surfaceView.setTag(R.id.surface_video, true);
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer p, int width, int height, int sarNum, int sarDen) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // In landscape, Up first forces portrait instead of closing. If the device is still
        // sideways, the sensor listener requests sensor rotation again once portrait takes effect.
        if (id == android.R.id.home) {
            if (mediaControl != null && !mediaControl.isPortrait()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * The accelerometer is registered here and removed in onPause, so rotation readings arrive
     * only while the activity is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(orientationListener, sensor, 2);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (sensorManager != null) {
            sensorManager.unregisterListener(orientationListener);
        }
    }

    /**
     * The chosen index is stored in TextSizeSettings, and the list is refreshed so its rows are
     * bound again.
     */
    protected void showTextSizeDialog() {
        new AlertDialog.Builder(this).setTitle("文字大小设置")
                .setSingleChoiceItems(getResources().getStringArray(R.array.text_size), TextSizeSettings.getTextSizeIndex(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        TextSizeSettings.setTextSizeIndex(which);
                        if (liveDocAdapter != null) {
                            liveDocAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Creates and installs an adapter if none exists, then appends the DocInfo and refreshes the
     * whole list.
     */
    public void addDocInfo(DocInfo info) {
        if (liveDocAdapter == null) {
            liveDocAdapter = new LiveArticleAdapter(this, liveInfo, null);
            recyclerView.setAdapter(liveDocAdapter);
        }
        liveDocAdapter.addDoc(info);
        liveDocAdapter.notifyDataSetChanged();
    }

    /**
     * Receives the getDocInfo result from loadDocs; the cast relies on that request delivering a
     * DocInfo, and its errors go to the empty onError above.
     */
    @Override
    public void onResponse(Object response) {
        addDocInfo((DocInfo) response);
    }
}
