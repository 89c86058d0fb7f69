/*
 * Shows the user's saved news items as a pull-to-refresh list, filled one page at a time from the
 * favorites content provider. The adapter's paging calls doInLoading, which starts or re-runs a
 * background loader; the loader asks the favorites resolver for the current page with a size
 * argument of 10, keeps the entries of the current language, and returns them through the loader
 * callbacks to the adapter, which also decides whether the empty label shows. A content observer
 * on the favorites URI flags deletes, and on the next start the item last opened through the
 * action proxy is dropped from the list. The lifecycle methods also report to a tracing agent.
 */
package com.sydarel.newsconference.views.user.settings;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.DraweeTransition;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.toolbox.storage.Storage;
import com.sydarel.newsconference.toolbox.storage.db.AppMatcher;
import com.sydarel.newsconference.toolbox.storage.db.favor.FavorResolver;
import com.sydarel.newsconference.toolbox.widget.TransitionCompat;
import com.sydarel.newsconference.toolbox.widget.decoration.DividerItemDecoration;
import com.sydarel.newsconference.views.holder.NewsActionProxy;
import com.sydarel.newsconference.views.holder.news.plane.ImageHolder;
import com.sydarel.newsconference.views.holder.news.plane.SubjectHolder;
import com.sydarel.newsconference.views.holder.news.plane.TextHolder;
import com.sydarel.newsconference.views.holder.news.plane.VideoHolder;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import org.lorvidor.library.list.MlRefreshLoaderAdapter;
import org.lorvidor.library.list.core.MlHolder;
import org.lorvidor.library.pipeline.MlHttpAdapterPipeline;

@NBSInstrumented
public class FavoritesActivity extends AppCompatActivity {
    public NBSTraceUnit _nbs_trace;

    /**
     * Opens this screen with a scene-transition bundle that TransitionCompat builds from the given
     * shared views.
     */
    public static void favor(Activity context, View... shares) {
        Bundle options = TransitionCompat.makeSceneTransitionBundle(context, shares);
        ActivityCompat.startActivity(context, new Intent(context, FavoritesActivity.class), options);
    }

    private PullToRefreshRecyclerView mRefreshView;

    private TextView mEmpty;
    /**
     * Set by the content observer when the latest favorites change was a delete; onStart reads it
     * and clears it after pruning the list.
     */
    private boolean mIsDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        App.setLightStatusBar(this);

