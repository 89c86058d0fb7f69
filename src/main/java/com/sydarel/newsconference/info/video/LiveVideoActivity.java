/*
 * Plays the video of a News item passed in the intent, shown above a list of related entries, with
 * buttons for sharing, bookmarking and text size. The player follows the surface: surfaceCreated
 * builds and prepares it, surfaceDestroyed records the position and stops it, and onPrepared
 * starts playback and seeks back to the recorded position. An accelerometer listener, active
 * between onResume and onPause, unlocks sensor rotation once the device is held sideways.
 * onConfigurationChanged resizes the app bar and surface between a 16:9 portrait strip and
 * fullscreen landscape. An analytics event begun in onCreate is ended in onDestroy.
 */
package com.sydarel.newsconference.info.video;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.galdeza.lib.analytics.GaldeZaProbe;
import com.galdeza.libs.video.video.MediaPlayer;
import com.galdeza.libs.video.video.base.IDataSource;
import com.galdeza.libs.video.video.base.IMediaPlayer;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.ColumnEventIds;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.TextSizeSettings;
import com.sydarel.newsconference.bean.DocInfo;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.sydarel.newsconference.newhttp.bean.ClazzResponse;
import com.sydarel.newsconference.toolbox.collect.CollectManager;
import com.sydarel.newsconference.toolbox.widget.decoration.DividerItemDecoration;
import com.sydarel.newsconference.toolbox.widget.view.MediaControlView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;

