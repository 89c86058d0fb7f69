/*
 * Loads the paged news list for one App.userTypes entry, chosen by the "section_number" argument.
 * Refresh and load-more both request page currentPage with 10 items. onClazzResponse stores the
 * total in pageCount, then onDataLoaded either builds a new NewsDocAdapter, when there is no
 * adapter yet or on page 1, or appends to the existing one. Errors show a connection toast, and
 * every reply ends with postCompleteRefresh.
 */
package com.sydarel.newsconference.home.doc;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.home.BaseHomeFragment;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.sydarel.newsconference.newhttp.bean.ClazzResponse;
import com.sydarel.newsconference.toolbox.widget.decoration.PaddingItemDecoration;

import java.util.List;

/**
 * One channel page of the doc pager. The section number is an index into App.userTypes.
 */
public class DocItemFragment extends BaseHomeFragment implements Response.Listener<ClazzResponse> {

    private NewsDocAdapter adapter;
    private int sectionNumber;
    /**
     * URL of the latest request, also compared with a fixed path when a new adapter is built.
     */
    private String url;

    public DocItemFragment() {
    }

    /**
     * Keeps the index in the arguments Bundle so it survives recreation through the no-arg
     * constructor; onCreate reads it back.
     */
    public static DocItemFragment newInstance(int sectionNumber) {
        DocItemFragment fragment = new DocItemFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        int padding = getActivity().getResources()
                .getDimensionPixelSize(R.dimen.appbar_padding_top);
        return new PaddingItemDecoration(padding);
    }

    @Override
    protected void requestRefresh() {
        loadDocList();
    }

    @Override
    protected void loadMore() {
        loadDocList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sectionNumber = getArguments().getInt("section_number");
    }

    @Override
    public void onError(String error) {
        android.widget.Toast.makeText(getActivity(), R.string.error_connect, android.widget.Toast.LENGTH_SHORT)
                .show();
        postCompleteRefresh();
    }

    @Override
    public void onResponse(ClazzResponse cacheResponse) {
        onClazzResponse(cacheResponse);
    }

    public void onClazzResponse(ClazzResponse response) {
        if ("0".equals(response.getCode())) {
            // getTotalNumber is a string here, and Integer.parseInt throws NumberFormatException
            // unless it holds a decimal integer.
            pageCount = Integer.parseInt(response.getTotalNumber());
            List<News> data = response.getData();
            onDataLoaded(data);
        } else {
            android.widget.Toast.makeText(getActivity(), response.getError(), android.widget.Toast.LENGTH_SHORT)
                    .show();
        }
        postCompleteRefresh();
    }

    private void loadDocList() {
        // Reads the URL again on every load, so sectionNumber must still be a valid index into
        // App.userTypes or get throws.
        this.url = App.userTypes.get(sectionNumber).getUrl();
        NewsApi.getClazzList(this, url, currentPage, 10);
    }

    @Override
    protected void onDataLoaded(List<News> list) {
        super.onDataLoaded(list);
        // Page 1 or a missing adapter replaces the list. An empty or null first page shows the
        // empty view and keeps any older adapter. Later pages are appended.
        if (adapter == null || currentPage == 1) {
            if (list != null && list.size() > 0) {
                showEmpty(false);
                RecyclerView recyclerView = listView.getRefreshableView();
                // No banner for this page type. The last argument is true only for the one path
                // literal compared here.
                NewsDocAdapter adapter = new NewsDocAdapter(getContext(), list, null, "spzl/djzw/".equals(url));
                recyclerView.setAdapter(adapter);
                this.adapter = adapter;
            } else {
                showEmpty(true);
            }
        } else {
            adapter.addNews(list);
            adapter.notifyDataSetChanged();
        }
        // Paging ends once the items loaded reach pageCount; with no adapter only if pageCount is 0
        // or less. For example, pageCount 25 against 30 ends it.
        reachedEnd = pageCount <= (adapter == null ? 0 : adapter.getNewsCount());
    }

}
