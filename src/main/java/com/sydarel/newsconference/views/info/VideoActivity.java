/*
 * Shows one news item's video or audio player above a list of related news, and launches itself
 * through static helpers that put the id, image URL, column id and a play mode into the Intent and
 * start it with a shared-element transition. onCreate reads those extras, or an argsId query
 * parameter from a pushed URI, sizes the app bar to a 16:9 box and builds VideoAdapter. The
 * adapter's reload fetches the single news, its content and the related news in parallel. Once
 * both the news and its content have arrived it merges them, refreshes the list and starts
 * playback; a live article is fetched only in the playback modes. The fullscreen button, the
 * accelerometer listener, back/home handling and onConfigurationChanged share mIsLandscape and
 * mOrientation to switch between the portrait layout and a fullscreen landscape player.
 */
package com.sydarel.newsconference.views.info;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galdeza.libs.video.video.base.IDataSource;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.DraweeTransition;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.LiveArticle;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.entity.NewsContent;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.widget.BottomControllerProxy;
import com.sydarel.newsconference.toolbox.widget.TransitionCompat;
import com.sydarel.newsconference.toolbox.widget.decoration.DividerItemDecoration;
import com.sydarel.newsconference.toolbox.widget.view.MlMediaController;
import com.sydarel.newsconference.toolbox.widget.view.VideoPlayerView;
import com.sydarel.newsconference.views.MainActivity;
import com.sydarel.newsconference.views.holder.EmptyLocateHolder;
import com.sydarel.newsconference.views.holder.NewsActionProxy;
import com.sydarel.newsconference.views.holder.VideoContentHolder;
import com.sydarel.newsconference.views.holder.live.PlaybackArticleHolder;
import com.sydarel.newsconference.views.holder.news.plane.ImageHolder;
import com.sydarel.newsconference.views.holder.news.plane.TextHolder;
import com.sydarel.newsconference.views.holder.news.plane.VideoHolder;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import org.lorvidor.library.http.core.response.base.Listener;
import org.lorvidor.library.list.MlLoaderAdapter;
import org.lorvidor.library.list.core.MlHolder;
import org.lorvidor.library.pipeline.MlHttpAdapterPipeline;

/**
 * 新闻详情页
 */

@NBSInstrumented
public class VideoActivity extends AppCompatActivity {

    /**
     * Values sent as the "argsState" extra and kept in mPlayMode; onCreate falls back to 0
     * (MODE_VIDEO) when the extra is absent.
     */
    interface Mode {
        int MODE_VIDEO = 0;
        int MODE_AUDIO = 1;
        int MODE_PLAYBACK = 2;
        int MODE_PLAYPICBACK = 3;
    }

    public NBSTraceUnit _nbs_trace;

    /**
     * News id used for every request; empty means getSingleNews does nothing.
     */
    private String mId;
    /**
     * mNews and mContent are filled by two separate callbacks, and fullNews acts only once both
     * are non-null.
     */
    private News mNews;
    private NewsContent mContent;
    private String cmsColumnid;

    private VideoPlayerView mPlayerView;
    private AppBarLayout mAppBar;
    private View mBottomControlView;
    private RecyclerView mRecyclerView;

    /**
     * Tracks whether the screen is in fullscreen landscape; set by the fullscreen button and by
     * onConfigurationChanged, and read by back and home to rotate back before leaving.
     */
    private boolean mIsLandscape = false;
    private boolean mIsPush;
    /**
     * Drives player audio mode, the image-only header, the playback row in the list and whether a
     * live article is fetched.
     */
    private int mPlayMode = Mode.MODE_VIDEO;

    /**
     * Written only by the accelerometer listener from the latest reading, unlike mIsLandscape,
     * which follows the actual configuration.
     */
    private boolean isLandscape = false;// 当前是否横屏
    /**
     * Last orientation delivered to onConfigurationChanged; the sensor listener asks for sensor
     * rotation only while this is still portrait.
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

    private ImageView newspic;
    /**
     * 视频模式下传感器
     */
    private SensorManager mSensorManager;

    /**
     * Only video passes a column id; audio, playback and playPicback send an empty one.
     */
    public static void video(
            Activity activity, String argsId, String cmsColumnid,String url, View... views) {
        play(activity, argsId, cmsColumnid,url, Mode.MODE_VIDEO, views);
    }

    public static void audio(
            Activity activity, String argsId, String url, View... views) {
        play(activity, argsId, "",url, Mode.MODE_AUDIO, views);
    }