public class LiveVideoActivity extends AppCompatActivity implements
        SurfaceHolder.Callback, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnVideoSizeChangedListener, Response.Listener {

    /**
     * Playback position recorded by surfaceDestroyed and restored in onPrepared; 0 means playback
     * starts from the beginning.
     */
    private int seekPosition;
    /**
     * The orientation last delivered to onConfigurationChanged. The sensor listener unlocks
     * rotation only while this is portrait.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Set on every accelerometer sample: true when the device is held sideways, false otherwise.
     */
    private boolean sensorLandscape = false;
    private AppBarLayout appBarLayout;
    private SimpleDraweeView coverImage;
    private SensorManager sensorManager;
    private LinearLayout locateLayout;
    private TextView bufferPercentView;
    private View progressView;
    private MediaControlView mediaControlView;
    private MediaPlayer mediaPlayer;
    private VideoAdapter videoAdapter;
    private ImageView textSettingsButton;
    private ImageView shareButton;
    private ImageView collectButton;
    /**
     * Mirrors CollectManager's state for this item; it changes only when an add or remove call
     * reports success.
     */
    private boolean collected;
    /**
     * Analytics event id derived from the item's column; it is begun in onCreate and ended in
     * onDestroy.
     */
    private String actionTimeId;
    private News news;

    private RecyclerView recyclerView;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private String videoUrl;
    private String imageUrl;

    /**
     * onCreate reads the "object" extra back with getSerializableExtra, so the key must match.
     */
    public static void start(Context context, News news) {
        Intent intent = new Intent(context, LiveVideoActivity.class);
        intent.putExtra("object", news);
        context.startActivity(intent);
    }

    public void showDocInfo(DocInfo docInfo) {
        // Do nothing
    }

    /**
     * One player is reused each time the surface is recreated: reset returns it to idle so the
     * data source and display can be set again. prepareAsync returns at once, and playback begins
     * later in onPrepared. An IOException while setting the source hides the progress view and
     * shows a toast.
     */
    private void preparePlayer(SurfaceHolder holder) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer(getApplicationContext());
        }
        bufferPercentView.setText("加载中...");
        progressView.setVisibility(View.VISIBLE);
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDisplay(holder);
        try {
            // Play type 1 streams by the item's uuid through an IDataSource and also overwrites
            // videoUrl with that uuid; any other type plays videoUrl directly.
            if (news.getPlayType() == 1) {
                videoUrl = news.getUuid();
                mediaPlayer.setDataSource(new IDataSource() {
                    @Override
                    public String getDataSourceId() {
                        return videoUrl;
                    }

                    @Override
                    public String getDataSourceRate() {
                        return "2";
                    }

                    @Override
                    public String getDataSourceType() {
                        return "vod";
                    }
                });
            } else {
                mediaPlayer.setDataSource(videoUrl);
            }
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);

            mediaControlView.setMediaPlayer(this, mediaPlayer);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            progressView.setVisibility(View.GONE);
            Toast.makeText(this, "视频加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        // Replaces the loading text with the buffered percentage, for example "45 %".
        bufferPercentView.setText(percent + " %");
    }

    /**
     * Resizes the video area for the new orientation. Portrait restores the window, buttons and
     * list and uses a 16:9 strip of the screen width: width 1080 gives height 1080*9/16 = 607.
     * Landscape goes fullscreen, hides the list and keeps the full display height, with the
     * surface width set to height*16/9: height 1080 gives 1920.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();

        orientation = newConfig.orientation;
        int surfaceWidth;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Fix the media control view
            mediaControlView.setPortrait(true);
            // Clear flag for fullscreen
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Show button
            locateLayout.setVisibility(View.VISIBLE);

            // Show the recycler view
            recyclerView.setVisibility(View.VISIBLE);

            // Stores whether the player is currently playing under the surface_video key; a null
            // player counts as not playing.
            surfaceView.setTag(R.id.surface_video, (mediaPlayer != null ? mediaPlayer.isPlaying()
                    : false));

            height = width * 9 / 16;
            surfaceWidth = width;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mediaControlView.setPortrait(false);
            // Set flag for fullscreen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Hide button
            locateLayout.setVisibility(View.INVISIBLE);

            // Hide the recycler view
            recyclerView.setVisibility(View.GONE);

            surfaceView.setTag(R.id.surface_video, true);

            surfaceWidth = height * 16 / 9;
        } else {
            // Any other orientation value keeps the full display size and fills the width.
            surfaceWidth = width;
        }


        // Set new params
        layoutParams.width = width;
        // The app bar width is the display width in every branch; only the height differs. The
        // surface buffer size is set separately below.
        layoutParams.height = height;
        appBarLayout.setLayoutParams(layoutParams);

        // Change surfaceView size
        surfaceHolder.setFixedSize(surfaceWidth, height);
    }


    /**
     * Rebinds every list row after a new text size index is stored. Nothing happens before the
     * adapter exists.
     */
    private void onTextSizeChanged(int type) {
        if (videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests the related entries for the item's content id and fills the adapter when the
     * response code is "0"; any other code shows the server's error text in a toast. No request is
     * made when the id is empty.
     */
    private void loadClazzData() {
        String cmsColumnId = news.getCmsContentId();
        if (!TextUtils.isEmpty(cmsColumnId)) {
            NewsApi.requestClazz(new Response.Listener() {
                @Override
                public void onResponse(Object result) {
                    ClazzResponse response = (ClazzResponse) result;
                    if ("0".equals(response.getCode())) {
                        videoAdapter.setData(response.getData());
                        videoAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(LiveVideoActivity.this, response.getError(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(String e) {
                }
            }, cmsColumnId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The item comes from the extra written by start.
        news = (News) getIntent().getSerializableExtra("object");
        // Falls back to the uploaded video URL when the main video URL is empty.
        videoUrl = news.getVideoUrl();
        if (TextUtils.isEmpty(videoUrl)) {
            videoUrl = news.getUploadVideoUrl();
        }
        imageUrl = news.getImageUrl();
        seekPosition = 0;
        // onEventBegin here is paired with onEventEnd in onDestroy, and both use the same id.
        actionTimeId = ColumnEventIds.getEventId(news.getCmsColumnId());
        App.log("actionTimeId:" + actionTimeId);
        GaldeZaProbe.onEvent(actionTimeId);
        GaldeZaProbe.onEventBegin(actionTimeId);
        setContentView(R.layout.activity_scrolling);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        // Sizes the app bar to a 16:9 box across the display width, matching the portrait branch
        // of onConfigurationChanged.
        ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();
        layoutParams.width = getWindowManager().getDefaultDisplay().getWidth();
        layoutParams.height = layoutParams.width * 9 / 16;
        appBarLayout.setLayoutParams(layoutParams);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle("");

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        coverImage = (SimpleDraweeView) findViewById(R.id.image);
        coverImage.setVisibility(View.GONE);
        locateLayout = (LinearLayout) findViewById(R.id.locate);
        mediaControlView = (MediaControlView) findViewById(R.id.media_control);
        bufferPercentView = (TextView) findViewById(R.id.buffer_percent);
        progressView = findViewById(R.id.progress);

        mediaControlView.setPortrait(true);
        mediaControlView.setLoadUrlState(true);

        surfaceView = (SurfaceView) findViewById(R.id.surface_video);
        surfaceHolder = surfaceView.getHolder();
        // Registering this callback ties creating and tearing down the player to the surface's
        // lifetime.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Nothing is playing yet, so the tag starts false; onPrepared and onConfigurationChanged
        // update it later.
        surfaceView.setTag(R.id.surface_video, false);

        // Toggle the media controls on tap
        mediaControlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaControlView.isShowing()) {
                    mediaControlView.hide();
                } else {
                    mediaControlView.showDefault();
                }
            }
        });

        // Prepare content
        recyclerView = (RecyclerView) findViewById(R.id.list);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Prepare text settings button
        textSettingsButton = (ImageView) findViewById(R.id.text_settings);
        textSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextSizeDialog();
            }
        });

        // Prepare share button
        shareButton = (ImageView) findViewById(R.id.share);
        // findViewById returns null when the layout has no such view, so the share and collect
        // buttons are optional.
        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareNews();
                }
            });
        }

        // Prepare collect button
        collectButton = (ImageView) findViewById(R.id.collect);
        if (collectButton != null) {
            // The starting bookmark state comes from CollectManager, keyed by the content id.
            collected = CollectManager.isCollected(news.getCmsContentId());
            updateCollectState();
            collectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleCollect();
                }
            });
        }

        // Load data
        loadClazzData();

        videoAdapter = new VideoAdapter(this, news, null, true);
        recyclerView.setAdapter(videoAdapter);
    }

    private void updateCollectState() {
        collectButton.setSelected(collected);
    }

    protected void toggleCollect() {
        // Removes the bookmark when the item is bookmarked and adds it otherwise. The flag flips
        // only if that call returns true, and the button is updated either way.
        boolean value = collected ? CollectManager.remove(news.getCmsContentId()) : CollectManager.add(news);
        if (value) {
            collected = !collected;
        }
        updateCollectState();
    }

    /**
     * Lists the text_size titles with the stored index checked. Picking one dismisses the dialog,
     * stores the index and refreshes the list.
     */
    protected void showTextSizeDialog() {
        String[] titles = getResources().getStringArray(R.array.text_size);
        int defaultChoice = TextSizeSettings.getTextSizeIndex();
        new AlertDialog.Builder(this).setTitle("文字大小设置")
                .setSingleChoiceItems(titles, defaultChoice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        TextSizeSettings.setTextSizeIndex(whichButton);
                        onTextSizeChanged(whichButton);
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Builds the share sheet from the item. The page URL is used for the title link, URL and site
     * link. The subtitle is the text, with the title as fallback. The image is added only when one
     * is set.
     */
    protected void shareNews() {
        if (news == null) {
            return;
        }
        OnekeyShare oks = new OnekeyShare();
        oks.setTitleUrl(news.getPageUrl()); // 标题的超链接
        String summary = news.getSubTitle();
        if (TextUtils.isEmpty(summary)) {
            summary = news.getTitle();
        }
        oks.setText(summary);
        if (!TextUtils.isEmpty(news.getImageUrl())) {
            oks.setImageUrl(news.getImageUrl()); // 联网图片
        }
        oks.setUrl(news.getPageUrl());
        oks.setComment("");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(news.getPageUrl());

        // Share callback
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });

        oks.show(this);
    }

    /**
     * Seeks to the position recorded in surfaceDestroyed only when it is positive, so a recreated
     * surface resumes playback instead of restarting it.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        progressView.setVisibility(View.GONE);
        mp.start(); // 开始播放
        if (seekPosition > 0) {
            mp.seekTo(seekPosition);
        }
        // Marks playback as active and takes the control view out of its loading state.
        surfaceView.setTag(R.id.surface_video, true);
        if (mediaControlView != null) {
            mediaControlView.setLoadUrlState(false);
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
        // surfaceCreated always runs before this callback and creates the player, so the player is
        // non-null here. This rebinds it whenever the surface changes format or size.
        mediaPlayer.setDisplay(surfaceholder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        if (mediaControlView != null) {
            mediaControlView.clearMessages();
        }
        if (mediaPlayer != null) {
            // The position is narrowed to int and kept for onPrepared, after the next
            // surfaceCreated prepares the player again.
            seekPosition = (int) mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        preparePlayer(surfaceholder);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaControlView != null) {
            mediaControlView.clearMessages();
        }
        // Releases the player and drops the reference. onEventEnd below closes the analytics event
        // begun in onCreate.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        GaldeZaProbe.onEventEnd(actionTimeId);
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onError(String url) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In landscape, the up arrow first forces portrait; only in portrait does it close the
        // screen.
        if (item.getItemId() == android.R.id.home) {
            if (mediaControlView != null && !mediaControlView.isPortrait()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            }
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Stops accelerometer updates while paused; onResume registers the listener again.
        if (sensorManager != null) {
            sensorManager.unregisterListener(orientationListener);
        }
    }

    @Override
    public void onResponse(Object response) {
        showDocInfo((DocInfo) response);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Registers the orientation listener on the default accelerometer at the UI delivery rate.
        if (sensorManager != null) {
            Sensor orientationSensor = sensorManager.getDefaultSensor(
                    Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(orientationListener, orientationSensor,
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }


    private SensorEventListener orientationListener = new SensorEventListener() {
        /**
         * Derives the device rotation from the gravity vector and unlocks
         * sensor-driven orientation when the device is held sideways in portrait.
         */
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] gravity = event.values;
            // The signs of the readings are flipped before the angle is computed.
            float x = -gravity[0];
            float y = -gravity[1];
            float z = -gravity[2];
            int rotation = 0;
            // Rotation is computed only when the in-plane part of gravity is at least half the z
            // part, meaning the device is tilted about 27 degrees or more from flat. A device
            // lying flat keeps rotation 0 and counts as portrait.
            if (4 * (x * x + y * y) >= z * z) {
                // 57.29578 converts radians to degrees. Upright, readings near (0, 9.8, 0) give
                // x=0, y=-9.8, an atan2 of 90 degrees and rotation 0. On its left edge, (9.8, 0,
                // 0) gives an atan2 of 180 and rotation -90, which the loops below normalize to
                // 270.
                rotation = 90 - Math.round((float) Math.atan2(-y, x) * 57.29578F);
                while (rotation >= 360) {
                    rotation -= 360;
                }
                while (rotation < 0) {
                    rotation += 360;
                }
            }
            // Within 45 degrees of upright or of upside down counts as portrait; the 90-degree
            // bands centred on 90 and 270 count as sideways.
            if ((rotation > 315 && rotation <= 360)
                    || (rotation >= 0 && rotation <= 45)
                    || (rotation > 135 && rotation <= 225)) {
                sensorLandscape = false;
            }

            if ((rotation > 45 && rotation <= 135)
                    || (rotation > 225 && rotation <= 315)) {
                sensorLandscape = true;
            }

            // Rotation is only ever unlocked here, and only while the screen is portrait; nothing
            // in this listener sets a fixed orientation again.
            if (sensorLandscape) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        }


        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
}
