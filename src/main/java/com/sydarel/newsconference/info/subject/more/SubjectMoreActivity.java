/*
 * Lists the news items of one topic page by page on top of BaseRecyclerActivity, which supplies
 * the page index, total count, end flag and refresh layout used here. Each page request asks for
 * ten items. handleResponse stores the total, hands the items to onDataLoaded and ends the
 * refresh. The first page, or the first result when no adapter exists yet, builds a new
 * CollectionAdapter; later pages are appended to it.
 */
package com.sydarel.newsconference.info.subject.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;

import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.BaseRecyclerActivity;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.sydarel.newsconference.newhttp.bean.ClazzResponse;
import com.sydarel.newsconference.toolbox.widget.decoration.DividerItemDecoration;
import com.sydarel.newsconference.users.collection.CollectionAdapter;

import java.util.List;

/**
 * 专题，更多
 */
public class SubjectMoreActivity extends BaseRecyclerActivity implements Response.Listener {

    /**
     * Both the topic id and the title travel as string extras, read back in getLayoutId and
     * onCreate.
     */
    public static void start(Context context, String id, String name) {
        Intent intent = new Intent(context, SubjectMoreActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    private String subjectId;
    private CollectionAdapter newsAdapter;

    private void requestPage() {
        // Requests the page at the current pageIndex, with ten items per page.
        NewsApi.requestClazzList(this, subjectId, pageIndex, 10);
    }

    @Override
    public void onResponse(Object result) {
        handleResponse((ClazzResponse) result);
    }

    @Override
    public void onError(String errorInfo) {
        postCompleteRefresh();
    }

    public void handleResponse(ClazzResponse response) {
        String code = response.getCode();
        if ("0".equals(code)) {
            // pageSize receives the total item count, not the page length; a non-numeric value
            // makes parseInt throw.
            pageSize = Integer.parseInt(response.getTotalNumber());
            List<News> newsList = response.getData();
            onDataLoaded(newsList);
        }
        // Called on both outcomes, so the refresh indicator ends whether or not the code is "0".
        postCompleteRefresh();
    }

    @Override
    protected void onDataLoaded(List<News> dataList) {
        super.onDataLoaded(dataList);
        // display data
        if (newsAdapter == null || pageIndex == 1) {
            // An empty or null first page shows the empty state and keeps whatever adapter was
            // already set.
            if (dataList != null && dataList.size() > 0) {
                showEmptyState(false);
                RecyclerView recyclerView = refreshLayout.getRefreshableView();
                newsAdapter = new CollectionAdapter(SubjectMoreActivity.this, dataList);
                recyclerView.setAdapter(newsAdapter);
            } else {
                showEmptyState(true);
            }
        } else {
            // Later pages are appended to the existing adapter instead of replacing it.
            newsAdapter.addData(dataList);
            newsAdapter.notifyDataSetChanged();
        }

        int listCount = newsAdapter == null ? 0 : newsAdapter.getItemCount();

        // For example, a total of 25 with pages of 10, 10 and 5 gives 25 <= 25, so reachedEnd
        // becomes true after the third page.
        reachedEnd = pageSize <= listCount;

    }

    @Override
    protected int getLayoutId() {
        // subjectId is taken from the intent here, so requestPage relies on this method having run
        // first.
        subjectId = getIntent().getStringExtra("id");
        return 0;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
    }

    @Override
    protected void loadFirstPage() {
        requestPage();
    }

    @Override
    protected void loadNextPage() {
        requestPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(title)) {
            // The title comes from the "name" extra and is set only when it is non-empty.
            setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (android.R.id.home == id) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
