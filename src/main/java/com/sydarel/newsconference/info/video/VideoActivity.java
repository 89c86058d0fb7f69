/*
 * Plays one news item's video or audio on a SurfaceView and shows its related list, collect, share
 * and text-size controls below the player. onCreate reads the News passed in the launch Intent,
 * and bindNews derives the media URL and audio-only flag from it. Creating the surface triggers
 * setupPlayer, which prepares the player asynchronously so that onPrepared starts playback. An
 * accelerometer listener, registered in onResume and removed in onPause, unlocks sensor rotation,
 * and onConfigurationChanged switches the layout between a 16:9 portrait header and fullscreen
 * landscape. A push notification opened in onResume can replace the item through loadNews, which
 * rebinds every piece of state in the same order onCreate uses.
 */
package com.sydarel.newsconference.info.video;

import android.app.Activity;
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
import com.sydarel.newsconference.ColumnEventIds;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.TextSizeSettings;
import com.sydarel.newsconference.bean.Article;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.home.HomeActivity;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.sydarel.newsconference.newhttp.bean.ClazzResponse;
import com.sydarel.newsconference.newhttp.bean.NewsItemResponse;
import com.sydarel.newsconference.toolbox.data.CollectManager;
import com.sydarel.newsconference.toolbox.widget.decoration.ListDividerDecoration;
import com.sydarel.newsconference.toolbox.widget.view.MediaControlView;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the player's callback target for preparation, buffering, errors and size changes, and
 * as the Response.Listener that receives the article request started in loadClazz.
 */
