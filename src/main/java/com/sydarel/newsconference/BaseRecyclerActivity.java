/*
 * Base activity for a paged, pull-to-refresh news list. A subclass supplies the layout, an item
 * decoration and the two page loaders. This class wires up the toolbar, a single-column grid and
 * refresh in both directions. Pulling down resets pageIndex to 1 and reloads the first page.
 * Pulling up increments pageIndex and loads the next page, unless reachedEnd is set. Whatever a
 * load does, it must end by calling onDataLoaded or postCompleteRefresh so that the refreshing
 * state is cleared.
 */
package com.sydarel.newsconference;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.toolbox.widget.view.PullToRefreshRecyclerView;

import java.util.List;

public abstract class BaseRecyclerActivity extends AppCompatActivity {

    protected PullToRefreshRecyclerView refreshLayout;
    protected View emptyView;

    /**
     * 1-based page counter, written only by the refresh handlers and onCreate; pageSize and
     * reachedEnd are only read here and must be kept up to date by subclasses.
     */
    protected int pageIndex;
    protected int pageSize;
    protected boolean reachedEnd;

    protected abstract RecyclerView.ItemDecoration createItemDecoration();

    protected abstract void loadNextPage();

    protected abstract void loadFirstPage();

    protected abstract int getLayoutId();

    /**
     * Subclasses overriding this must call super, or the refresh indicator is never completed.
     */
    protected void onDataLoaded(List<News> data) {
        postCompleteRefresh();
    }

    Runnable completeRefresh = new Runnable() {
        @Override
        public void run() {
            refreshLayout.onRefreshComplete();
        }
    };

    /**
     * Posting puts the completion on the view's message queue, so it runs after the current
     * refresh callback returns; the reached-end branch completes from inside that callback.
     */
    protected void postCompleteRefresh() {
        refreshLayout.post(completeRefresh);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        // A getLayoutId of 0 selects the default layout; a custom layout still needs views with
        // ids list and empty, and may add a toolbar.
        setContentView(layoutId == 0 ? R.layout.view_refresh_recycler : layoutId);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        refreshLayout = (PullToRefreshRecyclerView) findViewById(R.id.list);
        emptyView = findViewById(R.id.empty);
        RecyclerView recyclerView = refreshLayout.getRefreshableView();
        GridLayoutManager layoutManager = new GridLayoutManager(BaseRecyclerActivity.this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(createItemDecoration());
        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        // The arguments (false, true) select only the end (pull-up) loading layout, so these
        // labels leave the pull-down header unchanged.
        com.handmark.pulltorefresh.library.ILoadingLayout headerLoadingLayout = refreshLayout.getLoadingLayoutProxy(false, true);
        headerLoadingLayout.setPullLabel("上拉关闭当前页");
        headerLoadingLayout.setReleaseLabel("放开关闭当前页");
        headerLoadingLayout.setRefreshingLabel("放开关闭当前页");
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<RecyclerView> refreshView) {
                updateLastUpdatedTime(refreshView);
                pageIndex = 1;
                loadFirstPage();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<RecyclerView> refreshView) {
                // At the end of the data the page counter is left unchanged and the pull is
                // completed without loading anything.
                if (reachedEnd) {
                    Toast.makeText(BaseRecyclerActivity.this, "已经滑动到底部.", Toast.LENGTH_SHORT).show();
                    postCompleteRefresh();
                    return;
                }
                pageIndex++;
                loadNextPage();
            }
        });
        // The first page loads as soon as the activity is created; setRefreshing shows the
        // indicator until that load completes.
        pageIndex = 1;
        loadFirstPage();
        refreshLayout.setRefreshing();
    }

    private void updateLastUpdatedTime(PullToRefreshBase<RecyclerView> refreshView) {
        // Current time formatted with both date and time in abbreviated form, shown as the
        // pull-down header's last-updated label.
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    }

    /**
     * The empty view and the list are mutually exclusive: exactly one of them is visible.
     */
    protected void showEmptyState(boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }
}
