/*
 * Shows a paged, pull-to-refresh list of news items fetched through NewsApi, with this activity as
 * the response listener. Pulling down resets to page 1 and rebuilds the adapter, and pulling up
 * asks for the next page until the loaded item count reaches the server's total. The page and
 * totalCount fields are shared between the refresh listener and the response callbacks. Each
 * request path ends in completeRefresh so the refresh indicator is dismissed.
 */
package com.sydarel.newsconference.users.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.sydarel.newsconference.newhttp.bean.ClazzResponse;
import com.sydarel.newsconference.toolbox.widget.decoration.DividerItemDecoration;
import com.sydarel.newsconference.toolbox.widget.view.PullToRefreshRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class NotificationActivity extends AppCompatActivity implements Response.Listener {
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, NotificationActivity.class);
        activity.startActivity(intent);
    }


    /**
     * Holds every item loaded so far; stays null until the first non-empty page 1 arrives.
     */
    private NotificationAdapter adapter;
    /**
     * page is the page last requested (1-based); totalCount is the server's total from the last
     * successful reply and decides when pull-up stops.
     */
    private int page, totalCount;
    private View emptyView;
    private PullToRefreshRecyclerView refreshList;

    private void setLastUpdateTime(PullToRefreshBase<RecyclerView> refreshView) {
        String text = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(text);
    }


    /**
     * On page 1, or before any adapter exists, a non-empty list replaces the adapter and shows the
     * list, and an empty or null list shows the empty view. On later pages the items are appended
     * to the existing adapter.
     */
    private void showNews(List<News> list) {
        if (adapter!= null && page != 1) {
            adapter.addItems(list);
            adapter.notifyDataSetChanged();
        } else if (list != null && list.size() > 0) {
            emptyView.setVisibility(View.GONE);
            refreshList.setVisibility(View.VISIBLE);
            RecyclerView listView = refreshList.getRefreshableView();
            adapter = new NotificationAdapter(this, list);
            listView.setAdapter(adapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        completeRefresh();
    }

    /**
     * The reply comes back through onResponse or onError because this activity is passed as the
     * listener; 10 is sent with the current page.
     */
    private void loadPage() {
        NewsApi.getNewsList(this, "wz/fbhgg/", page, 10);
    }

    /**
     * A code of "0" means success; any other code rolls page back so the next pull-up asks for the
     * same page again. For example, if page 3 fails, page returns to 2, and the next pull-up
     * requests 3 again. The reply's error text is toasted in both cases.
     */
    public void onNewsLoaded(ClazzResponse response) {
        if ("0".equals(response.getCode())) {
            totalCount = Integer.parseInt(response.getTotalNumber());
            showNews(response.getData());
        } else {
            if (page > 1) {
                page--;
            }
            completeRefresh();
        }
        Toast.makeText(this, response.getError(), Toast.LENGTH_SHORT).show();
    }


    /**
     * Posting the task makes onRefreshComplete run from the view's message queue after the current
     * call returns, including calls made from inside the refresh listener itself.
     */
    protected void completeRefresh() {
        refreshList.post(completeRefreshTask);
    }


    Runnable completeRefreshTask = new Runnable() {
        @Override
        public void run() {
            refreshList.onRefreshComplete();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_refresh_recycler);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        emptyView = findViewById(R.id.empty);
        refreshList = (PullToRefreshRecyclerView) findViewById(R.id.list);

        RecyclerView listView = refreshList.getRefreshableView();
        listView.setLayoutManager(new GridLayoutManager(this, 1));
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                setLastUpdateTime(refreshView);
                // Resetting to page 1 makes showNews build a new adapter instead of appending.
                page = 1;//每次都重置为第一页
                loadPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Stops paging once every item is loaded; for example, with totalCount 25 and
                // pages of 10, after three pages the adapter holds 25 items and no further request
                // is made.
                if (adapter == null || totalCount <= adapter.getItemCount()) {
                    Toast.makeText(NotificationActivity.this, "已经滑动到底部.", Toast.LENGTH_SHORT).show();
                    completeRefresh();
                } else {
                    setLastUpdateTime(refreshView);
                    page++;
                    loadPage();
                }
            }
        });

        page = 1;
        loadPage();
        refreshList.setRefreshing();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Same rollback as a failed reply code: page is restored so the failed page can be retried,
     * but it never drops below 1.
     */
    @Override
    public void onError(String errorMessage) {
        if (page > 1) {
            page--;
        }
        completeRefresh();
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Object o) {
        onNewsLoaded((ClazzResponse) o);
    }
}
