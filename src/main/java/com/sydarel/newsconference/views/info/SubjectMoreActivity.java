/*
 * Shows a paged list of news loaded from a URL given by the caller, under the given title when
 * that title is not empty. The static more method starts it with the url and title extras.
 * onCreate reads them, sets up the pull-to-refresh RecyclerView and begins the first load. The
 * inner adapter fetches each page from HttpHelper.getPrograms with the stored URL and page number,
 * takes the response list as it is, and picks a holder per news action mode. After each load the
 * refresh indicator is stopped.
 */
package com.sydarel.newsconference.views.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.widget.decoration.DividerItemDecoration;
import com.sydarel.newsconference.views.holder.NewsActionProxy;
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

import org.lorvidor.library.list.MlRefreshLoaderAdapter;
import org.lorvidor.library.list.core.MlHolder;
import org.lorvidor.library.pipeline.MlHttpAdapterPipeline;

/**
 * Most overrides below only wrap the superclass call in NetworkBench tracing calls; keep each
 * tracing call on the same side of super when changing them.
 */
@NBSInstrumented
public class SubjectMoreActivity extends AppCompatActivity {
    public NBSTraceUnit _nbs_trace;

    /**
     * Plain start with no transition; the "url" and "title" keys must match the ones read in
     * onCreate.
     */
    public static void more(Context context, String url, String title) {
        Intent intent = new Intent(context, SubjectMoreActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    private PullToRefreshRecyclerView mRefreshView;
    /**
     * Set once in onCreate and read by doInLoading for every page request.
     */
    private String mUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        App.setLightStatusBar(this);

        mUrl = getIntent().getStringExtra("url");

        final String title = getIntent().getStringExtra("title");

        // Uses the activity_settings_notice layout, which supplies the toolbar, empty view and
        // refresh list ids looked up below.
        setContentView(R.layout.activity_settings_notice);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar ab = getSupportActionBar();
        if (null != ab) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // A null or empty title leaves the activity's default title in place.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        final View emptyView = findViewById(R.id.empty);
        // The empty view is hidden here and is not touched again anywhere in this class.
        emptyView.setVisibility(View.GONE);

        mRefreshView = (PullToRefreshRecyclerView) findViewById(R.id.recycler_refresh);
        final RecyclerView recyclerView = mRefreshView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Created only after mRefreshView is assigned, because the adapter constructor reads its
        // RecyclerView; the RecyclerView goes to the adapter here rather than through setAdapter.
        final MlRefreshLoaderAdapter<News> adapter = new SubjectAdapter();
        mRefreshView.setOnRefreshListener(pullRefresh -> adapter.reload());
        // Shows the indicator for the first load; setRefreshComplete hides it after each load.
        mRefreshView.setRefreshing();
        adapter.reload();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The null check lets the load callback call this without depending on the view field being
     * set.
     */
    private void setRefreshComplete() {
        if (null != mRefreshView) {
            mRefreshView.onRefreshComplete();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item, this);
        // Up finishes through finishAfterTransition; the tracing exit call is made on both return
        // paths.
        if (android.R.id.home == item.getItemId()) {
            ActivityCompat.finishAfterTransition(this);
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    private class SubjectAdapter extends MlRefreshLoaderAdapter<News> {

        private SubjectAdapter() {
            super(mRefreshView.getRefreshableView(), null, NewsActionProxy.newProxy(SubjectMoreActivity.this));
        }

        /**
         * Responses already arrive as a list of News, so parsing returns them unchanged.
         */
        private MlHttpAdapterPipeline<News, List<News>> mPipeline = new MlHttpAdapterPipeline<News, List<News>>(this) {
            @Override
            protected List<News> parseResponse(List<News> responseEntity) {
                return responseEntity;
            }
        };

        /**
         * Subtracts the leading extra rows to index the values; with getExtraItemTypeCount of 1,
         * position 3 reads the news at index 2.
         */
        @Override
        public int getRefreshItemViewType(int position) {
            return getValues().get(position - getExtraItemTypeCount()).getActionMode();
        }

        /**
         * Action mode 20 gets a video holder, 10, 30 and 50 an image holder, and any other value a
         * text holder.
         */
        @Override
        public MlHolder onCreateRefreshViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 20:
                    return new VideoHolder(parent, getHolderItemClickListener());
                case 10:
                case 30:
                case 50:
                    return new ImageHolder(parent, getHolderItemClickListener());
                default:
                    return new TextHolder(parent, getHolderItemClickListener());
            }
        }

        @Override
        public void onBindRefreshViewHolder(MlHolder holder, int viewType, int position) {
            holder.bind(position, getValues().get(position));
        }

        @Override
        protected void doInLoading(int page) {
            // The page number goes into the request, so each load fetches one page from the stored
            // URL.
            HttpHelper.getPrograms(mUrl, page, mPipeline);
        }

        @Override
        public void onLoadDone(List<News> data) {
            // The base class takes the data first, and then the indicator is stopped for both the
            // first load and later pulls.
            super.onLoadDone(data);
            setRefreshComplete();
        }
    }

}
