/*
 * Shows one section's News list, ten items per page, where the section is an index into
 * App.userTypes. newInstance stores the index in the fragment arguments and onCreate reads it
 * back. That must happen before any load, since loadNews uses the index to pick the section URL.
 * Responses pass through handleResponse to onDataLoaded, which replaces the adapter on page 1 and
 * appends later pages.
 */
package com.sydarel.newsconference.home.media;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.home.BaseHomeFragment;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.sydarel.newsconference.newhttp.bean.ClazzResponse;
import com.sydarel.newsconference.toolbox.widget.decoration.PaddingItemDecoration;

import java.util.List;

public class MediaItemFragment extends BaseHomeFragment implements Response.Listener {

    /**
     * Set in onCreate from the arguments, which the framework restores when it recreates the
     * fragment.
     */
    private int sectionNumber;
    private MediaAdapter adapter;

    public static MediaItemFragment newInstance(int sectionNumber) {
        MediaItemFragment fragment = new MediaItemFragment();
        Bundle args = new Bundle();
        // This key must match the one read back in onCreate(Bundle).
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override protected RecyclerView.ItemDecoration createItemDecoration() {
        int paddingTopDp = getActivity().getResources().getDimensionPixelSize(R.dimen.appbar_padding_top);
        return new PaddingItemDecoration(paddingTopDp);
    }

    public void handleResponse(ClazzResponse response) {
        // Only code "0" is success; other codes show the server's error text and leave the list
        // unchanged.
        if ("0".equals(response.getCode())) {
            pageCount = Integer.parseInt(response.getTotalNumber());
            onDataLoaded(response.getData());
        } else {
            Toast.makeText(getActivity(), response.getError(), Toast.LENGTH_SHORT).show();
        }
        // Runs on both branches, and onError makes the same call, so every answered request
        // reaches postCompleteRefresh.
        postCompleteRefresh();
    }

    @Override protected void onDataLoaded(List<News> newsList) {
        super.onDataLoaded(newsList);
        // Example: with currentPage 1 the reply replaces the adapter and its old items; with
        // currentPage 2 the reply goes after the items already shown.
        if (adapter == null || currentPage == 1) {
            if (newsList != null && newsList.size() > 0) {
                showEmpty(false);
                RecyclerView recyclerView = listView.getRefreshableView();
                adapter = new MediaAdapter(getActivity(), newsList);
                recyclerView.setAdapter(adapter);
            } else {
                // An empty or null first page leaves any earlier adapter in place.
                showEmpty(true);
            }
        } else {
            adapter.addItems(newsList);
            adapter.notifyDataSetChanged();
        }

        // No adapter means no more pages. Example: pageCount 30 with adapter.getItemCount() at 20 loads
        // again, and at 30 it stops.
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
        sectionNumber = getArguments().getInt("section_number");
    }

    private void loadNews() {
        // sectionNumber indexes App.userTypes, so it must stay below its size. Pages hold 10 items.
        NewsApi.request(this, App.userTypes.get(sectionNumber).getUrl(), currentPage, 10);
    }

    @Override public void onError(String errorInfo) {
        // A failed request shows a fixed message; errorInfo is not displayed.
        Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
        postCompleteRefresh();
    }

    @Override public void onResponse(Object obj) {
        // The cast assumes NewsApi.request delivers a ClazzResponse to this listener.
        ClazzResponse response = (ClazzResponse) obj;
        handleResponse(response);
    }
}
