/*
 * Shows one live or recorded broadcast with a 16:9 video player on top and a list of related news
 * items loaded over HTTP below it. Both play helpers put the LiveInfo under "argsEntity". onCreate
 * reads it back, sizes the app bar, wires the full-screen button and starts the adapter's reload.
 * When loading finishes, the adapter attaches itself to the RecyclerView, calls playVideo and
 * resumes the postponed shared-element transition. Orientation state is shared by the full-screen
 * button, Up and Back handling, onConfigurationChanged and an accelerometer listener that is
 * registered in onResume and removed in onPause.
 */
package com.sydarel.newsconference.views.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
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
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.galdeza.libs.video.video.base.IActivityDataSource;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.DraweeTransition;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.LiveInfo;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.share.EasyShare;
import com.sydarel.newsconference.toolbox.widget.TransitionCompat;
import com.sydarel.newsconference.toolbox.widget.decoration.DividerItemDecoration;
import com.sydarel.newsconference.toolbox.widget.view.MlMediaController;
import com.sydarel.newsconference.toolbox.widget.view.VideoPlayerView;
import com.sydarel.newsconference.views.holder.EmptyLocateHolder;
import com.sydarel.newsconference.views.holder.NewsActionProxy;
import com.sydarel.newsconference.views.holder.live.LiveArticleHolder;
import com.sydarel.newsconference.views.holder.live.LiveContentHolder;
import com.sydarel.newsconference.views.holder.news.plane.ImageHolder;
import com.sydarel.newsconference.views.holder.news.plane.TextHolder;
import com.sydarel.newsconference.views.holder.news.plane.VideoHolder;

import java.util.List;

import org.lorvidor.library.http.core.response.base.Listener;
import org.lorvidor.library.list.MlLoaderAdapter;
import org.lorvidor.library.list.core.MlHolder;
import org.lorvidor.library.pipeline.MlHttpAdapterPipeline;

@SuppressWarnings("ConstantConditions")
@SuppressLint("InflateParams")
public class LiveActivity extends AppCompatActivity {
    /**
     * Starts the screen without a shared-element transition; the entity travels as a Parcelable
     * extra, which onCreate reads back with getParcelableExtra.
     */
    public static void play(Context context, LiveInfo entity) {
        Intent intent = new Intent(context, LiveActivity.class);
        intent.putExtra("argsEntity", entity);
        context.startActivity(intent);
    }

    @SuppressLint("NewApi")
    public static void play(Activity activity, LiveInfo entity, View... vs) {
        // The bundle built from the given views lets the Drawee transitions set up in onCreate
        // animate those views into the player area.
        Bundle bundle = TransitionCompat.makeSceneTransitionBundle(activity, vs);
        Intent intent = new Intent(activity, LiveActivity.class);
        intent.putExtra("argsEntity", entity);
        activity.startActivity(intent, bundle);
    }

    private AppBarLayout mAppBar;
    private RecyclerView mRecyclerView;
    private VideoPlayerView mPlayerView;
    /**
     * True while the screen is in full-screen landscape. The full-screen button toggles it, and
     * onConfigurationChanged sets it again from the real orientation.
     */
    private boolean mIsLandscape = false;

