/*
 * Loads news from one fixed endpoint, ten items per page, into the base fragment's RecyclerView.
 * requestRefresh and loadMore both call loadNews, which requests currentPage with this fragment as
 * the listener. onResponse passes the ClazzResponse to handleResponse, and on code "0" the total
 * goes into pageCount and the items go to onDataLoaded. onDataLoaded then either builds a new
 * adapter or appends to the current one.
 */
package com.sydarel.newsconference.home.eng;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.galdeza.lib.analytics.GaldeZaProbe;
import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.home.BaseHomeFragment;
import com.sydarel.newsconference.home.doc.NewsDocAdapter;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.sydarel.newsconference.newhttp.bean.ClazzResponse;
import com.sydarel.newsconference.toolbox.widget.decoration.PaddingItemDecoration;

import java.util.List;

public class HomeNewsFragment extends BaseHomeFragment implements Response.Listener {

    private NewsDocAdapter adapter;

    @Override protected RecyclerView.ItemDecoration createItemDecoration() {
        int paddingTopDp = getActivity().getResources().getDimensionPixelSize(R.dimen.appbar_padding_top);
        return new PaddingItemDecoration(paddingTopDp);
    }

    public void handleResponse(ClazzResponse response) {
        // Only code "0" counts as success; any other code shows the response's own error text and
        // leaves the list unchanged.
        if ("0".equals(response.getCode())) {
            pageCount = Integer.parseInt(response.getTotalNumber());
            onDataLoaded(response.getData());
        } else {
            Toast.makeText(getActivity(), response.getError(), Toast.LENGTH_SHORT).show();
        }
        // Runs after success and server errors alike, and onError makes the same call, so every
        // answered request reaches postCompleteRefresh.
        postCompleteRefresh();
    }

    @Override protected void onDataLoaded(List<News> newsList) {
        super.onDataLoaded(newsList);
        // Page 1, or no adapter yet, replaces the list with a new adapter, so a refresh drops
        // earlier pages; later pages are appended to the existing adapter.
        if (adapter == null || currentPage == 1) {
            if (newsList != null && newsList.size() > 0) {
                showEmpty(false);
                RecyclerView recyclerView = listView.getRefreshableView();
                adapter = new NewsDocAdapter(getActivity(), newsList, null);
                recyclerView.setAdapter(adapter);
            } else {
                // An empty or null first page keeps any earlier adapter in place and only calls
                // showEmpty(true).
                showEmpty(true);
            }
        } else {
            adapter.addNews(newsList);
            adapter.notifyDataSetChanged();
        }

        // With no adapter, paging stops. Example: pageCount 25 against adapter.getItemCount() of 20 keeps
        // loading, and 25 or more stops.
        reachedEnd = adapter == null || pageCount <= adapter.getItemCount();
    }

    @Override protected void requestRefresh() {
        loadNews();
    }

    @Override protected void loadMore() {
        loadNews();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GaldeZaProbe.onEvent("NEWS");
    }

    private void loadNews() {
        // pageCount is later compared with the adapter's item count, so it is used as a total of
        // items, not of pages.
        NewsApi.request(this, "wz/scio", currentPage, 10);
    }

    @Override public void onError(String errorInfo) {
        Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
        postCompleteRefresh();
    }

    @Override public void onResponse(Object obj) {
        // The cast assumes NewsApi.request delivers a ClazzResponse to this listener.
        ClazzResponse response = (ClazzResponse) obj;
        handleResponse(response);
    }
}
