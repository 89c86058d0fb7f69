/*
 * Shows one list tab of the voice section: a header block fetched from a column index and a paged
 * list of tracks fetched from a column list. The two are drawn together only once both requests
 * have answered. The tab index from the arguments picks which column pair to load. Refresh and
 * load-more both reset the two flags and restart both requests, and the page counter decides
 * whether the adapter is rebuilt or extended. Tapping a track writes the playlist into the
 * player's static fields and asks the parent to switch to the player tab.
 */
package com.sydarel.newsconference.home.voice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.home.BaseHomeFragment;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.sydarel.newsconference.newhttp.bean.ClazzResponse;
import com.sydarel.newsconference.newhttp.bean.Items;
import com.sydarel.newsconference.newhttp.bean.VoiceResponse;
import com.sydarel.newsconference.toolbox.widget.decoration.PaddingItemDecoration;

import java.util.List;

public class VoiceItemFragment extends BaseHomeFragment implements Response.Listener, VoiceItemAdapter.OnPlayListener {
    public static final String ARGS_POSITION = "argsPos";

    private VoiceItemAdapter adapter;
    private List<News> newsList;
    /**
     * Tab index taken from the arguments; 1 selects one column pair and any other value selects
     * the other.
     */
    private int position;
    /**
     * Each flag is set when its request finishes, whether it succeeded or failed; updateListView
     * draws nothing until both are set.
     */
    private boolean indexLoaded = false;
    private boolean clazzLoaded = false;
    private Items items;

    public static VoiceItemFragment newInstance(int position) {
        VoiceItemFragment fragment = new VoiceItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(ARGS_POSITION);
        }
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        int paddingTop = getActivity().getResources().getDimensionPixelSize(R.dimen.appbar_padding_top);
        return new PaddingItemDecoration(paddingTop);
    }

    @Override
    protected void loadMore() {
        // Like a refresh, the next page is drawn once both new responses are in, so it is added once.
        indexLoaded = false;
        clazzLoaded = false;
        loadIndex();
    }

    @Override
    protected void requestRefresh() {
        indexLoaded = false;
        clazzLoaded = false;
        loadIndex();
    }

    // 同时请求栏目首页内容和分页列表，两者都返回后再刷新列表
    private void loadIndex() {
        String id, key;
        // Cleared so that a failed column request leaves nothing to add; otherwise the append
        // branch would add the previous page a second time.
        newsList = null;
        if (position == 1) {
            id = "d6262244-b059-11e6-b220-c7d8a7a18cc4";
            key = "spzl/gxzs/";
        } else {
            // This branch uses the key that VoiceListenFragment treats as the English column, and
            // its header is taken from getItemsEn.
            id = "bca5bdd0-259a-11e8-908c-c7d8a7a18cc4";
            key = "spzl/news/";
        }
        NewsApi.requestIndex(id, "index", new Response.Listener() {
            public void handleIndexResponse(VoiceResponse response) {
                indexLoaded = true;
                // On a failed code the previous header stays, because items is not cleared.
                if ("0".equals(response.getCode())) {
                    if (id == "d6262244-b059-11e6-b220-c7d8a7a18cc4") {
                        items = response.getItems();
                    } else {
                        items = response.getItemsEn();
                    }
                }
                updateListView();
            }

            @Override
            public void onError(String error) {
                indexLoaded = true;
                // This flag was just set, so the list is drawn only once the column request
                // has also finished.
                updateListView();
            }

            @Override
            public void onResponse(Object response) {
                handleIndexResponse((VoiceResponse) response);
            }
        });
        // This fragment is itself the listener for the column list, so that answer arrives in
        // onResponse and then handleClazzResponse.
        NewsApi.requestColumnList(this, key, currentPage, 10);
    }

    public void handleClazzResponse(ClazzResponse response) {
        clazzLoaded = true;
        if ("0".equals(response.getCode())) {
            // The reported total number of tracks, compared with the adapter's count to decide
            // when paging ends.
            pageCount = Integer.parseInt(response.getTotalNumber());
            newsList = response.getData();
        }
        updateListView();
    }

    protected void updateListView() {
        if (!indexLoaded) return;
        if (!clazzLoaded) return;

        // A first page, or no adapter yet, rebuilds the adapter from scratch; any later page
        // appends to the existing one.
        if (adapter == null || currentPage == 1) {
            // Either a header or at least one track is enough to show the list; with neither, the
            // empty view is shown.
            if (items != null || (newsList != null && newsList.size() > 0)) {
                showEmpty(false);

                RecyclerView listView = this.listView.getRefreshableView();
                adapter = new VoiceItemAdapter(getActivity(), position, newsList, this);
                adapter.setItems(items);
                listView.setAdapter(adapter);
            } else {
                showEmpty(true);
            }
        } else {
            if (newsList != null) {
                adapter.addNews(newsList);
            }
            adapter.notifyDataSetChanged();
        }
        // Paging stops once the tracks loaded reach the reported total. For example, a total of
        // 23 stops after the third page of 10.
        reachedEnd = adapter == null || pageCount <= adapter.getNewsCount();
        postCompleteRefresh();
    }

    @Override
    public void onError(String error) {
        clazzLoaded = true;
        updateListView();
    }


    @Override
    public void onResponse(Object response) {
        handleClazzResponse((ClazzResponse) response);
    }

    @Override
    public void openPlayer(List<News> playlist, int position) {
        // Acts only inside HomeVoiceFragment. savedPosition is zeroed so the chosen track starts
        // from its beginning, and page records the list page the playlist came from.
        Fragment fragment = getParentFragment();
        if (fragment instanceof HomeVoiceFragment) {
            HomeVoiceFragment voiceFragment = (HomeVoiceFragment) fragment;
            VoiceListenFragment.playlist = playlist;
            VoiceListenFragment.position = position;
            VoiceListenFragment.savedPosition = 0;
            VoiceListenFragment.page = this.currentPage;
            voiceFragment.showFirstTab();
        }
    }
}