public class VideoActivity extends AppCompatActivity implements
        SurfaceHolder.Callback, IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnVideoSizeChangedListener, Response.Listener {
    /**
     * Playback offset in milliseconds, saved when the surface is destroyed and sought to in
     * onPrepared; bindNews resets it to 0 for each new item.
     */
    private int playPosition;
    /**
     * True when the item is an .mp3 that has a cover image; setupList then shows coverImage over
     * the empty video area.
     */
    private boolean audioOnly = false;
    private News news;
    private String videoUrl;
    private String imageUrl;
    private SurfaceView surfaceView;
    private MediaControlView mediaControlView;
    private TextView bufferPercentText;
    private View progressView;
    private LinearLayout locateLayout;
    private SimpleDraweeView coverImage;
    private boolean livePreview;
    private MediaPlayer mediaPlayer;
    private RecyclerView recyclerView;
    private VideoListAdapter listAdapter;

    private ImageView textSettingsButton;
    private ImageView collectButton;
    private ImageView shareButton;
    private boolean collected;
    private AppBarLayout appBarLayout;

    private SensorManager sensorManager;
    private boolean sensorLandscape = false;
    /**
     * Last orientation applied in onConfigurationChanged; the sensor listener reads it to decide
     * whether rotation still needs to be unlocked.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    private String columnEventId;

    /**
     * The isLivePreview extra is read back in bindNews and passed to the list adapter;
     * launchWithContext leaves it out, so it defaults to false there.
     */
    public static void launch(Activity from, News news, boolean isLivePreview) {
        Intent intent = new Intent(from, VideoActivity.class);
        intent.putExtra("object", news);
        intent.putExtra("isLivePreview", isLivePreview);
        from.startActivity(intent);
    }

    public static void launchWithContext(Context ctx, News news) {
        Intent intent = new Intent(ctx, VideoActivity.class);
        intent.putExtra("object", news);
        ctx.startActivity(intent);
    }

    /**
     * Converts raw accelerometer values to a screen rotation in degrees. Rotations within 45
     * degrees of 0 or 180 count as portrait, those near 90 or 270 as landscape. It only ever
     * switches to SCREEN_ORIENTATION_SENSOR, and only while the activity is still portrait, so
     * tilting the phone sideways hands rotation to the system.
     */
    private SensorEventListener orientationListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            final float x = -event.values[0];
            final float y = -event.values[1];
            final float z = -event.values[2];
            // Squared length of the gravity component in the screen plane, compared below against
            // the squared z component.
            final float magnitude = x * x + y * y;
            int rotation = 0;
            // Don't trust the angle if the magnitude is small compared to the z value
            if (magnitude * 4 >= z * z) {
                final float angle = (float) Math
                        .atan2(-y,
                                x);
                // 57.2957795 converts radians to degrees. For example, upright portrait gives
                // values[1] of about 9.8, so y = -9.8, x = 0 and atan2(9.8, 0) is 90 degrees,
                // giving rotation 0. Sideways, values[0] of about 9.8 gives atan2(0, -9.8) = 180
                // degrees, so rotation is -90, normalised to 270, which is landscape.
                rotation = (int) (90 - Math.round(angle * 57.2957795f));
                // normalize to 0 - 359 range
                if (rotation >= 360) {
                    rotation -= 360;
                }
                if (rotation < 0) {
                    rotation += 360;
                }
            }
            if (rotation > 315 && rotation <= 360 || rotation >= 0
                    && rotation <= 45 || rotation > 135 && rotation <= 225) {
                sensorLandscape = false;
            }
            if (rotation > 45 && rotation <= 135 || rotation > 225
                    && rotation <= 315) {
                sensorLandscape = true;
            }
            if (sensorLandscape && orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        // percent comes straight from the player and is shown with a trailing percent sign until
        // onPrepared hides the progress view.
        bufferPercentText.setText(percent + " %");
    }

    /**
     * Only called if the manifest declares this activity as handling orientation changes itself;
     * the activity then keeps running and resizes the app bar and the surface buffer instead of
     * being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean playState;
        // Display size after the rotation, so width is the long side in landscape and the short
        // side in portrait.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
        int surfaceWidth = width;

        orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mediaControlView.setPortrait(true);
            VideoActivity.this.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            locateLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            // Remembers in the surface tag whether the player was playing at the moment of
            // returning to portrait.
            playState = mediaPlayer == null ? false : mediaPlayer.isPlaying();
            surfaceView.setTag(R.id.surface_video, playState);
            // Restores the 16:9 header; a 1080-pixel-wide screen gives 1080 * 9 / 16 = 607 after
            // integer division.
            height = width * 9 / 16;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mediaControlView.setPortrait(false);
            VideoActivity.this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            locateLayout.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.GONE);
            // In landscape the full display height is kept, so the app bar covers the whole
            // fullscreen window.
            playState = true;
            surfaceView.setTag(R.id.surface_video, playState);
            surfaceWidth = width;
        }
        params.width = width;
        params.height = height;
        appBarLayout.setLayoutParams(params);
        surfaceView.getHolder().setFixedSize(surfaceWidth, height);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // bindNews only reads the Intent and the News object, so it can run before the content
        // view exists.
        news = (News) getIntent().getSerializableExtra("object");
        bindNews();

        setContentView(R.layout.activity_scrolling);


        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        ViewGroup.LayoutParams appBarLayoutParams = appBarLayout.getLayoutParams();
        appBarLayoutParams.width = getWindowManager().getDefaultDisplay().getWidth();
        // Same 16:9 header height that onConfigurationChanged restores on return to portrait.
        appBarLayoutParams.height = appBarLayoutParams.width * 9 / 16;
        appBarLayout.setLayoutParams(appBarLayoutParams);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("");

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        coverImage = (SimpleDraweeView) findViewById(R.id.image);

        locateLayout = (LinearLayout) findViewById(R.id.locate);
        mediaControlView = (MediaControlView) findViewById(R.id.media_control);
        bufferPercentText = (TextView) findViewById(R.id.buffer_percent);
        progressView = findViewById(R.id.progress);
        mediaControlView.setPortrait(true);
        // Marks the controls as still loading; onPrepared clears this once the player is ready.
        mediaControlView.setLoadUrlState(true);
        surfaceView = (SurfaceView) findViewById(R.id.surface_video);

        // Adds this activity as the surface callback when there is a News, so surfaceCreated later
        // starts the player; without a News no player is ever set up.
        initSurface();

        // The surface tag records whether playback is active: false until onPrepared, updated on
        // each orientation change.
        surfaceView.setTag(R.id.surface_video, false);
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


        recyclerView = (RecyclerView) findViewById(R.id.list);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDividerDecoration(this, 1));

        textSettingsButton = (ImageView) findViewById(R.id.text_settings);
        textSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextSizeDialog();
            }
        });

        shareButton = (ImageView) findViewById(R.id.share);
        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });
        }

        collectButton = (ImageView) findViewById(R.id.collect);
        if (collectButton != null) {
            // The collect state is loaded and shown only when the layout contains a collect
            // button.
            loadCollectState();
            updateCollectState();
            collectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCollectClick();
                }
            });
        }


        // Needs recyclerView, so it must come after the views are looked up; loadClazz then fills
        // the adapter it creates.
        setupList();
        loadClazz();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared before the player is released so no pending control messages reach a released
        // player.
        if (mediaControlView != null) {
            mediaControlView.clearMessages();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Closes the analytics event that bindNews began for this item's column.
        GaldeZaProbe.onEventEnd(columnEventId);
    }

    @Override
    public void onError(String errorMsg) {
        // Reports a failed article request from loadClazz; failures from the player itself go to
        // the other onError.
        Toast.makeText(this, R.string.error_connect, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Returning false leaves the error unhandled in this activity.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow first leaves landscape if the controls are not in portrait mode;
        // only from portrait does it return to the home screen.
        if (item.getItemId() == android.R.id.home) {
            if (mediaControlView != null && !mediaControlView.isPortrait()) {
                setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
            } else {
                goHome();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (sensorManager != null) {
            // Stops orientation updates while the activity is not in the foreground; onResume
            // registers the listener again.
            sensorManager.unregisterListener(orientationListener);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        progressView.setVisibility(View.GONE);
        // Starts first and then seeks, so that after the surface is recreated playback resumes
        // from the position saved in surfaceDestroyed.
        mp.start();
        if (playPosition > 0) {
            mp.seekTo(playPosition);
        }
        surfaceView.setTag(R.id.surface_video, true);
        if (mediaControlView != null) {
            mediaControlView.setLoadUrlState(false);
        }

    }

    @Override
    public void onResponse(Object result) {
        // The only request sent to this listener is the article request in loadClazz, so the
        // result is cast to Article.
        Article article = (Article) result;
        applyArticle(article);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // SENSOR_DELAY_UI gives an update rate suited to UI changes, which is enough for
            // detecting rotation.
            sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
        // Returns the notification click that opened the activity, if any; its custom content is
        // JSON whose "tag" key holds the id of the news item to show.
        XGPushClickedResult result = XGPushManager.onActivityStarted(this);
        if(result != null){
            String customContentString = result.getCustomContent();
            if (customContentString != null && customContentString.length() != 0) {
                try {
                    JSONObject customContentJson = new JSONObject(customContentString);
                    if (!customContentJson.isNull("tag")){
                        // Replaces the current item with the pushed one; malformed content is
                        // ignored and the current item stays.
                        loadNews(customContentJson.getString("tag"));
                    }
                } catch (JSONException e) {
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                   int sarNum, int sarDen) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Points the existing player at the holder again whenever the surface format or size
        // changes.
        mediaPlayer.setDisplay(holder);

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each new surface rebuilds the data source and prepares again, because surfaceDestroyed
        // stopped the player.
        setupPlayer(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaControlView != null) {
            mediaControlView.clearMessages();
        }
        if (mediaPlayer != null) {
            // Saves the position before stopping, so onPrepared can seek back after the surface
            // returns.
            playPosition = (int) mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
        }
    }

    private void setupPlayer(SurfaceHolder holder) {
        bufferPercentText.setText("加载中...");
        progressView.setVisibility(View.VISIBLE);

        // The loading text and spinner appear even when there is no item, but no player is created
        // then.
        if (news == null)
            return;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer(getApplicationContext());
        }
        // Resets the reused player so a new data source can be set, both after a surface rebuild
        // and after onNewsLoaded.
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDisplay(holder);
        try {
            // Play type 1 plays by content id: the item's uuid is given as a data source object
            // with type "vod" and rate "2"; every other type plays the URL chosen in bindNews.
            if (news.getPlayType() == 1) {
                videoUrl = news.getUuid();
                mediaPlayer.setDataSource(new IDataSource() {
                    @Override
                    public String getDataSourceId() {
                        return videoUrl;
                    }

                    @Override
                    public String getDataSourceType() {
                        return "vod";
                    }

                    @Override
                    public String getDataSourceRate() {
                        return "2";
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
            // Preparation runs in the background and calls onPrepared when done; until then the
            // progress view stays visible.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // A source that cannot be set hides the spinner and shows a short failure toast
            // instead of playing.
            progressView.setVisibility(View.GONE);
            Toast.makeText(this, "视频加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadNews(String newsId) {
        // Errors are ignored here, so a failed push lookup leaves the current item on screen.
        NewsApi.requestNewsItem(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                onNewsLoaded((NewsItemResponse) response);
            }

            @Override
            public void onError(String errorMsg) {
            }
        }, newsId);
    }

    private void onNewsLoaded(NewsItemResponse resp) {
        // Code "0" means success; on any other code the current item stays.
        if ("0".equals(resp.getCode())) {
            news = resp.getData();
            bindNews();
            loadCollectState();
            updateCollectState();
            setupList();
            loadClazz();
            // Repeats the onCreate setup steps for the new item, then prepares the player directly
            // on the current holder instead of waiting for a new surfaceCreated.
            surfaceView.setVisibility(View.VISIBLE);
            initSurface();
            setupPlayer(surfaceView.getHolder());
        }
    }

    /**
     * The adapter is rebuilt from the stored text size index, so which itself is not used.
     */
    private void onTextSizeChanged(int which) {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    private void initSurface() {
        if (news == null)
            return;
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        // The player draws into buffers it supplies, which this surface type expects.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void loadCollectState() {
        if (news != null) {
            // Reflects whether the item's CMS content id is already in the collected store.
            collected = CollectManager.isCollected(news.getCmsContentId());
        }
    }

    private void setupList() {
        // A new adapter replaces the old one each call, so data from loadClazz and applyArticle
        // arrive after this runs.
        listAdapter = new VideoListAdapter(this, news, null, livePreview);
        recyclerView.setAdapter(listAdapter);
        if (audioOnly) {
            coverImage.setVisibility(View.VISIBLE);
            coverImage.setImageURI(imageUrl);
        } else {
            coverImage.setVisibility(View.GONE);
        }
    }

    private void bindNews() {
        if (news == null)
            return;
        livePreview = getIntent().getBooleanExtra("isLivePreview", false);
        videoUrl = news.getVideoUrl();
        // Falls back to the uploaded video URL when the item has no regular video URL.
        if (TextUtils.isEmpty(videoUrl)) videoUrl = news.getUploadVideoUrl();
        imageUrl = news.getImageUrl();
        // Example: an image URL with a video URL ending in ".mp3" gives audioOnly true; a missing
        // cover image keeps it false even for mp3.
        audioOnly = !TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(videoUrl) && videoUrl.endsWith(".mp3");
        playPosition = 0;

        columnEventId = ColumnEventIds.getEventId(news.getCmsColumnId());
        // Logs a single event for the item's column and opens a timed event that onDestroy closes.
        GaldeZaProbe.onEvent(columnEventId);
        GaldeZaProbe.onEventBegin(columnEventId);
    }

    private void goHome() {
        HomeActivity.startWithTab(this, 0);
        finish();
    }

    private void loadClazz() {
        if (news == null)
            return;
        String id = news.getCmsContentId();
        if (!TextUtils.isEmpty(id)) {
            // Two requests go out for the same content id: the article goes to this activity's
            // onResponse and applyArticle, and the class list goes to onClazzLoaded.
            NewsApi.requestArticle(this, id);
            NewsApi.requestClazz(new Response.Listener() {
                          @Override
                          public void onResponse(Object response) {
                              onClazzLoaded((ClazzResponse) response);
                          }

                          @Override
                          public void onError(String errorMsg) {
                              Toast.makeText(VideoActivity.this, R.string.error_connect, Toast.LENGTH_SHORT).show();
                          }
                      },
                    id);
        }

    }

    private void onClazzLoaded(ClazzResponse clazzResponse) {
        if ("0".equals(clazzResponse.getCode())) {
            // Fills the related list in the adapter created by setupList; a non-zero code shows
            // the server's error text instead.
            listAdapter.setClazzData(clazzResponse.getData());
            listAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(VideoActivity.this, clazzResponse.getError(), Toast.LENGTH_SHORT).show();
        }
    }

    private void updateCollectState() {
        if (collectButton != null) {
            collectButton.setSelected(collected);
        }
    }

    public void applyArticle(Article article) {
        // Only a response with error code "0" updates the item; empty content or author fields
        // keep the existing values.
        if (article != null && "0".equals(article.getErrorCode())) {
            String summary = article.getContent();
            if (!TextUtils.isEmpty(summary)) {
                news.setSummary(summary);
            }
            String author = article.getAuthor();
            if (!TextUtils.isEmpty(author)) {
                news.setAuthor(author);
            }
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    protected void onCollectClick() {
        if (news == null)
            return;
        // Removes the item if it is collected and adds it otherwise; the flag flips only when the
        // manager reports success, so a failed call leaves the button unchanged.
        boolean bc = collected ? CollectManager.removeCollect(news.getCmsContentId()) : CollectManager
                .addCollect(news);
        if (bc) {
            collected = !collected;
        }
        updateCollectState();
    }

    protected void showTextSizeDialog() {
        // The dialog opens with the current text size already selected; choosing an entry saves
        // its index, closes the dialog and redraws the list.
        new AlertDialog.Builder(this)
                .setTitle("文字大小设置")
                .setSingleChoiceItems(getResources().getStringArray(R.array.text_size),
                        TextSizeSettings.getTextSizeIndex(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                TextSizeSettings.setTextSizeIndex(which);
                                onTextSizeChanged(which);
                            }
                        }).setNegativeButton("取消", null).show();
    }

    protected void share() {
        if (news != null) {
            // Sharing needs a page URL, which is used as the title link, the shared link and the
            // site link; without one nothing is shown.
            if (TextUtils.isEmpty(news.getPageUrl())) {
                return;
            }
            OnekeyShare oks = new OnekeyShare();
            oks.setTitle(news.getTitle());
            oks.setTitleUrl(news.getPageUrl());
            // Fall back to the title when there is no subtitle
            String subTitle = news.getSubTitle();
            oks.setText(TextUtils.isEmpty(subTitle) ? news.getTitle() : subTitle);
            if (!TextUtils.isEmpty(news.getImageUrl()))
                oks.setImageUrl(news.getImageUrl());
            oks.setUrl(news.getPageUrl());
            oks.setComment("");
            oks.setSite(getString(R.string.app_name));
            oks.setSiteUrl(news.getPageUrl());
            // The share result callbacks are empty, so success, failure and cancel are not
            // reported to the user.
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int action, Throwable throwable) {
                }

                @Override
                public void onComplete(Platform platform, int action,
                                       HashMap<String, Object> result) {
                }

                @Override
                public void onCancel(Platform platform, int action) {
                }
            });
            oks.show(this);
        }

    }

}