    private SensorManager mSensorManager;
    /**
     * Orientation guessed from the latest accelerometer event; the sensor listener uses it with
     * mOrientation to decide when to hand rotation to the sensor.
     */
    private boolean isLandscape = false;
    /**
     * Mirrors the configuration orientation and is updated only in onConfigurationChanged. It
     * starts as portrait so the sensor listener can unlock rotation before any change arrives.
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

    private LiveInfo mInfo;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entering animates shared images from centre-crop to fit-centre, and returning reverses
        // the pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setSharedElementEnterTransition(DraweeTransition.createTransitionSet(
                    ScalingUtils.ScaleType.CENTER_CROP, ScalingUtils.ScaleType.FIT_CENTER));
            getWindow().setSharedElementReturnTransition(DraweeTransition.createTransitionSet(
                    ScalingUtils.ScaleType.FIT_CENTER, ScalingUtils.ScaleType.CENTER_CROP));
        }

        mInfo = getIntent().getParcelableExtra("argsEntity");
        // Neither play helper puts "argsState", so a screen opened through them always gets false
        // here.
        boolean isMute = getIntent().getBooleanExtra("argsState", false);
        setContentView(R.layout.activity_live);

        // Holds the enter transition until the list has loaded (onLoadDone) or the 1.5 s fallback
        // below fires, so shared views don't animate into an empty layout.
        ActivityCompat.postponeEnterTransition(this);

        mAppBar = (AppBarLayout) findViewById(R.id.app_bar);
        Display mDisplay = getWindowManager().getDefaultDisplay();
        Point mPoint = new Point();
        mDisplay.getSize(mPoint);
        int screenWidth = mPoint.x;
        ViewGroup.LayoutParams layoutParams = mAppBar.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Keeps the player at 16:9 of the screen width; a 1080-pixel-wide display gives 1080 * 9 /
        // 16 = 607 pixels after integer division.
        layoutParams.height = screenWidth * 9 / 16;

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.video_activity_back);
        }
        // An empty title leaves only the back and share icons on the toolbar.
        setTitle("");

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        mPlayerView = (VideoPlayerView) findViewById(R.id.video_player_view);
        mPlayerView.setAudio(isMute);
        // Status 1 labels the controller as a live stream, and any other status as playback.
        final MlMediaController mediaController = new MlMediaController(LiveActivity.this,
                1 == mInfo.getStatus() ? "LIVE" : "PLAY");
        mediaController.OnFullClickListener(v -> {
            // In landscape the button goes back to portrait. In portrait it goes landscape only
            // when the player is initialised and the on-demand video hasn't failed; otherwise it
            // returns early without toggling mIsLandscape.
            if (mIsLandscape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                if (mPlayerView != null && mPlayerView.isInit() && !mPlayerView.isVodVideoError()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    return;
                }
            }
            // Toggled here right away; onConfigurationChanged later sets it again from the
            // orientation actually applied.
            mIsLandscape = !mIsLandscape;
        });
        mPlayerView.setMediaController(mediaController);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(LiveActivity.this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(LiveActivity.this, DividerItemDecoration.VERTICAL));

        final LiveAdapter adapter = new LiveAdapter();
        // reload first checks article support and then starts the page load; the adapter is not
        // attached to the RecyclerView until onLoadDone.
        adapter.reload();

        // Fallback that starts the postponed transition after 1.5 s even if loading never
        // completes, so the screen is not left waiting.
        mRecyclerView.postDelayed(() ->
                ActivityCompat.startPostponedEnterTransition(LiveActivity.this), 1500L);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (android.R.id.home == id) {
            // Up first hides a visible controller, then leaves landscape. Only in portrait does it
            // release the player and finish with the reverse transition.
            if (mPlayerView != null) {
                MlMediaController mediaController = mPlayerView.getMediaController();
                if (mediaController.isShowing()) {
                    mediaController.hide();
                    return true;
                }
            }
            if (mIsLandscape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                if (mPlayerView != null) {
                    mPlayerView.release();
                }
                ActivityCompat.finishAfterTransition(LiveActivity.this);
            }
            return true;
        }

        if (R.id.action_share == id) {
            // Builds a placeholder News from the live entry so the generic share helper can send
            // it. A null end time or title becomes an empty string, and a missing image or share
            // URL falls back to a fixed default.
            News news = new News();
            news.setArticleId("");                                             // 文章ID
            news.setAuthor("");                                                 // 作者
            news.setCmsColumnId("");                                       // 频道ID
            news.setCmsColumnName("");                                     // 频道名称
            news.setCmsContentId("");                                       // 文章ID
            news.setContent("");                                                 // 文章内容
            news.setDate(mInfo.getEndTime() == null ? "" : mInfo.getEndTime());          // 时间
            news.setImageType(null);                                           // 图片类型
            news.setImageUrl(                                                           // 图片
                    mInfo.getImageUrl() == null
                            ? "http://app.newsroom.example/upload/img/2017/08/9b18291f-0222-411c-9b57-f2487c794175.png"
                            : mInfo.getImageUrl());
            news.setImgBig("");
            news.setImgOther1("");
            news.setImgSmall("");
            news.setMode(14);                                                 // 类型
            news.setTitle(mInfo.getTitle() == null ? "" : mInfo.getTitle());                     // 标题
            news.setPageUrl(mInfo.getShareUrl() == null ? "http://app.newsroom.example/share.html" : mInfo.getShareUrl());  // 分享链接
            EasyShare
                    .newBuilder()
                    .setObject(news)
                    .build()
                    .send(this);
        }
        // The share branch also falls through to the superclass, whose result is returned for this
        // item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back mirrors Up: it first leaves landscape, and only in portrait releases the player and
        // closes.
        if (mIsLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (mPlayerView != null) {
                mPlayerView.release();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSensorManager != null) {
            Sensor _sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Registered on every resume and unregistered in onPause, so the listener only runs
            // while the screen is in front.
            mSensorManager.registerListener(mSensorEventListener, _sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onDestroy() {
        if (mPlayerView != null) {
            // The player is released before super.onDestroy, while the views still exist.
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // These metrics are read after the rotation, so width and height already match the new
        // orientation.
        DisplayMetrics mDisplay = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplay);
        int width = mDisplay.widthPixels;
        int height = mDisplay.heightPixels;

        // In landscape the app bar takes the full display height; in portrait it goes back to 16:9
        // of the new width.
        int appBarHeight = height;
        mOrientation = newConfig.orientation;
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The news list is shown only in portrait and hidden in landscape, so the player fills
            // the screen.
            mRecyclerView.setVisibility(View.VISIBLE);
            appBarHeight = width * 9 / 16;
            mIsLandscape = false;
        } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mRecyclerView.setVisibility(View.GONE);
            mIsLandscape = true;
        }

        ViewGroup.LayoutParams lp = mAppBar.getLayoutParams();
        lp.width = width;
        lp.height = appBarHeight;

        if (mPlayerView != null) {
            // Passes the new size to the player so it can fit its video surface.
            mPlayerView.onConfigurationChanged(newConfig, width, height);
        }

        mAppBar.requestFocus();
    }

    /**
     * Rows are a header for the live entry, an optional live-article row, the loaded news items
     * and a trailing placeholder. Position 0 is the header and position 1 the article row when it
     * is supported. The last position is the placeholder, and the rest index into getValues()
     * shifted by getExtraItemTypeCount().
     */
    private class LiveAdapter extends MlLoaderAdapter<News> {
        /**
         * Set asynchronously by getLiveArticle; until an answer arrives the adapter assumes there
         * is no article row.
         */
        private boolean mIsLiveArticleSupport = false;