        // Shared-element window transitions exist only from Lollipop on; the entering image goes
        // from center-crop to fit-center and the return transition reverses it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.setSharedElementEnterTransition(DraweeTransition
                    .createTransitionSet(ScalingUtils.ScaleType.CENTER_CROP,
                            ScalingUtils.ScaleType.FIT_CENTER));
            window.setSharedElementReturnTransition(DraweeTransition
                    .createTransitionSet(ScalingUtils.ScaleType.FIT_CENTER,
                            ScalingUtils.ScaleType.CENTER_CROP));
        }

        setContentView(R.layout.activity_settings_notice);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(R.string.title_activity_favor);

        mEmpty = (TextView) findViewById(R.id.empty);
        mEmpty.setText(R.string.empty_favor_text);

        mRefreshView = (PullToRefreshRecyclerView) findViewById(R.id.recycler_refresh);

        RecyclerView recyclerView = mRefreshView.getRefreshableView();

        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The proxy is the adapter's item click listener, and its getClickNews is the item onStart
        // removes after a delete.
        mProxy = NewsActionProxy.newProxy(this);
        mAdapter = new FavorAdapter(mProxy);
        mRefreshView.getRefreshableView().setAdapter(mAdapter);
        // Each pull calls the adapter's reload, the same entry used for the first load below.
        mRefreshView.setOnRefreshListener(refreshView -> mAdapter.reload());

        mIsDelete = false;
        mObserver = new FavorObserver();
        // notifyForDescendants is true, so changes on any URI under the base favorites URI reach
        // the observer.
        getContentResolver().registerContentObserver(AppMatcher.BASE_FAVOR_URI, true, mObserver);
        mAdapter.reload();
        // Shows the refresh indicator until onLoadFinished calls onRefreshComplete.
        mRefreshView.setRefreshing();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item, this);
        int id = item.getItemId();

        if (android.R.id.home == id) {
            ActivityCompat.finishAfterTransition(this);
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        boolean onOptionsItemSelected = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return onOptionsItemSelected;
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        // Only a start that follows a delete notification, with a news item held by the proxy,
        // changes the list; every other start just ends the trace.
        if (!mIsDelete) {
            NBSAppInstrumentation.activityStartEndIns();
            return;
        }
        if (mProxy.getClickNews() == null) {
            NBSAppInstrumentation.activityStartEndIns();
            return;
        }

        // The opened favorite was removed meanwhile; drop it from the list
        mIsDelete = false;
        // Removal needs the list to hold the same or an equal News object; if none matches, the
        // list stays as is but the empty state is still recomputed.
        mAdapter.getValues().remove(mProxy.getClickNews());
        mAdapter.notifyDataSetChanged();

        setEmpty(mAdapter.getValuesCount() <= 0);
        NBSAppInstrumentation.activityStartEndIns();
    }

    private FavorAdapter mAdapter;
    /**
     * Created by the FavorAdapter constructor; onDestroy takes a non-null value as the sign that
     * the adapter must be released.
     */
    private MlHttpAdapterPipeline<News, List<News>> mPipeline;
    /**
     * Null until the first doInLoading; after that it is reused, so later pages call forceLoad
     * instead of creating a loader.
     */
    private Loader<List<News>> mLoader;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mPipeline != null) {
            mAdapter.release();
            mPipeline = null;
        }
        // Unregistering stops the observer from writing mIsDelete after the activity is gone.
        if (mObserver != null) {
            getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    /**
     * Exactly one of the empty label and the list is visible at a time.
     */
    private void setEmpty(boolean empty) {
        mEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        mRefreshView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private LoaderManager.LoaderCallbacks<List<News>> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<News>>() {
        @Override
        public Loader<List<News>> onCreateLoader(int id, Bundle args) {
            // The loader keeps this adapter to read its current page number at load time.
            return new NewsLoader(FavoritesActivity.this, mAdapter);
        }

        @Override
        public void onLoadFinished(Loader<List<News>> loader, List<News> data) {
            mAdapter.onLoadDone(data);
            mRefreshView.onRefreshComplete();

            // Only the first page decides emptiness: page 1 with zero items shows the empty label,
            // while an empty page 3 leaves the items already shown in place.
            int count = mAdapter.getCurrentPageNumber();
            if (count <= 1) {
                setEmpty(data == null || data.size() <= 0);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<News>> loader) {
            // When the loader is reset its data is no longer valid, so the adapter drops all its
            // items.
            mAdapter.clearAll();
        }
    };

    class FavorAdapter extends MlRefreshLoaderAdapter<News> {

        private FavorAdapter(MlHolder.ItemClickListener<News> listener) {
            super(mRefreshView.getRefreshableView(), null, listener);

            // The pipeline is bound to this adapter and passes the loader's list through
            // unchanged.
            mPipeline = new MlHttpAdapterPipeline<News, List<News>>(this) {
                @Override
                protected List<News> parseResponse(List<News> response) {
                    return response;
                }
            };
        }

        @Override
        public int getRefreshItemViewType(int position) {
            News news = getValues().get(position);
            // The view type is the item's action mode, so the holder chosen below follows each
            // item's mode.
            return news.getActionMode();
        }

        @Override
        public MlHolder onCreateRefreshViewHolder(ViewGroup parent, int viewType) {
            // Modes 10 and 50 get the image holder, 20 and 40 the video holder, 30 the subject
            // holder, and any other value, say 60, falls back to the text holder.
            switch (viewType) {
                case 10:
                case 50:
                    return new ImageHolder(parent, getHolderItemClickListener(), false);

                case 20:
                case 40:
                    return new VideoHolder(parent, getHolderItemClickListener(), false);

                case 30:
                    return new SubjectHolder(parent, getHolderItemClickListener(), false);

                default:
                    return new TextHolder(parent, getHolderItemClickListener());
            }
        }

        @Override
        public void onBindRefreshViewHolder(MlHolder holder, int type, int position) {
            holder.bind(position, getValues().get(position));
        }

        @Override
        protected void doInLoading(int page) {
            if (mLoader == null) {
                // A loader kept over a configuration change holds the old adapter and its last
                // page; a new one is bound to this adapter.
                mLoader = getLoaderManager().restartLoader(0, null, mLoaderCallbacks);
            } else {
                // Later pages re-run the existing loader, which reads the adapter's page number
                // again when it loads.
                mLoader.forceLoad();
            }
        }
    }

    private NewsActionProxy mProxy;

    /**
     * Static, so it holds no hidden reference to the activity; it keeps the adapter instead and
     * caches its last result in mNews.
     */
    private static class NewsLoader extends AsyncTaskLoader<List<News>> {
        private FavorAdapter mAdapter;

        private NewsLoader(@NonNull Context context, FavorAdapter adapter) {
            super(context);
            mAdapter = adapter;
        }

        List<News> mNews;

        @Override
        public void deliverResult(List<News> data) {
            // The result is cached even while the loader is stopped, so onStartLoading can hand it
            // out later.
            mNews = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        @Override
        protected void onStartLoading() {
            // A cached result is delivered at once and no new load starts; only an empty cache
            // triggers a background load.
            if (mNews != null) {
                deliverResult(mNews);
            }

            if (mNews == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            // Stopping cancels any background load still running.
            cancelLoad();
        }

        @Override
        public void onCanceled(List<News> data) {
            super.onCanceled(data);
        }

        @Override
        protected void onReset() {
            super.onReset();

            // Ensure the loader is stopped
            onStopLoading();
            // Dropping the cache makes the next start load from the resolver again.
            if (mNews != null) {
                mNews = null;
            }
        }

        @Nullable
        @Override
        public List<News> loadInBackground() {
            // mNews first holds the whole unfiltered page; deliverResult later replaces it with
            // the filtered list.
            mNews = FavorResolver.newHelper().getPage(getContext().getContentResolver(),
                    mAdapter.getCurrentPageNumber(), 10);
            // Keep only the favorites of the current language
            List<News> newsCN = new ArrayList<>();
            List<News> newsEN = new ArrayList<>();
            // For a page of ten with six "CN", three "EN" and one other id, the CN language gets
            // six items, the other language three, and the tenth item is in neither list.
            for (int i = 0; i < mNews.size(); i++){
                if ("CN".equals(mNews.get(i).getArticleId())){
                    newsCN.add(mNews.get(i));
                }else if ("EN".equals(mNews.get(i).getArticleId())){
                    newsEN.add(mNews.get(i));
                }
            }
            // onLoadFinished sees the filtered list, not the raw page, so a first page holding
            // only other-language items shows the empty label.
            return Storage.isLanguageCN()?newsCN:newsEN;
        }
    }

    private FavorObserver mObserver;

    class FavorObserver extends ContentObserver {

        private FavorObserver() {
            // The Handler binds to the thread that builds the observer, the main thread in
            // onCreate, so onChange and its write to mIsDelete run there.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Each change overwrites mIsDelete, so a later non-delete change clears an earlier
            // delete flag; a missing or non-numeric value parameter makes Long.parseLong throw.
            String code = uri.getLastPathSegment();
            long value = Long.parseLong(uri.getQueryParameter("value"));
            mIsDelete = isDelete(code, value);
        }

        private boolean isDelete(String code, long value) {

            // True only when the last segment is delete and value is 1: a delete with value 1
            // gives true, one with value 0 gives false.
            return !TextUtils.isEmpty(code) && "delete".equals(code)
                    && value == 1;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
