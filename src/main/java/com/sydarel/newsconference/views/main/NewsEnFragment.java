/*
 * Shows a pull-to-refresh list of news cards loaded page by page over HTTP. onViewCreated sets up
 * the RecyclerView, builds the inner adapter and starts a load, and each pull on the view calls
 * reload again. The adapter's doInLoading requests a page through HttpHelper with its pipeline,
 * whose parseResponse turns the response into a list of News and puts a banner entry first on page
 * one. When a load finishes, onLoadDone ends the refresh spinner, and each item's display mode
 * picks the card holder that shows it. The remaining overrides wrap the fragment lifecycle with
 * trace-session calls.
 */
package com.sydarel.newsconference.views.main;

import android.os.Bundle;
import android.util.Log;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.entity.http.resp.NewsResponseEntity;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.widget.decoration.GridDecoration;
import com.sydarel.newsconference.views.holder.NewsActionProxy;
import com.sydarel.newsconference.views.holder.news.card.Image3Holder;
import com.sydarel.newsconference.views.holder.news.card.ImageHolder;
import com.sydarel.newsconference.views.holder.news.card.ImagePlusHolder;
import com.sydarel.newsconference.views.holder.news.card.NewsActionTopHolder;
import com.sydarel.newsconference.views.holder.news.card.PagerHolder;
import com.sydarel.newsconference.views.holder.news.card.SubjectHolder;
import com.sydarel.newsconference.views.holder.news.card.TextHolder;
import com.sydarel.newsconference.views.holder.news.card.VideoHolder;
import com.sydarel.newsconference.views.holder.news.card.VideoPlusHolder;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import org.lorvidor.library.list.MlRefreshLoaderAdapter;
import org.lorvidor.library.list.core.Loader;
import org.lorvidor.library.list.core.MlHolder;
import org.lorvidor.library.pipeline.MlHttpAdapterPipeline;

@SuppressWarnings("ConstantConditions")
@NBSInstrumented
public class NewsEnFragment extends Fragment {

    public NBSTraceUnit _nbs_trace;
    /**
     * Set in onViewCreated and read by the adapter's constructor and onLoadDone, so the adapter
     * must only be built after this field is assigned.
     */
    private PullToRefreshRecyclerView mRefreshView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // The begin and end trace calls bracket the inflate, so the session times view creation
        // under this class name.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.sydarel.newsconference.views.main.NewsEnFragment", container);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.view_refresh_recycler, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.sydarel.newsconference.views.main.NewsEnFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mRefreshView = (PullToRefreshRecyclerView) view.findViewById(R.id.recycler_refresh);

