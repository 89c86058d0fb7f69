/*
 * Shows the user's collected news in a pull-to-refresh list and loads it a page at a time from
 * CollectManager on a background task. Pulling down, or resuming the screen, resets to page one
 * and rebuilds the list. Pulling up moves to the next page and appends to the list. The fields
 * page, pageSize and noMoreData are shared between the refresh listener, the task and showNews:
 * the task reads page when it runs, and showNews uses page to choose between rebuilding and
 * appending, and the result size to decide whether more pages remain. Each load ends by posting
 * refreshDoneTask to hide the refresh indicator.
 */
package com.sydarel.newsconference.users.collection;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.galdeza.lib.analytics.GaldeZaProbe;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.toolbox.data.CollectManager;
import com.sydarel.newsconference.toolbox.widget.decoration.DividerItemDecoration;
import com.sydarel.newsconference.toolbox.widget.view.PullToRefreshRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CollectionActivity extends AppCompatActivity {

    private PullToRefreshRecyclerView refreshList;
    private CollectionAdapter adapter;
    private View emptyView;
    /**
     * Number of items requested per page; a returned page shorter than this marks the end of the
     * data.
     */
    private int pageSize = 10;
    /**
     * Current page number, set to 1 by each full refresh and raised by each pull-up; it stays 0
     * until the first refresh.
     */
    private int page;
    /**
     * Set by showNews when the last page came back short; while it is true, pull-up shows a toast
     * instead of sending a request.
     */
    private boolean noMoreData;
    /**
     * Posted rather than called directly, so the indicator is hidden on a later pass of the view's
     * message queue, after the current callback has returned.
     */
    Runnable refreshDoneTask = new Runnable() {
        public void run() {
            refreshList.onRefreshComplete();
        }
    };

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CollectionActivity.class));
    }

    /**
     * Stamps the pull-down header with the current date and time in abbreviated form.
     */
    private void updateRefreshTime(PullToRefreshBase<RecyclerView> refreshView) {
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);

        // 更新下拉列表的刷新时间
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    }

    /**
     * For example, with pageSize 10, a page 1 result of 7 items sets noMoreData, installs a new
     * adapter with those 7 items, and makes the next pull-up stop without a request. A page 1
     * result of 0 items hides the list and shows the empty view. On page 2 or later, the items are
     * appended to the existing adapter.
     */
    private void showNews(List<News> news) {
        noMoreData = news.size() < pageSize;
        // A fresh adapter is built whenever none exists yet or a full refresh is in progress, so
        // page one always replaces the earlier list instead of adding to it.
        if (null == adapter || page == 1) {
            if (null != news && news.size() > 0) {
                setEmptyState(false);
                adapter = new CollectionAdapter(this, news);
                refreshList.getRefreshableView().setAdapter(adapter);
            } else {
                setEmptyState(true);
            }
        } else {
            adapter.addItems(news);
            adapter.notifyDataSetChanged();
        }
    }

    private void fetchNews() {
        new LoadCollectionTask().execute();
    }

    /**
     * Runs the query in doInBackground, off the UI thread, and hands the result to onPostExecute,
     * which runs on the UI thread where the views may be changed.
     */
    class LoadCollectionTask extends AsyncTask<Void, Void, List<News>> {

        /**
         * Reads page at the moment it runs, so it uses whatever value the refresh listener set
         * just before execute.
         */
        protected List<News> requestPage(Void... voids) {
            return CollectManager.getCollectedNews(page, pageSize);
        }

        protected void onNewsLoaded(List<News> result) {
            showNews(result);
            completeRefresh();
        }

        @Override
        protected List<News> doInBackground(Void... voids) {
            return requestPage(voids);
        }

        @Override
        protected void onPostExecute(List<News> news) {
            onNewsLoaded(news);
        }
    }

    /**
     * Exactly one of the empty view and the list is visible after each call.
     */
    protected void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            refreshList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            refreshList.setVisibility(View.VISIBLE);
        }
    }

    protected void completeRefresh() {
        refreshList.post(refreshDoneTask);
    }

    /**
     * Sets up the list as a single-column grid with vertical dividers and wires pull-down and
     * pull-up to the paging fields.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GaldeZaProbe.onEvent("我的收藏");
        setContentView(R.layout.view_refresh_recycler);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        emptyView = findViewById(R.id.empty);
        refreshList = (PullToRefreshRecyclerView) findViewById(R.id.list);
        RecyclerView recyclerView = refreshList.getRefreshableView();
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // BOTH enables pull-down, which reloads from page one, and pull-up, which loads the next
        // page.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<RecyclerView> refreshView) {
                        // Clears the end-of-data flag so pull-up can fetch again after a full
                        // refresh.
                        noMoreData = false;
                        page = 1;
                        updateRefreshTime(refreshView);
                        fetchNews();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<RecyclerView> refreshView) {
                        // Once a short page has been seen, no further request is sent; the
                        // indicator is still completed so the pull-up gesture does not stay stuck.
                        if (noMoreData) {
                            Toast.makeText(CollectionActivity.this, "已没有更多数据.",
                                    Toast.LENGTH_SHORT).show();
                            completeRefresh();
                        } else {
                            page++;
                            updateRefreshTime(refreshView);
                            fetchNews();
                        }
                    }
                });
    }

    /**
     * The up arrow closes the screen, and the call still falls through to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Each resume reloads from page one and shows the refresh indicator while the task runs.
        if (null != refreshList) {
            page = 1;
            refreshList.setRefreshing();
            fetchNews();
        }
    }
}