    public static void playback(
            Activity activity, String argsId, String url, View... views) {
        play(activity, argsId, "",url, Mode.MODE_PLAYBACK, views);
    }

    public static void playPicback(
            Activity activity, String argsId, String url, View... views) {
        play(activity, argsId, "",url, Mode.MODE_PLAYPICBACK, views);
    }

    /**
     * Builds the scene-transition options from the given views so they animate as shared elements
     * into the player header.
     */
    private static void play(
            Activity activity, String argsId, String cmscolumnid,String url, int argsState, View... views) {
        Bundle options = TransitionCompat.makeSceneTransitionBundle(activity, views);
        Intent intent = new Intent(activity, VideoActivity.class);
        intent.putExtra("argsId", argsId);
        intent.putExtra("url", url);
        //判读是不是视频,图片状态下走图片转场
        intent.putExtra("argsState", argsState);
        intent.putExtra("cmscolumnid",cmscolumnid);
        ActivityCompat.startActivity(activity, intent, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        // sharedElement transition
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getWindow().setSharedElementEnterTransition(DraweeTransition.createTransitionSet(
                    ScalingUtils.ScaleType.CENTER_CROP, ScalingUtils.ScaleType.FIT_CENTER)
            );
            getWindow().setSharedElementReturnTransition(DraweeTransition.createTransitionSet(
                    ScalingUtils.ScaleType.FIT_CENTER, ScalingUtils.ScaleType.CENTER_CROP)
            );
        }

        // Extras from play; mIsPush starts false and becomes true only when the id has to come
        // from the Intent data URI.
        mId = getIntent().getStringExtra("argsId");
        String imageURL = getIntent().getStringExtra("url");
        mPlayMode = getIntent().getIntExtra("argsState",0);
        cmsColumnid = getIntent().getStringExtra("cmscolumnid");
        mIsPush = false;

        // With no id extra, the id is read from the argsId query parameter, and mIsPush later
        // makes home open MainActivity instead of just finishing.
        if (TextUtils.isEmpty(mId)) {
            // 推送打开时从URI中读取id
            Uri uri = getIntent().getData();
            if (uri != null) {
                mId = uri.getQueryParameter("argsId");
                mIsPush = true;
            }
        }

        // setup

        setContentView(R.layout.activity_video);
        // Holds the enter transition until either the related list finishes loading (onLoadDone)
        // or the 1500 ms fallback posted at the end of onCreate, whichever comes first.
        ActivityCompat.postponeEnterTransition(this);

        // appbar

        mAppBar = (AppBarLayout) findViewById(R.id.app_bar);

        // modify appbar width & height
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int screenWidth = dm.widthPixels;
        ViewGroup.LayoutParams appBarParams = mAppBar.getLayoutParams();
        appBarParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Keeps the header at 16:9 of the screen width, e.g. a 1080 px wide screen gives 9 * 1080
        // / 16 = 607 px after integer division.
        appBarParams.height = 9 * screenWidth / 16;

        // toolbar

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.video_activity_back);
        }

        setTitle("");

        // video player view

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mPlayerView = (VideoPlayerView) findViewById(R.id.video_player_view);
        //详情页动画缓冲图片
        newspic = (ImageView) findViewById(R.id.newsPic);
        // In picture-playback mode the player is hidden and the header shows the passed image
        // instead; fullNews can make the same switch later when the news' videoFlag is "0".
        if (mPlayMode==Mode.MODE_PLAYPICBACK){
            mPlayerView.setVisibility(View.GONE);
            newspic.setVisibility(View.VISIBLE);
            Glide.with(this).load(imageURL).into(newspic);
        }
        mPlayerView.setAudio(mPlayMode == Mode.MODE_AUDIO);

        //获取需要加载的图片
        mPlayerView.setImagePath(imageURL);
        MlMediaController controller = new MlMediaController(this,"PLAY");
        // Entering landscape is refused until the player is initialised and has no VOD error,
        // while leaving landscape is always allowed; mIsLandscape flips only after a rotation was
        // requested.
        controller.OnFullClickListener(v -> {
            // 切换横竖屏
            if (mIsLandscape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                if (mPlayerView == null || !mPlayerView.isInit() || mPlayerView.isVodVideoError()) {
                    return;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            mIsLandscape = !mIsLandscape;
        });
        mPlayerView.setMediaController(controller);

        // bottom controller

        mBottomControlView = findViewById(R.id.locate_control);

        // recycler view

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // The adapter is not attached here; onLoadDone sets it on the RecyclerView once related
        // news arrive.
        VideoAdapter videoAdapter = new VideoAdapter();
        videoAdapter.reload();

        // Fallback so the postponed enter transition still starts if loading is slow or never
        // completes.
        mRecyclerView.postDelayed(() -> ActivityCompat.startPostponedEnterTransition(VideoActivity.this), 1500);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every return path below calls onOptionsItemSelectedExit to pair with this enter call.
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item,this);
        if (android.R.id.home == item.getItemId()) {
            // Home first leaves landscape; only in portrait does it exit, either opening
            // MainActivity for a push launch or releasing the player and finishing with the return
            // transition.
            if (mIsLandscape) {
                // 横屏模式返回时退回竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                if (mIsPush) {
                    MainActivity.mainByFirst(this);
                } else {
                    // 退出时停止播放
                    if (mPlayerView != null) {
                        mPlayerView.release();
                    }
                    ActivityCompat.finishAfterTransition(this);
                }
            }
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }

        boolean onOptionsItemSelected = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return onOptionsItemSelected;
    }

    @Override
    public void onBackPressed() {
        // Same order as home: a back press in landscape only rotates to portrait, and a second
        // press releases the player and finishes.
        if (mIsLandscape) {
            // 横屏模式返回时退回竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // 退出时停止播放
            if (mPlayerView != null) {
                mPlayerView.release();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();

        // The accelerometer listener is registered only while resumed and removed in onPause, so
        // no rotation requests arrive in the background.
        if (mSensorManager != null) {
            // 注册视频模式下Sensor
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(
                    mSensorEventListener,
                    sensor,
                    SensorManager.SENSOR_DELAY_UI
            );
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onDestroy() {
        if (mPlayerView != null) {
            mPlayerView.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
    }

    /**
     * Runs when the system delivers a rotation to this activity instead of recreating it; it
     * resizes the header and shows or hides everything below the player.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Starts at the full screen height, so in landscape the app bar fills the whole screen;
        // portrait replaces it with the 16:9 height.
        int appBarHeight = screenHeight;

        // Recorded before branching so the sensor listener sees the new orientation even when it
        // is neither portrait nor landscape.
        mOrientation = newConfig.orientation;

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // portrait

            // cancel full screen
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // player view bottom controller visible
            mBottomControlView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);

            // app bar height
            appBarHeight = 9 * screenWidth / 16;

            // is landscape
            mIsLandscape = false;

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // landscape

            // full screen
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // player view bottom controller invisible
            mBottomControlView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);

            // is landscape
            mIsLandscape = true;

        }

        ViewGroup.LayoutParams lp = mAppBar.getLayoutParams();
        lp.width = screenWidth;
        lp.height = appBarHeight;

        // The player gets the new screen size so it can resize its surface to match the header.
        if (mPlayerView != null) {
            mPlayerView.onConfigurationChanged(newConfig, screenWidth, screenHeight);
        }

        mAppBar.requestFocus();

    }

    /**
     * Called from fullNews once the news and its content are both loaded; it does nothing if the
     * news has not arrived.
     */
    private void playVideo() {
        if (mNews == null || mPlayerView == null) {
            return;
        }
        // Cover image prefers the small image and falls back to the full image URL when the small
        // one is empty.
        mPlayerView.setImagePath(
                TextUtils.isEmpty(mNews.getImgSmall()) ? mNews.getImageUrl() : mNews.getImgSmall());

        // video url

        if (mNews.getPlayType() == 0) {
            String url = mNews.getVideoUrl();
            url = TextUtils.isEmpty(url) ? mNews.getUploadVideoUrl() : url;
            mPlayerView.setVideoPath(url);
        } else {
            mPlayerView.setVideoDataSource(new IDataSource() {
                @Override
                public String getDataSourceId() {
                    return mNews.getUuid();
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
        }

        mPlayerView.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Lists, in order, an optional news-content row, an optional playback row, the related news
     * and one trailing empty row; the extra rows shift every related-news index.
     */
    private class VideoAdapter extends MlLoaderAdapter<News> {
        private LiveArticle mLiveArticle;

        private VideoAdapter() {
            super(VideoActivity.this, null, NewsActionProxy.newProxy(VideoActivity.this));
        }

        /**
         * True only after both the news and its content have loaded, so the content row appears
         * only after fullNews had data to merge.
         */
        private boolean isHaveContent() {
            return mNews != null && mContent != null;
        }

        private boolean isPlayBack() {
            // Picture-playback always shows the playback row; plain playback shows it only once a
            // live article has been loaded.
            return mPlayMode == Mode.MODE_PLAYPICBACK || (mPlayMode == Mode.MODE_PLAYBACK && mLiveArticle != null);
        }

        /**
         * Adds one for the content row and one for the playback row to the base count, and that
         * total is the offset subtracted from positions to index getValues().
         */
        @Override
        protected int getExtraItemTypeCount() {
            int extra = super.getExtraItemTypeCount();
            if (isHaveContent()) {
                ++extra;
            }

            if (isPlayBack()) {
                ++extra;
            }

            return extra;
        }

        /**
         * The extra item is the empty locate row at the end.
         */
        @Override
        public int getItemCount() {
            return super.getItemCount() + 1;
        }

        /**
         * Example with content and playback present and a base extra count of 0: position 0 is
         * content (0), 1 is playback (1), the last position is the empty row (3), and position 2
         * maps to getValues().get(0).getActionMode().
         */
        @Override
        public int getItemViewType(int position) {
            final int ret;

            if (isHaveContent() && position == 0) {
                // news content
                ret = 0;
            } else if ((position == 1 && isPlayBack() && isHaveContent())
                    || (position == 0 && isPlayBack() && !isHaveContent())) {
                // play back
                ret = 1;
            } else if (position >= getItemCount() - 1) {
                // empty locate
                ret = 3;
            } else {
                // Related news use their action mode as the view type, which onCreateViewHolder
                // maps to image, video or text holders.
                ret = getValues().get(position - getExtraItemTypeCount()).getActionMode();
            }

            return ret;
        }

        @NonNull
        @Override
        public MlHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final MlHolder holder;

            switch (viewType) {
                case 0:
                    // news video
                    holder = new VideoContentHolder(parent, cmsColumnid);
                    break;
                case 1:
                    // live article
                    holder = new PlaybackArticleHolder(parent);
                    break;
                case 3:
                    //empty locate
                    holder = new EmptyLocateHolder(parent);
                    break;
                // Action modes 10, 30 and 50 share the image layout, 20 uses the video layout, and
                // any other value, including an unknown one, falls back to text.
                case 10:
                case 30:
                case 50:
                    //single image
                    holder = new ImageHolder(parent, getHolderItemClickListener());
                    break;
                case 20:
                    //video
                    holder = new VideoHolder(parent, getHolderItemClickListener());
                    break;
                default:
                    holder = new TextHolder(parent, getHolderItemClickListener());
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(MlHolder holder, int position) {
            final int type = getItemViewType(position);

            switch (type) {
                case 0:
                    // news video
                    holder.bind(position, mNews);
                    break;
                case 1:
                    // live article
                    holder.bind(position, mLiveArticle);
                    break;
                case 3:
                    // empty view
                    break;
                // Uses the same offset as getItemViewType so the bound news matches the type
                // chosen for this position.
                default:
                    // normal news
                    position -= getExtraItemTypeCount();
                    holder.bind(position, getValues().get(position));
                    break;
            }
        }


        /**
         * Passes the related-news list through unchanged; doInLoading hands this pipeline to
         * HttpHelper.getRelated.
         */
        private MlHttpAdapterPipeline<News, List<News>> mPipeline =
                new MlHttpAdapterPipeline<News, List<News>>(this) {
                    @Override
                    protected List<News> parseResponse(List<News> response) {
                        return response;
                    }
                };

        /**
         * Besides the base reload, starts the two requests for the news itself and its content.
         */
        @Override
        public void reload() {
            super.reload();

            // full news & news content
            getSingleNews();
        }

        /**
         * Always requests the related news for mId; the page number is not used.
         */
        @Override
        protected void doInLoading(int page) {
            HttpHelper.getRelated(mId, mPipeline);
        }

        /**
         * The adapter is attached to the list only here, and the postponed enter transition starts
         * here if the 1500 ms fallback has not already started it.
         */
        @Override
        public void onLoadDone(List<News> data) {
            if (mRecyclerView != null) {
                mRecyclerView.setAdapter(this);
            }

            super.onLoadDone(data);

            ActivityCompat.startPostponedEnterTransition(VideoActivity.this);
        }

        /**
         * The two requests run in parallel and each callback calls fullNews, which merges only
         * when it is the second to arrive; errors are ignored, so a failed request leaves the
         * content row and playback absent.
         */
        private void getSingleNews() {
            if (TextUtils.isEmpty(mId)) {
                return;
            }

            // full news
            HttpHelper.getSingleNews(mId, new Listener<News>() {
                @Override
                public void onResponse(boolean success, News news) {

                    mNews = news;
                    fullNews();

                    // The article id from the news decides whether a live article is fetched for
                    // the playback row.
                    final String articleId = news.getArticleId();

                    getLiveArticle(articleId);
                }

                @Override
                public void onError(int errorCode, String error) {
                }
            });

            // news content
            HttpHelper.getNewsContent(mId, new Listener<NewsContent>() {
                @Override
                public void onResponse(boolean success, NewsContent data) {
                    mContent = data;
                    fullNews();
                }

                @Override
                public void onError(int errorCode, String error) {
                }
            });
        }

        private void getLiveArticle(String articleId) {
            // Mirrors isPlayBack: picture-playback always fetches, while plain playback fetches
            // only with a non-empty article id.
            if (mPlayMode == Mode.MODE_PLAYPICBACK || (mPlayMode == Mode.MODE_PLAYBACK && !TextUtils.isEmpty(articleId))) {
                HttpHelper.getLiveArticleById(articleId, new Listener<List<LiveArticle>>() {
                    @Override
                    public void onResponse(boolean success, List<LiveArticle> data) {
                        // Only the first returned article is shown; an empty or null list leaves
                        // the playback row hidden in plain playback mode.
                        if (data != null && data.size() > 0) {
                            mLiveArticle = data.get(0);
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                    }
                });
            }
        }

        /**
         * Copies the author (only when non-empty) and the body from the content onto the news,
         * refreshes the list, binds the bottom controls and starts playback.
         */
        private void fullNews() {
            if (mNews != null && mContent != null) {
                String videoFlag = mNews.getVideoFlag();
                String url ;
                if (getIntent()==null){
                    url = "";
                }else {
                    url = getIntent().getStringExtra("url");
                }

                // A videoFlag of "0" swaps the player for the passed image, loading it only when
                // the URL extra is non-empty.
                if ("0".equals(videoFlag)){
                    mPlayerView.setVisibility(View.GONE);
                    newspic.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(url)){
                        Glide.with(VideoActivity.this).load(url).into(newspic);
                    }
                }

                final String author = mContent.getAuthor();
                if (!TextUtils.isEmpty(author)) {
                    mNews.setAuthor(author);
                }

                final String content = mContent.getContent();
                mNews.setContent(content);

                notifyDataSetChanged();

                BottomControllerProxy
                        .newProxy(VideoActivity.this)
                        .bind(mNews, () -> notifyDataSetChanged());

                playVideo();

            }
        }

    }

    /**
     * 视频模式下旋转监听
     */
    private SensorEventListener mSensorEventListener = new SensorEventListener() {

        // Readings are ignored until the player is initialised and has no VOD error, matching the
        // fullscreen button's rule.
        @Override
        public void onSensorChanged(SensorEvent event) {

            if (mPlayerView == null
                    || !mPlayerView.isInit() || mPlayerView.isVodVideoError()) {
                return;
            }

            // Negated acceleration components; only x and y set the angle, z decides whether the
            // device is tilted enough.
            final float x = -event.values[0];
            final float y = -event.values[1];
            final float z = -event.values[2];

            int orientation = 0;

            float g = x * x + y * y;
            // Tilted when the x/y part is at least half the z part, i.e. 4(x²+y²) ≥ z²; lying flat
            // keeps orientation at 0, which counts as portrait.
            boolean tilted = 4 * g >= z * z;
            if (tilted) {
                // Example held upright: values (0, 9.8, 0) give x = 0, y = -9.8, atan2(9.8, 0) is
                // 90 degrees, so orientation is 0 (portrait); turned on its side with values (9.8,
                // 0, 0) it is 90 - 180 = -90, wrapped to 270 (landscape).
                orientation = 90 - Math.round(
                        (float) Math.atan2(-y, x) * 57.29578f);
                if (orientation >= 360) {
                    orientation -= 360;
                }
                if (orientation < 0) {
                    orientation += 360;
                }
            }

            // Portrait buckets are within 45 degrees of 0 or 180, landscape buckets within 45 of
            // 90 or 270.
            if ((orientation > 315 && orientation <= 360)
                            || (orientation >= 0 && orientation <= 45)
                            || (orientation > 135 && orientation <= 225)) {

                isLandscape = false;

            }

            if ((orientation > 45 && orientation <= 135)
                            || (orientation > 225 && orientation <= 315)) {

                isLandscape = true;

            }

            // While still portrait, a landscape reading hands rotation to the sensor so the system
            // can turn the screen; onConfigurationChanged then updates mOrientation.
            if (isLandscape && mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                VideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