        /**
         * Hands the HTTP list to the adapter unchanged.
         */
        private MlHttpAdapterPipeline<News, List<News>> mPipeline = new MlHttpAdapterPipeline<News, List<News>>(this) {
            @Override
            protected List<News> parseResponse(List<News> response) {
                return response;
            }
        };

        private LiveAdapter() {
            super(LiveActivity.this, null, NewsActionProxy.newProxy(LiveActivity.this));
        }

        private boolean isHaveLiveArticle() {
            return mIsLiveArticleSupport;
        }

        @Override
        protected int getExtraItemTypeCount() {
            // Count of leading rows before the news values: the header, plus the article row when
            // it is supported.
            return isHaveLiveArticle() ? 2 : 1;
        }

        @Override
        public int getItemCount() {
            // Adds one row for the trailing placeholder at the last position.
            return super.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (0 == position) {
                return 0;
            } else if (isHaveLiveArticle() && 1 == position) {
                return 1;
            } else if (position >= getItemCount() - 1) {
                return 3;
            } else {
                // With the article row, position 3 reads getValues().get(1). The item's action
                // mode becomes the view type handled in onCreateViewHolder.
                News news = getValues().get(position - getExtraItemTypeCount());
                return news.getActionMode();
            }
        }

        @NonNull
        @Override
        public MlHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Action modes 10, 30 and 50 use the image layout and 20 the video layout; any other
            // mode falls to the text layout.
            switch (viewType) {
                case 0:
                    return new LiveContentHolder(parent);
                case 1:
                    return new LiveArticleHolder(parent);
                case 3:
                    return new EmptyLocateHolder(parent);
                case 30:
                case 10:
                case 50:
                    return new ImageHolder(parent, getHolderItemClickListener());
                case 20:
                    return new VideoHolder(parent, getHolderItemClickListener());
                default:
                    return new TextHolder(parent, getHolderItemClickListener());
            }
        }

