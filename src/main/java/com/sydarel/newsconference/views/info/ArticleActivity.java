/*
 * Shows one news article above a list of related news. The id comes from the "argsId" extra or,
 * failing that, from the launching URI's query, which also marks the screen as opened by link. The
 * inner adapter requests the news item and its content, which must both arrive before the article
 * row appears at position 0, and the related list, whose completion attaches the adapter, ends the
 * refresh spinner and starts the postponed shared-element transition. A pull to refresh repeats
 * all three requests. When opened by link, up and back go to MainActivity instead of finishing.
 */
package com.sydarel.newsconference.views.info;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.sydarel.newsconference.entity.NewsContent;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.widget.BottomControllerProxy;
import com.sydarel.newsconference.toolbox.widget.TransitionCompat;
import com.sydarel.newsconference.toolbox.widget.decoration.DividerItemDecoration;
import com.sydarel.newsconference.views.MainActivity;
import com.sydarel.newsconference.views.holder.ContentHolder;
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

import org.lorvidor.library.http.core.response.base.Listener;
import org.lorvidor.library.list.MlLoaderAdapter;
import org.lorvidor.library.list.core.MlHolder;
import org.lorvidor.library.pipeline.MlHttpAdapterPipeline;

@NBSInstrumented
public class ArticleActivity extends AppCompatActivity {

    public NBSTraceUnit _nbs_trace;

    /**
     * Passes a null title, so the toolbar stays blank until fullNews can set the column name.
     */
    public static void article(Activity activity, String argsId, View... views) {
        article(activity, argsId, null, views);
    }

    /**
     * The views become shared elements of the scene transition. An empty title is left out of the
     * intent, so onCreate and fullNews treat it as absent.
     */
    public static void article(Activity activity, String argsId, String title, View... views) {
        Bundle options = TransitionCompat.makeSceneTransitionBundle(activity, views);
        Intent intent = new Intent(activity, ArticleActivity.class);
        intent.putExtra("argsId", argsId);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }

