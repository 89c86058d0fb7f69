/*
 * Shows one home column's news as a pull-to-refresh vertical list whose rows are chosen by each
 * item's display mode. onCreate reads the column position from the arguments and looks up that
 * column's URL key in App.COLUMNS. It also decides whether the list starts with a banner pager row
 * (first column) or a header row (one specific key). onViewCreated builds the list, picks its
 * decoration, creates the inner adapter and starts the first load, and pulling down reloads. The
 * adapter fetches pages through HttpHelper, its pipeline parses each response into news items and
 * banner data, and each finished load stops the refresh indicator.
 */
package com.sydarel.newsconference.views.main.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.entity.http.ItemEntity;
import com.sydarel.newsconference.entity.http.resp.NewsResponseEntity;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.widget.decoration.GridDecoration;
import com.sydarel.newsconference.toolbox.widget.decoration.GridTopDecoration;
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

import java.util.List;

import org.lorvidor.library.list.MlRefreshLoaderAdapter;
import org.lorvidor.library.list.core.Loader;
import org.lorvidor.library.list.core.MlHolder;
import org.lorvidor.library.pipeline.MlHttpAdapterPipeline;

/**
 * A home item fragment showing the news list of one column.
 * You can get an instance from {@link HomeItemFragment#newInstance(int)}.
 */
@NBSInstrumented
public class HomeItemFragment extends Fragment {
    public NBSTraceUnit _nbs_trace;
    /**
     * True for the first column (position 0 or below); then row 0 of the list is a banner pager
     * and every news row shifts down by one.
     */
    private boolean mIsHasPager = false;
    /**
     * True only for the column whose URL key is "spzl/djzw/"; then row 0 is a header row with no
     * data bound to it.
     */
    private boolean mIsDjzw = false;
    /**
     * The column's URL key, sent with every page request; it stays null if the arguments or
     * App.COLUMNS were missing in onCreate.
     */
    private String urlKey;
    /**
     * Assigned in onViewCreated; the adapter's constructor reads it, so the adapter can only be
     * built after that assignment.
     */
    private PullToRefreshRecyclerView mRefreshView;

    public HomeItemFragment() {
        // Required empty public constructor
    }

