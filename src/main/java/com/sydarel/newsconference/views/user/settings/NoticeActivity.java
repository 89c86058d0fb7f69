/*
 * Shows a pull-to-refresh list of notices, loaded page by page over HTTP, and opens the article
 * for a tapped item. The activity builds the list's adapter, which also acts as its loader. Both
 * the pull gesture and the first display call the loader's reload. Its doInLoading asks HttpHelper
 * for a page on a path picked by the stored language, and the response comes back into the adapter
 * through the pipeline. When a load is done the adapter stops the refresh spinner, and taps on
 * rows come back to the activity as the item-click listener.
 */
package com.sydarel.newsconference.views.user.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.storage.Storage;
import com.sydarel.newsconference.toolbox.widget.TransitionCompat;
import com.sydarel.newsconference.toolbox.widget.decoration.DividerItemDecoration;
import com.sydarel.newsconference.views.holder.news.plane.TextHolder;
import com.sydarel.newsconference.views.info.ArticleActivity;

import java.util.List;

import org.lorvidor.library.list.MlRefreshLoaderAdapter;
import org.lorvidor.library.list.core.Loader;
import org.lorvidor.library.list.core.MlHolder;
import org.lorvidor.library.pipeline.MlHttpAdapterPipeline;

public class NoticeActivity extends AppCompatActivity implements MlHolder.ItemClickListener<News> {

    /**
     * Starts this screen with a scene-transition bundle that TransitionCompat builds from the
     * given shared views.
     */
    public static void notice(Activity activity, View... views) {
        Bundle bundle = TransitionCompat.makeSceneTransitionBundle(activity, views);
        ActivityCompat.startActivity(activity,
                new Intent(activity, NoticeActivity.class), bundle);
    }

    private PullToRefreshRecyclerView mRefreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.setLightStatusBar(this);
        setContentView(R.layout.activity_settings_notice);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (null != ab) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.title_activity_notice);

        findViewById(R.id.empty).setVisibility(View.GONE);
        // mRefreshView must be set before the adapter is built below, because the NoticeAdapter
        // constructor reads its refreshable view.
        mRefreshView = (PullToRefreshRecyclerView) findViewById(R.id.recycler_refresh);
        RecyclerView recyclerView = mRefreshView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        Loader loader = new NoticeAdapter();
        mRefreshView.setOnRefreshListener((PullToRefreshBase<RecyclerView> refreshView) -> loader.reload());
        // The spinner is shown by hand here because this first reload is not started by a pull
        // gesture.
        mRefreshView.setRefreshing();
        loader.reload();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            // finishAfterTransition lets a shared-element transition run back before the activity
            // closes.
            ActivityCompat.finishAfterTransition(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(int position, News news, View... views) {
        ArticleActivity.article(this, news.getCmsContentId(), getString(R.string.title_activity_notice), views);
    }

    class NoticeAdapter extends MlRefreshLoaderAdapter<News> {

        private NoticeAdapter() {
            // The enclosing activity is passed as the third argument; it implements the News
            // item-click listener, so row taps end in onItemClick.
            super(mRefreshView.getRefreshableView(), null, NoticeActivity.this);
        }

        @Override
        public MlHolder onCreateRefreshViewHolder(ViewGroup parent, int viewType) {
            return new TextHolder(parent, getHolderItemClickListener());
        }

        @Override
        public int getRefreshItemViewType(int position) {
            // Only one row type exists, so every row is built as a TextHolder.
            return 0;
        }

        @Override
        public void onBindRefreshViewHolder(MlHolder holder, int viewType, int position) {
            holder.bind(position, getValues().get(position));
        }

        @Override
        protected void doInLoading(int page) {
            // The stored language flag chooses one of two server paths; the page number is passed
            // through as the loader gives it.
            boolean isChinese = Storage.isLanguageCN();
            HttpHelper.getPrograms(isChinese ? "wz/fbhgg/" : "wz/notice/",
                    page, mPipeline);
        }

        @Override
        public void onLoadDone(List<News> newsList) {
            // The adapter's own handling of the list runs before the spinner is stopped, both
            // after a pull and after the first load.
            super.onLoadDone(newsList);
            if (null != mRefreshView) {
                mRefreshView.onRefreshComplete();
            }
        }

        /**
         * Built during construction with the adapter as its target and passed to every request in
         * doInLoading; parseResponse returns the list unchanged because the response already is a
         * list of News.
         */
        private MlHttpAdapterPipeline<News, List<News>> mPipeline =
                new MlHttpAdapterPipeline<News, List<News>>(this) {

                    @Override
                    protected List<News> parseResponse(List<News> data) {
                        return data;
                    }

                };
    }

}