        ActivityCompat.startActivity(activity, intent, options);
    }

    private PullToRefreshRecyclerView mRefreshView;
    private String mId;
    /**
     * True when the id was looked for in the intent's data URI; up and back then route to
     * MainActivity.
     */
    private boolean mIsPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        App.setLightStatusBar(this);

        mId = getIntent().getStringExtra("argsId");
        String title = getIntent().getStringExtra("title");
        mIsPush = false;

        // 优先通过 intent 中携带的 NewsId 获取新闻详情，若获取不到，则从 Data 中获取。
        if (TextUtils.isEmpty(mId)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                // mIsPush becomes true whenever a data URI exists. If the URI lacks the parameter,
                // mId stays empty and getSingleNews returns early.
                mId = uri.getQueryParameter("argsId");
                mIsPush = true;
            }
        }

        setContentView(R.layout.activity_article);
        // The enter transition waits for content. onLoadDone starts it, and the delayed post below
        // starts it after 1500 ms if loading has not finished yet.
        ActivityCompat.postponeEnterTransition(ArticleActivity.this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A missing title is shown as an empty string until fullNews replaces it with the column
        // name.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            setTitle("");
        }

        mRefreshView = (PullToRefreshRecyclerView) findViewById(R.id.recycler_refresh);
        RecyclerView recyclerView = mRefreshView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        final ArticleAdapter adapter = new ArticleAdapter();
        // Each pull calls reload, which reloads the related list and fetches the article again.
        mRefreshView.setOnRefreshListener(base -> adapter.reload());
        // The spinner is shown at once, but the adapter is not attached to the RecyclerView until
        // onLoadDone, so the list stays empty meanwhile.
        mRefreshView.setRefreshing();
        adapter.reload();
        mRefreshView.postDelayed(() -> ActivityCompat.startPostponedEnterTransition(ArticleActivity.this), 1500);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item, this);
        // The up button mirrors onBackPressed: opened by link goes to MainActivity, otherwise the
        // activity finishes with its return transition.
        if (android.R.id.home == item.getItemId()) {
            if (mIsPush) {
                MainActivity.mainByFirst(this);
            } else {
                ActivityCompat.finishAfterTransition(this);
            }

            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }

        boolean exit =  super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return exit;
    }

    /**
     * Adapter for the related news, plus one leading row for the main article. That row exists
     * only after both mMainNews and mContent have arrived.
     */
    private class ArticleAdapter extends MlLoaderAdapter<News> {

        /**
         * The related-news response is handed to the adapter unchanged.
         */
        private MlHttpAdapterPipeline<News, List<News>> mPipeline = new MlHttpAdapterPipeline<News, List<News>>(this) {

            @Override
            protected List<News> parseResponse(List<News> newses) {
                return newses;
            }
        };

        private News mMainNews;
        private NewsContent mContent;

        private ArticleAdapter() {
            super(ArticleActivity.this, null, NewsActionProxy.newProxy(ArticleActivity.this));
        }

        private boolean isHaveContent() {
            return mMainNews != null && mContent != null;
        }

        /**
         * This count also serves as the number of leading rows before the related items.
         * getItemViewType and onBindViewHolder subtract it from the position to index getValues().
         * With content loaded, position 3 maps to related item 2.
         */
        @Override
        protected int getExtraItemTypeCount() {
            if (isHaveContent()) {
                return 1;
            }

            return super.getExtraItemTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // 0 为正文内容
            if (isHaveContent() && position == 0) {
                return 0;
            } else {
                // Each related row uses its news item's action mode as the view type, which
                // onCreateViewHolder maps to a holder.
                return getValues().get(position - getExtraItemTypeCount()).getActionMode();
            }
        }

        @Override
        @NonNull
        public MlHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Modes 10, 30 and 50 get image rows and 20 gets a video row. Any other mode,
            // including unknown ones, falls back to a text row.
            switch (viewType) {
                case 0:
                    return new ContentHolder(parent);

                case 10:
                case 30:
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
            if (getItemViewType(position) == 0) {
                holder.bind(position, mMainNews);
            } else {
                // The holder receives the list index, not the adapter position.
                int index = position - getExtraItemTypeCount();
                holder.bind(index, getValues().get(index));
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull MlHolder holder) {
            // Only the content row is told when it leaves the window; the other holders get no
            // detach call.
            if (holder instanceof ContentHolder) {
                ((ContentHolder) holder).detached();
            }
        }

        @Override
        public void reload() {
            // The main article is not part of the loader's list, so it is fetched separately on
            // every reload.
            super.reload();
            getSingleNews();
        }

        @Override
        protected void doInLoading(int skip) {
            // The skip offset is not passed on: every load asks for the items related to mId, and
            // the results flow back through mPipeline.
            HttpHelper.getRelated(mId, mPipeline);
        }

        // 单条新闻信息
        private void getSingleNews() {
            // Without an id no article row is ever built, but the related list may still load.
            if (TextUtils.isEmpty(mId)) {
                return;
            }

            // Both requests run at once and can answer in either order. Each stores its result,
            // whatever isSuccess says, and calls fullNews, which only proceeds once both results
            // are non-null.
            HttpHelper.getSingleNews(mId, new Listener<News>() {

                @Override
                public void onResponse(boolean isSuccess, News news) {
                    mMainNews = news;
                    fullNews();
                }

                @Override
                public void onError(int code, String msg) {
                }
            });

            HttpHelper.getNewsContent(mId, new Listener<NewsContent>() {

                @Override
                public void onResponse(boolean isSuccess, NewsContent newsContent) {
                    mContent = newsContent;
                    fullNews();
                }

                @Override
                public void onError(int code, String msg) {
                }
            });
        }

        // 填充内容
        private void fullNews() {
            // Stops the first of the two responses; the second one completes the article.
            if (mMainNews == null || mContent == null) {
                return;
            }

            // Checks the title passed in the intent, since the column name may already have
            // replaced the shown title.
            if (TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
                // The content's author replaces the news author only when the launch carried no
                // title.
                String author = mContent.getAuthor();
                if (!TextUtils.isEmpty(author)) {
                    mMainNews.setAuthor(author);
                }
            }

            // When present, the column name replaces the toolbar title set in onCreate.
            String cmsColumnName = mMainNews.getCmsColumnName();
            if (!TextUtils.isEmpty(cmsColumnName)) {
                setTitle(cmsColumnName);
            }

            // The body text is copied onto the news object because the content row binds
            // mMainNews.
            mMainNews.setContent(mContent.getContent());
            // A full refresh is needed because the extra leading row shifts every related item
            // down by one position.
            notifyDataSetChanged();

            // Binds the bottom controls to this article, and their callback refreshes the whole
            // list.
            BottomControllerProxy.newProxy(ArticleActivity.this).bind(mMainNews, ArticleAdapter.this::notifyDataSetChanged);
        }

        // 信息加载结束后进行展示
        @Override
        public void onLoadDone(List<News> success) {
            super.onLoadDone(success);
            if (mRefreshView != null) {
                RecyclerView view = mRefreshView.getRefreshableView();
                // The adapter is attached only here, after the first related load. It is set again
                // on each reload, and the refresh spinner is stopped.
                view.setAdapter(this);
                mRefreshView.onRefreshComplete();
            }

            // Starts the enter transition if the delayed post in onCreate has not already done so.
            ActivityCompat.startPostponedEnterTransition(ArticleActivity.this);
        }
    }

    @Override
    public void onBackPressed() {
        if (mIsPush) {
            MainActivity.mainByFirst(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * This and the lifecycle overrides below only wrap the superclass call with tracing
     * instrumentation calls. Keep each super call between the begin and end calls.
     */
    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(key, getClass().getName());
        return super.onKeyDown(key, event);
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
}
