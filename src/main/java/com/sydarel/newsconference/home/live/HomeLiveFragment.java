/*
 * Builds the live page from three requests sent together: live info, one featured News item, and a
 * page of ten News items. Each callback sets its own loaded flag, stores what it got, then calls
 * showContent or showLoadError. Both of those do nothing until all three flags are set, so
 * whichever callback arrives last decides the outcome. showContent builds a LiveAdapter from
 * whatever the three fields hold and sets reachedEnd, and loadMore here does nothing.
 */
package com.sydarel.newsconference.home.live;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.Toast;

import com.galdeza.lib.analytics.GaldeZaProbe;
import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.TextSizeSettings;
import com.sydarel.newsconference.bean.LiveInfo;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.home.BaseHomeFragment;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.sydarel.newsconference.newhttp.bean.ClazzResponse;
import com.sydarel.newsconference.toolbox.widget.decoration.MarginItemDecoration;

import java.util.List;

public class HomeLiveFragment extends BaseHomeFragment {

    private LiveAdapter adapter;

    /**
     * resetLoadState does not clear these three fields, so a request that fails or returns nothing
     * on a refresh leaves the previous value in place.
     */
    private LiveInfo liveInfo;
    private News featuredNews;
    private List<News> newsList;

    private boolean liveInfoLoaded = false;
    private boolean featuredLoaded = false;
    private boolean newsLoaded = false;

    private String getLiveInfoKey() {
        return "3.3.2";
    }

    @Override protected RecyclerView.ItemDecoration createItemDecoration() {
        int paddingHDp = getResources().getDimensionPixelOffset(R.dimen.activity_margin_half);
        return new MarginItemDecoration(paddingHDp);
    }

    private void loadAll() {
        // Flags must be cleared before the requests go out; otherwise they would still be set from
        // the last round, and the first new callback would show content at once.
        resetLoadState();

        NewsApi.requestLiveInfo(getLiveInfoKey(), new Response.Listener() {
            @Override public void onResponse(Object obj) {
                LiveInfo liveInfo = (LiveInfo) obj;
                handleLiveInfo(liveInfo);
            }

            @Override public void onError(String errorInfo) {
                // A failure still counts as loaded, so the other two requests can still complete
                // the round.
                liveInfoLoaded = true;
                showLoadError();
            }

            public void handleLiveInfo(LiveInfo liveInfo) {
                liveInfoLoaded = true;
                HomeLiveFragment.this.liveInfo = liveInfo;
                String url = liveInfo.getImageUrl();
                if (!TextUtils.isEmpty(url)) {
                    TextSizeSettings.cacheImage(url);
                }
                showContent();
            }
        });

        // Requests page 1 with a page size of 1 for the featured item.
        NewsApi.request(new Response.Listener() {
            @Override public void onResponse(Object obj) {
                ClazzResponse response = (ClazzResponse) obj;
                handleFeatured(response);
            }

            @Override public void onError(String errorInfo) {
                featuredLoaded = true;
                showLoadError();
            }

            public void handleFeatured(ClazzResponse response) {
                featuredLoaded = true;
                List<News> data = response.getData();
                // Only the first item is kept; an empty or null list leaves featuredNews as it
                // was.
                if (data != null && data.size() > 0) {
                    featuredNews = data.get(0);
                }
                showContent();
            }
        }, "wz/fbhgg/", 1, 1);

        NewsApi.request(new Response.Listener() {
            @Override public void onResponse(Object obj) {
                ClazzResponse response = (ClazzResponse) obj;
                handleNewsList(response);
            }

            @Override public void onError(String errorInfo) {
                newsLoaded = true;
                showLoadError();
            }

            public void handleNewsList(ClazzResponse response) {
                newsLoaded = true;
                // A code other than "0" is treated like no data: the flag is set and showContent
                // still runs with the old newsList.
                if ("0".equals(response.getCode())) {
                    pageCount = Integer.parseInt(response.getTotalNumber());
                    newsList = response.getData();
                }
                showContent();
            }
        }, "spzl/fbhhf/", currentPage, 10);
    }

    private void resetLoadState() {
        liveInfoLoaded = false;
        featuredLoaded = false;
        newsLoaded = false;
    }

    private boolean isAllLoaded() {
        return liveInfoLoaded && featuredLoaded && newsLoaded;
    }

    private void showLoadError() {
        // Example: live info and featured succeed, then the news list fails last. All flags are
        // now set, so the error toast shows, and the earlier showContent calls had done nothing.
        if (isAllLoaded()) {
            Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
            postCompleteRefresh();
        }
    }

    private void showContent() {
        // Example: the news list fails first and the other two succeed later. The last success
        // builds the adapter with the newsList left from before, or null on a first load.
        if (isAllLoaded()) {
            postCompleteRefresh();
            showEmpty(false);
            RecyclerView recyclerView = listView.getRefreshableView();
            adapter = new LiveAdapter(getActivity(), liveInfo, featuredNews, newsList);
            recyclerView.setAdapter(adapter);
            // Everything is shown from a single load, so no further pages are requested.
            reachedEnd = true;
            emptyMessage = "查看更多往期发布会回放，请点击搜索按钮";
        }
    }

    @Override protected void requestRefresh() {
        loadAll();
    }

    @Override protected void loadMore() {
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GaldeZaProbe.onEvent("直播");
    }
}
