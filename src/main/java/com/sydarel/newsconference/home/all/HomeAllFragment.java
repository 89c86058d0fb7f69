/*
 * Shows the home feed in the pull-to-refresh list inherited from BaseHomeFragment and forwards
 * section taps to the host activity. Refresh and load-more both send the same NewsApi.getHome
 * request with this fragment as listener. A reply with code "0", or on error a cached copy stored
 * under the hash of the returned key, builds a fresh HomeAllAdapter. Building the list also
 * requests the class list of App.userTypes entry 1 and pushes that result into the current
 * adapter. Every reply or error ends with postCompleteRefresh.
 */
package com.sydarel.newsconference.home.all;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sydarel.lib.http.CacheFile;
import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.home.BaseHomeFragment;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.sydarel.newsconference.newhttp.bean.ClazzResponse;
import com.sydarel.newsconference.newhttp.bean.HomeResponse;
import com.sydarel.newsconference.toolbox.widget.decoration.DividerItemDecoration;

import java.util.List;

public class HomeAllFragment extends BaseHomeFragment implements Response.Listener<HomeResponse>,
        HomeAllAdapter.SectionClickListener {

    /**
     * Host activity, set in onAttach and cleared in onDetach, so it is null outside that span.
     */
    private OnSectionSelectedListener listener;
    private HomeAllAdapter adapter;
    /**
     * Key returned by the latest NewsApi.getHome call, whose hashCode is the CacheFile id read in
     * onError; null until the first request.
     */
    private String cacheKey;

    public HomeAllFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Context must implement OnSectionSelectedListener, otherwise attaching fails
        // with a RuntimeException.
        if (context instanceof OnSectionSelectedListener) {
            listener = (OnSectionSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Assigned before super so the inherited flag already holds when the base view setup runs.
        refreshOnly = true;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void requestRefresh() {
        requestHomeData();
    }

    @Override
    protected void loadMore() {
        // Load-more sends the same unpaged home request as refresh, so each reply rebuilds and
        // replaces the whole list instead of appending.
        requestHomeData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void requestHomeData() {
        cacheKey = NewsApi.getHome(this);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
    }

    @Override
    public void onError(String error) {
        // With a key, a cached copy is shown only if it is non-empty and has code "0", and any
        // other cached state ends with no message. The connection toast appears only when no
        // request key exists yet.
        if (!TextUtils.isEmpty(cacheKey)) {
            // fall back to the cached response of the last request
            String json = CacheFile.getJson(cacheKey.hashCode());
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                HomeResponse response = gson.fromJson(json, HomeResponse.class);
                if ("0".equals(response.getCode())) {
                    showHomeList(response);
                }
            }
        } else {
            Toast.makeText(getContext(), R.string.error_connect, android.widget.Toast.LENGTH_SHORT).show();
        }
        postCompleteRefresh();
    }

    @Override
    public void onResponse(HomeResponse response) {
        onHomeResponse(response);
    }

    public void onHomeResponse(HomeResponse response) {
        // Code "0" marks success; any other code shows the server's error text and leaves the
        // current list in place.
        if ("0".equals(response.getCode())) {
            showHomeList(response);
        } else {
            Toast.makeText(getContext(), response.getError(), android.widget.Toast.LENGTH_SHORT).show();
        }
        postCompleteRefresh();
    }

    private void showHomeList(HomeResponse response) {
        // The class request is sent before the adapter field is replaced, so its callback fills
        // whichever adapter is current when the reply arrives.
        loadClazzList();
        RecyclerView recyclerView = listView.getRefreshableView();
        HomeAllAdapter adapter = new HomeAllAdapter(getActivity(), response);
        adapter.setOnSectionClickListener(this);
        recyclerView.setAdapter(adapter);
        this.adapter = adapter;
    }

    private void loadClazzList() {
        if (App.userTypes != null) {
            // The class list comes from entry 1, so it needs at least two user types; with zero or
            // one the request is skipped.
            if (App.userTypes.size() <= 1) {
                return;
            }
            String url = App.userTypes.get(1).getUrl();
            // Requests page 1 with 10 items. Failures are ignored and leave the adapter without a
            // class list.
            NewsApi.getClazzList(new Response.Listener<ClazzResponse>() {
                @Override
                public void onResponse(ClazzResponse response) {
                    if (adapter != null) {
                        List<News> list = response.getData();
                        adapter.setClazzList(list);
                        adapter.notifyClazzChanged();
                    }
                }

                @Override
                public void onError(String error) {
                }
            }, url, 1, 10);
        }

    }


    @Override
    public void onSectionClick(String title) {
        // listener is set to null in onDetach(), so clicks after that are dropped.
        if (listener != null) {
            listener.onSectionSelected(title);
        }
    }

    public interface OnSectionSelectedListener {
        void onSectionSelected(String title);
    }

}
