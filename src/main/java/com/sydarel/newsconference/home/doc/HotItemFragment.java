/*
 * Shows the hot list for the App.userTypes entry given by its "section_number" argument, together
 * with a banner from the response. Each load calls NewsApi.getHot for page currentPage with 10
 * items and keeps the string it returns. On error, the cached JSON stored under that string's hash
 * is parsed and passed to onHotData like a live reply. A first page or a missing adapter builds a
 * new NewsDocAdapter, later pages are appended, and reachedEnd compares the item count with
 * pageCount.
 */
package com.sydarel.newsconference.home.doc;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sydarel.lib.http.CacheFile;
import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.home.BaseHomeFragment;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.sydarel.newsconference.newhttp.bean.HotResponse;
import com.sydarel.newsconference.toolbox.widget.decoration.TopPaddingDecoration;

import java.util.List;

public class HotItemFragment extends BaseHomeFragment implements Response.Listener<HotResponse> {
    private NewsDocAdapter adapter;
    private int sectionNumber;
    /**
     * Key returned by the latest getHot call. Until the first load it is null, and onError then
     * skips the cache.
     */
    private String url;

    public HotItemFragment() {
    }

    public static HotItemFragment newInstance(int sectionNumber) {
        HotItemFragment fragment = new HotItemFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        int padding = getActivity().getResources()
                .getDimensionPixelSize(R.dimen.appbar_padding_top);
        return new TopPaddingDecoration(padding);
    }

    @Override
    protected void requestRefresh() {
        loadHotList();
    }

    @Override
    protected void loadMore() {
        loadHotList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sectionNumber = getArguments().getInt("section_number");
    }

    private void loadHotList() {
        String ud = App.userTypes.get(sectionNumber).getUrl();
        // Keeps the returned value so onError can find the matching cache entry.
        this.url = NewsApi.getHot(this, ud, currentPage, 10);
    }

    @Override
    public void onError(String error) {
        // The cached reply is shown without a code check and without updating pageCount, so paging
        // keeps the total from the last successful reply.
        if (!TextUtils.isEmpty(url)) {
            // fall back to the cached response of the last request
            String json = CacheFile.getJson(url.hashCode());
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                HotResponse response = gson.fromJson(json, HotResponse.class);
                onHotData(response);
            }
        }
        postCompleteRefresh();
    }

    @Override
    public void onResponse(HotResponse response) {
        onHotResponse(response);
    }

    public void onHotResponse(HotResponse response) {
        if ("0".equals(response.getCode())) {
            // Unlike the doc pages, the total arrives as a number and is assigned directly.
            pageCount = response.getTotalNumber();
            onHotData(response);
        } else {
            Toast.makeText(getActivity(), response.getError(), Toast.LENGTH_SHORT).show();
        }
        postCompleteRefresh();
    }

    protected void onHotData(HotResponse response) {
        List<News> data = response.getData();
        // An empty first page shows the empty view and keeps any previous adapter, whose item
        // count still decides reachedEnd below.
        if (adapter == null || currentPage == 1) {
            if (data != null && data.size() > 0) {
                showEmpty(false);
                RecyclerView recyclerView = listView.getRefreshableView();
                // The banner comes from the same response, so a cache fallback also shows the
                // cached banner.
                NewsDocAdapter adapter = new NewsDocAdapter(getActivity(), data, response.getBanner());
                recyclerView.setAdapter(adapter);
                this.adapter = adapter;
            } else {
                showEmpty(true);
            }
        } else {
            adapter.addNews(data);
            adapter.notifyDataSetChanged();
        }
        // For example, pageCount 40 with 20 items loaded leaves paging open, and 40 items loaded
        // ends it.
        reachedEnd = pageCount <= (adapter == null ? 0 : adapter.getNewsCount());
    }
}
