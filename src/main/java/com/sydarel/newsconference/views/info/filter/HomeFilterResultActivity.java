/*
 * Shows the news items that match a filter request, fetched page by page from the server into a
 * pull-to-refresh list. Callers start it through filterResult, which puts the request in the
 * intent. onCreate reads the request back and builds the list. It then starts the first load
 * through FilterItemAdapter, whose doInLoading sends mRequest with the page number to
 * HttpHelper.searchFilter. The results come back through the pipeline to onLoadDone, which ends
 * the refresh indicator and, for the first page, chooses between the list and the empty view.
 */
package com.sydarel.newsconference.views.info.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.entity.http.req.FilterRequestEntity;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.widget.TransitionCompat;
import com.sydarel.newsconference.toolbox.widget.decoration.GridDecoration;
import com.sydarel.newsconference.views.holder.NewsActionProxy;
import com.sydarel.newsconference.views.holder.news.card.Image3Holder;
import com.sydarel.newsconference.views.holder.news.card.ImageHolder;
import com.sydarel.newsconference.views.holder.news.card.ImagePlusHolder;
import com.sydarel.newsconference.views.holder.news.card.SubjectHolder;
import com.sydarel.newsconference.views.holder.news.card.TextHolder;
import com.sydarel.newsconference.views.holder.news.card.VideoHolder;
import com.sydarel.newsconference.views.holder.news.card.VideoPlusHolder;

import java.util.List;

import org.lorvidor.library.list.MlRefreshLoaderAdapter;
import org.lorvidor.library.list.core.Loader;
import org.lorvidor.library.list.core.MlHolder;
import org.lorvidor.library.pipeline.MlHttpAdapterPipeline;

/**
 * 筛选搜索结果
 */
public class HomeFilterResultActivity extends AppCompatActivity {
    protected PullToRefreshRecyclerView mRecyclerView;
    protected View mEmpty;

    /**
     * Filter criteria read from the launching intent in onCreate; the same object is sent with
     * every page request, including reloads from pull-to-refresh.
     */
    private FilterRequestEntity mRequest;

    /**
     * The shared-element views become the scene transition bundle, and the request travels under
     * "argsEntity", the same key onCreate reads.
     */
    public static void filterResult(Activity activity, FilterRequestEntity requestEntity, View... views) {
        Bundle options = TransitionCompat.makeSceneTransitionBundle(activity, views);
        Intent intent = new Intent(activity, HomeFilterResultActivity.class);
        intent.putExtra("argsEntity", requestEntity);
        activity.startActivity(intent, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.setLightStatusBar(this);
        mRequest = getIntent().getParcelableExtra("argsEntity");

        setContentView(R.layout.activity_settings_notice);

        // The enter animation waits until the first page is loaded (onLoadDone) or the 1500 ms
        // timer below fires, whichever happens first.
        ActivityCompat.postponeEnterTransition(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.recycler_refresh);
        mEmpty = findViewById(R.id.empty);

        RecyclerView refreshView = mRecyclerView.getRefreshableView();
        refreshView.setLayoutManager(new LinearLayoutManager(this));
        int spacing = getResources().getDimensionPixelSize(R.dimen.appbar_padding_top);
        GridDecoration itemDecoration = new GridDecoration(spacing);
        refreshView.addItemDecoration(itemDecoration);
        final Loader loader = new FilterItemAdapter();
        // Pulling the list and the first open both call reload, so both restart from the first
        // page; setRefreshing shows the indicator until onLoadDone calls onRefreshComplete.
        mRecyclerView.setOnRefreshListener(pulled -> loader.reload());
        loader.reload();
        mRecyclerView.setRefreshing();

        // Fallback so the postponed transition still runs when the first load is slow or never
        // returns.
        mRecyclerView.postDelayed(() -> ActivityCompat.startPostponedEnterTransition(HomeFilterResultActivity.this), 1500);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes with the reverse shared-element transition instead of a plain
        // finish.
        if (android.R.id.home == item.getItemId()) {
            ActivityCompat.finishAfterTransition(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Paged adapter: doInLoading asks the server for a page, and the pipeline hands the parsed
     * list to onLoadDone.
     */
    class FilterItemAdapter extends MlRefreshLoaderAdapter<News> {
        /**
         * The response is already a list of News, so parseResponse returns it unchanged.
         */
        private MlHttpAdapterPipeline<News, List<News>> mPipeline = new MlHttpAdapterPipeline<News, List<News>>(this) {
            @Override
            protected List<News> parseResponse(List<News> in) {
                return in;
            }
        };

        private FilterItemAdapter() {
            super(mRecyclerView.getRefreshableView(), null, NewsActionProxy.newProxy(HomeFilterResultActivity.this));
        }

        @Override
        public int getRefreshItemViewType(int position) {
            // The item's display mode is used directly as the view type, so each mode picks its
            // holder in onCreateRefreshViewHolder.
            return getValues().get(position).getDisplayMode();
        }

        @Override
        public MlHolder onCreateRefreshViewHolder(ViewGroup parent, int viewType) {
            // 11, 15 and 31 all use ImageHolder, and any mode not listed falls back to TextHolder,
            // so an unknown value still renders as text.
            switch (viewType) {
                case 11:
                case 15:
                    return new ImageHolder(parent, getHolderItemClickListener());
                case 12:
                    return new Image3Holder(parent, getHolderItemClickListener());
                case 13:
                    return new ImagePlusHolder(parent, getHolderItemClickListener());
                case 21:
                    return new VideoHolder(parent, getHolderItemClickListener());
                case 22:
                    return new VideoPlusHolder(parent, getHolderItemClickListener());
                case 31:
                    return new ImageHolder(parent, getHolderItemClickListener());
                case 32:
                    return new SubjectHolder(parent, getHolderItemClickListener());
                default:
                    return new TextHolder(parent, getHolderItemClickListener());
            }
        }

        @Override
        public void onBindRefreshViewHolder(MlHolder holder, int viewType, int position) {
            holder.bind(position, getValues().get(position));
        }

        @Override
        protected void doInLoading(int page) {
            HttpHelper.searchFilter(mRequest, page, mPipeline);
        }

        @Override
        public void onLoadDone(List<News> out) {
            super.onLoadDone(out);
            // Only the first page starts the transition and sets the empty state; for example, a
            // first page with zero items shows mEmpty and hides the list, while later pages are
            // only appended.
            int currentPage = getCurrentPageNumber();
            if (mRecyclerView != null) {
                if (currentPage <= 1) {
                    ActivityCompat.startPostponedEnterTransition(HomeFilterResultActivity.this);
                    setEmpty(getValuesCount() <= 0);
                }
            }
            mRecyclerView.onRefreshComplete();
        }
    }

    /**
     * The empty view and the list are always shown in opposite states, never both at once.
     */
    private void setEmpty(boolean empty) {
        mEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