        // The app-bar top padding dimension is reused as the spacing given to the item decoration.
        int pad = view.getResources().getDimensionPixelSize(R.dimen.appbar_padding_top);
        RecyclerView mRecyclerView = mRefreshView.getRefreshableView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new GridDecoration(pad));

        // The recycler view reaches the adapter through its constructor, not through a setAdapter
        // call here.
        Loader mLoader = new NewsItemAdapter();
        mLoader.reload();

        // Every pull-to-refresh gesture repeats the full reload through the same loader.
        mRefreshView.setOnRefreshListener(refreshView -> mLoader.reload());
        // The view stays in its refreshing state until onLoadDone calls onRefreshComplete.
        mRefreshView.setRefreshing(); // Trigger refresh

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after it, so the framework's own create
        // work falls inside the trace.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // Pause is reported with the current visibility before super runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        // Begin comes before super and end after it, so the trace spans the framework's resume
        // handling; onStart follows the same order.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.sydarel.newsconference.views.main.NewsEnFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.sydarel.newsconference.views.main.NewsEnFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.sydarel.newsconference.views.main.NewsEnFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.sydarel.newsconference.views.main.NewsEnFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint is recorded before the framework stores it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * This is the list adapter for News rows. Its position arithmetic subtracts
     * getExtraItemTypeCount because extra rows ahead of the data share the same position space.
     */
    private class NewsItemAdapter extends MlRefreshLoaderAdapter<News> {

        private NewsItemAdapter() {
            // The adapter is built inside onViewCreated, so mRefreshView and the activity are both
            // available here. Null goes in the second argument, and item actions go through a
            // proxy tied to the activity.
            super(mRefreshView.getRefreshableView(), null, NewsActionProxy.newProxy(getActivity()));
        }

        @Override
        public void onLoadDone(List<News> values) {
            // super stores the new values before the spinner is dismissed; the null check guards
            // against mRefreshView being unset.
            super.onLoadDone(values);
            if (mRefreshView != null) {
                mRefreshView.onRefreshComplete();
            }
        }

        @Override
        public int getRefreshItemViewType(int position) {
            // Positions include the extra leading rows, so with one extra row, position 1 reads
            // values index 0. The item's display mode becomes the view type.
            News news = getValues().get(position - getExtraItemTypeCount());
            return news.getDisplayMode();
        }

        @Override
        public MlHolder onCreateRefreshViewHolder(ViewGroup parent, int viewType) {
            // Several modes share a holder class: 11, 15 and 31 all give ImageHolder, and 0 and 70
            // both give PagerHolder. Any unlisted mode falls back to TextHolder.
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

                case 0:
                    return new PagerHolder(parent, getHolderItemClickListener());
                case 1:
                    // This holder alone is built without an item click listener.
                    return new NewsActionTopHolder(parent);
                case 31:
                    return new ImageHolder(parent, getHolderItemClickListener());
                case 32:
                    return new SubjectHolder(parent, getHolderItemClickListener());
                case 70:
                    return new PagerHolder(parent, getHolderItemClickListener());
                default:
                    return new TextHolder(parent, getHolderItemClickListener());
            }
        }

        @Override
        public void onBindRefreshViewHolder(MlHolder holder, int viewType, int position) {
            // Nothing is bound until a load has supplied values.
            if (getValues() == null)
                return;
            // Mode 1 is the filter action row, which binds no data.
            if (viewType == 1)
                return;
            int holderPosition = position - getExtraItemTypeCount();
            try {
                holder.itemView.setVisibility(View.VISIBLE);
                // Mode 70 binds only the item's banner list instead of the whole News object,
                // matching the PagerHolder created for that mode. bind receives the adapter
                // position, while holderPosition indexes the data.
                if (viewType == 70) {
                    holder.bind(position, getValues().get(holderPosition).getBanner());
                } else {
                    holder.bind(position, getValues().get(holderPosition));
                }
            } catch (Exception e) {
                // Binding failures are logged and the row is hidden so no stale content shows
                Log.e("NewsEnFragment", "bind failed at position " + position, e);
                holder.itemView.setVisibility(View.GONE);
            }
        }

        /**
         * The pipeline is created with this adapter and handed to each HTTP request; the anonymous
         * subclass supplies only the conversion from response entity to list.
         */
        private MlHttpAdapterPipeline<News, NewsResponseEntity> mPipeline = new MlHttpAdapterPipeline<News, NewsResponseEntity>(this) {
            @Override
            protected List<News> parseResponse(NewsResponseEntity data) {
                List<News> newsList = new ArrayList<>();
                // A null response yields an empty list rather than null.
                if (data == null)
                    return newsList;
                // The banner becomes a synthetic first News entry on page one only. A page-one
                // response with a banner and 10 items yields 11 entries, while page two yields
                // just its 10.
                if (data.getBanner() != null && NewsItemAdapter.this.getCurrentPageNumber() == 1) {
                    News banner = new News();
                    banner.setBanner(data.getBanner().getLists());
                    banner.setType("Banner");
                    newsList.add(banner);
                }
                // Items are appended after the banner, which keeps the banner at index 0.
                if (data.getData() != null)
                    newsList.addAll(data.getData());
                return newsList;
            }
        };

        @Override
        protected void doInLoading(int page) {
            // The page number from the loader is passed on unchanged, and the same pipeline
            // instance handles every page's response.
            HttpHelper.getProgramsWithBanner("wz/scio", page, mPipeline);
        }

    }
}