        @Override
        public void onBindViewHolder(MlHolder holder, int position) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 3:
                    break;
                case 0:
                    // The header row binds the activity's LiveInfo rather than a list item.
                    holder.bind(position, mInfo);
                    break;
                case 1:
                    // The article row receives only the numeric status of the live entry.
                    holder.bind(mInfo.getIntStatus(), null);
                    break;
                default:
                    // Removes the leading rows so the position indexes getValues() directly.
                    position -= getExtraItemTypeCount();
                    holder.bind(position, getValues().get(position));
            }
        }

        @Override
        public void reload() {
            // The support check is started before the page load. Its answer may arrive after the
            // list, and then notifyDataSetChanged re-lays the rows.
            getLiveArticle();
            super.reload();
        }

        @Override
        protected void doInLoading(int page) {
            // Always asks for page 1, whatever page is passed in.
            HttpHelper.getPrograms("spzl/fbhhf/", 1, mPipeline);
        }

        @Override
        public void onLoadDone(List<News> items) {
            super.onLoadDone(items);
            // The adapter is attached only once the first data has arrived; then playback starts
            // and the postponed transition is released.
            mRecyclerView.setAdapter(this);
            playVideo();
            ActivityCompat.startPostponedEnterTransition(LiveActivity.this);
        }

        private void getLiveArticle() {
            // Skips the request once support is known to be on; a false or failed answer is asked
            // again on the next reload.
            if (mIsLiveArticleSupport) {
                return;
            }
            HttpHelper.isLiveSupport(new Listener<String>() {
                @Override
                public void onError(int code, String error) {
                    mIsLiveArticleSupport = false;
                }

                @Override
                public void onResponse(boolean available, String response) {
                    // Support is on when the non-empty response contains the character 1 anywhere.
                    // notifyDataSetChanged then inserts the article row and shifts every news row
                    // down by one.
                    mIsLiveArticleSupport = !TextUtils.isEmpty(response) && response.contains("1");
                    notifyDataSetChanged();
                }
            });
        }
    }


    private void playVideo() {
        // Without an entry or a player there is nothing to show, so no cover image or playback is
        // set.
        if (mInfo == null || mPlayerView == null) return;
        mPlayerView.setImagePath(mInfo.getImageUrl());
        final String url;
        // Status 1 uses the live URL only when the flag is 0, and status 4 uses the recorded video
        // URL. Any other status shows only the cover image and never starts playback.
        switch (mInfo.getIntStatus()) {
            case 1:
                url = mInfo.getFlag() == 0 ? mInfo.getLiveUrl() : null;
                break;
            case 4:
                url = mInfo.getVideoUrl();
                break;
            default:
                url = null;
                break;
        }
        // An empty or null URL leaves just the cover image in place.
        if (TextUtils.isEmpty(url)) return;
        // Values starting with http are played as direct paths; anything else is given to the
        // player wrapped as a data source.
        if (url.startsWith("http")) {
            mPlayerView.setVideoPath(url);
        } else {
            // Non-HTTP values are treated as data source ids
            mPlayerView.setVideoDataSource(new IActivityDataSource() {
                @Override
                public String getDataSourceId() {
                    return url;
                }

                @Override
                public String getDataActivityId() {
                    return url;
                }

                @Override
                public String getDataSourceType() {
                    // The source type follows the status: 4 is on-demand and everything else is
                    // treated as live.
                    return mInfo.getIntStatus() == 4
                            ? "vod" : "live";
                }

                @Override
                public String getDataSourceRate() {
                    return "2";
                }
            });
        }
        mPlayerView.start();
    }

    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Sensor events are ignored until the video is playable, matching the full-screen
            // button's own check.
            if (null == mPlayerView || !mPlayerView.isInit() || mPlayerView.isVodVideoError()) {
                return;
            }
            float x;
            float y;
            float z;
            // The axes are negated before the angle is computed; the checks below rely on these
            // signs.
            x = -event.values[0];
            y = -event.values[1];
            z = -event.values[2];
            // Squared length of the tilt in the screen plane, which is weighed against z squared
            // below.
            float magnitude = x * x + y * y;
            // Don't trust the angle if the magnitude is small compared to the z value
            int interval;
            // Passes when the in-plane tilt is at least half the z component; a device lying flat
            // fails this and gets interval 0, which counts as portrait.
            if (magnitude * 4 >= z * z) {
                // Converts radians to degrees. For an upright phone, x = 0 and y = -9.8, so
                // atan2(9.8, 0) = 90 degrees and interval = 0, which is portrait.
                float angle = (float) Math.atan2(-y, x) * 57.29577957855048f;
                interval = 90 - Math.round(angle);
                // normalize to 0 - 359 range
                while (interval >= 360) {
                    interval -= 360;
                }
                while (interval < 0) {
                    interval += 360;
                }
            } else {
                interval = 0;
            }
            // Tilt within 45 degrees of upright or of upside down counts as portrait; for a device
            // on its side, x = -9.8 and y = 0, so angle 180 gives interval -90, which normalises
            // to 270 and counts as landscape.
            if ((interval > 315 && interval <= 360) ||
                    (interval >= 0 && interval <= 45) ||
                    (interval > 135 && interval <= 225)) {
                isLandscape = false;
            }
            if ((interval > 45 && interval <= 135) ||
                    (interval > 225 && interval <= 315)) {
                isLandscape = true;
            }
            // The sensor only moves rotation out of portrait by handing it to the sensor; going
            // back to portrait is left to the button, Up and Back.
            if (isLandscape && mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
}
