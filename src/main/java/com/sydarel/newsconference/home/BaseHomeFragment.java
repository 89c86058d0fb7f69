/*
 * Base for home list fragments that show a single-column pull-to-refresh list of news and leave
 * fetching to subclasses. onViewCreated wires the list, picks the pull mode from refreshOnly and
 * starts the first load. A pull down resets currentPage to 1 and calls requestRefresh; a pull up
 * increments currentPage and calls loadMore, unless reachedEnd is set. Subclasses must end the
 * refresh spinner by calling onDataLoaded or postCompleteRefresh once their data arrives, and may
 * call showEmpty to swap the list for the empty view.
 */
package com.sydarel.newsconference.home;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.toolbox.widget.view.PullToRefreshRecyclerView;

import java.util.List;

public abstract class BaseHomeFragment extends Fragment {

    protected PullToRefreshRecyclerView listView;
    /**
     * While true, pulling up neither advances currentPage nor calls loadMore. It only shows a
     * message and posts completeRefresh.
     */
    protected boolean reachedEnd = false;
    protected View emptyView;
    protected int currentPage;
    protected int pageCount;
    protected String emptyMessage;
    /**
     * Read only in onViewCreated, so a subclass must set it before its view is created. When true,
     * only pull-down is allowed and loadMore is never called.
     */
    protected boolean refreshOnly = false;

    /**
     * Posted through the list's message queue, so it runs on the UI thread after the current
     * callback returns; onPullUpToRefresh relies on this to end a pull it is still handling.
     */
    Runnable completeRefresh = new Runnable() {
        @Override
        public void run() {
            listView.onRefreshComplete();
        }
    };

    /**
     * Stamps the loading layout's last-updated label with the current date and time in abbreviated
     * form.
     */
    private void updateRefreshTime(PullToRefreshBase<RecyclerView> view) {
        String label = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        view.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_refresh_recycler, container, false);
    }

    protected abstract RecyclerView.ItemDecoration createItemDecoration();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView = (PullToRefreshRecyclerView) view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty);
        RecyclerView refreshableView = listView.getRefreshableView();
        // A grid with a span of 1 lays the items out as a single column.
        refreshableView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        refreshableView.addItemDecoration(createItemDecoration());
        if (refreshOnly) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
                @Override
                public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                    updateRefreshTime(refreshView);
                    requestRefresh();
                }
            });
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);// 设置上拉和下拉刷新
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                    updateRefreshTime(refreshView);
                    // A pull down always restarts at page 1, so the next pull up asks for page 2.
                    currentPage = 1;
                    requestRefresh();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                    if (reachedEnd) {
                        if (!TextUtils.isEmpty(emptyMessage)) {
                            Snackbar.make(listView, emptyMessage, Snackbar.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "已经滑动到底部.", Toast.LENGTH_SHORT).show();
                        }
                        postCompleteRefresh();
                    } else {
                        updateRefreshTime(refreshView);
                        // currentPage is advanced before loadMore so the subclass reads the page
                        // to fetch; e.g. 1 becomes 2.
                        currentPage++;
                        loadMore();
                    }
                }
            });
        }
        // Runs on every view creation, including after the view is recreated, and always starts
        // from page 1.
        currentPage = 1;
        requestRefresh();
        listView.setRefreshing();
    }

    protected abstract void requestRefresh();

    protected abstract void loadMore();

    protected void postCompleteRefresh() {
        listView.post(completeRefresh);
    }

    protected void onDataLoaded(List<News> data) {
        postCompleteRefresh();
    }

    protected void showEmpty(boolean empty) {
        if (empty) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