    /**
     * Use this static factory method to create a HomeItemFragment.
     *
     * @param position the position of the column in {@link App#COLUMNS}.
     * @return a new instance of fragment HomeItemFragment.
     */
    public static HomeItemFragment newInstance(int position) {
        // The framework keeps fragment arguments across recreation, where only the empty
        // constructor runs, so onCreate reads the position back from the Bundle.
        HomeItemFragment fragment = new HomeItemFragment();
        Bundle args = new Bundle();
        args.putInt("argsPosition", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Without arguments or loaded columns, both flags stay false and urlKey stays null, so the
        // list has no leading row.
        if (getArguments() != null && App.COLUMNS != null && App.COLUMNS.size() > 0) {
            int position = getArguments().getInt("argsPosition");
            mIsHasPager = position <= 0;
            urlKey = App.COLUMNS.get(position).getUrl();
            if ("spzl/djzw/".equals(urlKey)) {
                mIsDjzw = true;
            }
        }
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.sydarel.newsconference.views.main.home.HomeItemFragment", container);
        View contentView = inflater.inflate(R.layout.view_refresh_recycler, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.sydarel.newsconference.views.main.home.HomeItemFragment");
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mRefreshView = (PullToRefreshRecyclerView) view.findViewById(R.id.recycler_refresh);
        RecyclerView recyclerView = mRefreshView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerView.ItemDecoration itemDecoration;
        // The app bar's top padding goes to the decoration: columns with a leading pager or header
        // row use GridTopDecoration, all others use GridDecoration.
        int pt = view.getResources().getDimensionPixelSize(R.dimen.appbar_padding_top);
        if (mIsHasPager || mIsDjzw) {
            itemDecoration = new GridTopDecoration(pt);
        } else {
            itemDecoration = new GridDecoration(pt);
        }
        recyclerView.addItemDecoration(itemDecoration);
        // Created here because its constructor reads mRefreshView, which is set above; it is final
        // so the refresh listener can capture it.
        final Loader loader = new NewsItemAdapter();
        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loader.reload();
            }
        });
        // Shows the indicator for the first load; onLoadDone hides it again through
        // setRefreshComplete.
        mRefreshView.setRefreshing();
        loader.reload();
    }

    /**
     * Stops the pull-to-refresh indicator; the adapter calls this from onLoadDone after each load.
     */
    private void setRefreshComplete() {
        if (mRefreshView != null) {
            mRefreshView.onRefreshComplete();
        }
    }

    /**
     * Each lifecycle override below only reports the event to the tracing session around the
     * framework call, which must stay in place.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.sydarel.newsconference.views.main.home.HomeItemFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.sydarel.newsconference.views.main.home.HomeItemFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.sydarel.newsconference.views.main.home.HomeItemFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.sydarel.newsconference.views.main.home.HomeItemFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Pages news for urlKey. Row positions map to news values by subtracting
     * getExtraItemTypeCount(), which is 1 when a pager or header row leads the list and 0
     * otherwise.
     */
    private class NewsItemAdapter extends MlRefreshLoaderAdapter<News> {
        /**
         * Banner items for row 0, filled from the first successful response after each reload.
         */
        private List<News> mPagerData;
        /**
         * Handed to the HTTP call for each page; it turns the response into that page's news list
         * for this adapter.
         */
        private MlHttpAdapterPipeline<News, NewsResponseEntity> mPipeline
                = new MlHttpAdapterPipeline<News, NewsResponseEntity>(this) {
            @Override
            protected List<News> parseResponse(NewsResponseEntity response) {
                // A null response or a non-zero code yields null instead of a list.
                if (response != null && response.getCode() == 0) {
                    ItemEntity<News> banner = response.getBanner();
                    // The banner is taken only while mPagerData is empty, so later pages do not
                    // replace it; reload clears it so that a fresh banner is read.
                    if (mIsHasPager && banner != null && (mPagerData == null || mPagerData.size() <= 0)) {
                        mPagerData = banner.getLists();
                    }
                    return response.getData();
                } else {
                    return null;
                }
            }
        };

        private NewsItemAdapter() {
            // Starts with no data list; item clicks go through a proxy built from the host
            // activity.
            super(mRefreshView.getRefreshableView(), null, NewsActionProxy.newProxy(getActivity()));
        }

        @Override
        protected int getExtraItemTypeCount() {
            // Counts the single leading row; if both flags are set it is still one row, and that
            // row is the pager.
            return (mIsHasPager || mIsDjzw) ? 1 : 0;
        }

        @Override
        public int getRefreshItemViewType(int position) {
            // Example: with a pager, position 0 is type 0, and position 3 reads
            // getValues().get(2), whose display mode becomes its view type.
            if (mIsHasPager && position == 0) {
                return 0;
            } else if (mIsDjzw && position == 0) {
                return 1;
            } else {
                News news = getValues().get(position - getExtraItemTypeCount());
                return news.getDisplayMode();
            }
        }

        @Override
        public MlHolder onCreateRefreshViewHolder(ViewGroup parent, int viewType) {
            MlHolder itemHolder;
            // Types 0 and 1 are the leading rows; the others are news display modes, with 11, 15
            // and 31 sharing ImageHolder and any unlisted mode falling back to TextHolder.
            switch (viewType) {
                case 0:
                    itemHolder = new PagerHolder(parent, getHolderItemClickListener());
                    break;
                case 1:
                    itemHolder = new NewsActionTopHolder(parent);
                    break;
                case 11:
                case 15:
                    itemHolder = new ImageHolder(parent, getHolderItemClickListener());
                    break;
                case 12:
                    itemHolder = new Image3Holder(parent, getHolderItemClickListener());
                    break;
                case 13:
                    itemHolder = new ImagePlusHolder(parent, getHolderItemClickListener());
                    break;
                case 21:
                    itemHolder = new VideoHolder(parent, getHolderItemClickListener());
                    break;
                case 22:
                    itemHolder = new VideoPlusHolder(parent, getHolderItemClickListener());
                    break;
                case 31:
                    itemHolder = new ImageHolder(parent, getHolderItemClickListener());
                    break;
                case 32:
                    itemHolder = new SubjectHolder(parent, getHolderItemClickListener());
                    break;
                default:
                    itemHolder = new TextHolder(parent, getHolderItemClickListener());
                    break;
            }
            return itemHolder;
        }

        @Override
        public void onBindRefreshViewHolder(MlHolder holder, int viewType, int position) {
            // The header row (type 1) binds nothing, the pager row gets the whole banner list, and
            // every other row gets its single News at the shifted index.
            switch (viewType) {
                case 0:
                    holder.bind(position, mPagerData);
                    break;
                case 1:
                    break;
                default:
                    int valueIndex = position - getExtraItemTypeCount();
                    News news = getValues().get(valueIndex);
                    holder.bind(position, news);
            }
        }

        @Override
        public void reload() {
            // Cleared before the reload so that parseResponse takes the banner from the new first
            // response.
            mPagerData = null;
            super.reload();
        }

        @Override
        protected void doInLoading(int pageNumber) {
            // Requests one page for this column; the result comes back through mPipeline to
            // parseResponse.
            HttpHelper.getProgramsWithBanner(urlKey, pageNumber, mPipeline);
        }

        @Override
        public void onLoadDone(List<News> entities) {
            // Hides the refresh indicator after the base class has handled the loaded entities.
            super.onLoadDone(entities);
            setRefreshComplete();
        }
    }
}
