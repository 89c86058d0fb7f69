/*
 * Shows a pull-to-refresh list of audio items and hands the chosen list to the parent
 * AudioFragment as its play queue. onViewCreated reads the language flag, builds the
 * RefreshItemAdapter and starts a reload. The reload clears the parent's queue and fetches a short
 * list of top items by album, while the paged loader fetches ordinary items by channel; the flag
 * chooses both the album and the channel. When tops exist they sit above the paged items, and each
 * group has a title row. A tap replaces the parent's queue with either the tops or the loaded
 * items, and the first loaded page also sets the queue without a tap.
 */
package com.sydarel.newsconference.views.main.audio;

import android.os.Bundle;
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
import com.sydarel.newsconference.entity.http.resp.AudioResponseEntity;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.storage.Storage;
import com.sydarel.newsconference.toolbox.widget.decoration.GridDecoration;
import com.sydarel.newsconference.views.holder.audio.AudioItemHolder;
import com.sydarel.newsconference.views.holder.audio.AudioTitleHolder;
import com.sydarel.newsconference.views.holder.audio.AudioTopHolder;
import com.sydarel.newsconference.views.main.AudioFragment;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import org.lorvidor.library.http.core.response.base.Listener;
import org.lorvidor.library.list.MlRefreshLoaderAdapter;
import org.lorvidor.library.list.core.MlHolder;
import org.lorvidor.library.pipeline.MlHttpAdapterPipeline;

/**
 * <pre>
 *     聲音列表
 * </pre>
 */
@NBSInstrumented
public class AudioListFragment extends Fragment implements MlHolder.ItemClickListener<Boolean> {
    public NBSTraceUnit _nbs_trace;
    /**
     * Chooses the album, the channel and the language of the top list sent or read; true until
     * onViewCreated reads the stored language.
     */
    private boolean mIsChinese = true;
    private PullToRefreshRecyclerView mRefreshView;
    private RefreshItemAdapter mAdapter;
    private AudioFragment mParentFragment;

    /**
     * Looks up the parent fragment on first use and caches it. The cast means this fragment must
     * be nested inside an AudioFragment, and onItemClick and the adapter use the result without a
     * null check.
     */
    private AudioFragment getParent() {
        if (mParentFragment == null) {
            synchronized (AudioListenFragment.class) {
                if (mParentFragment == null) {
                    mParentFragment = (AudioFragment) getParentFragment();
                }
            }
        }
        return mParentFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The tracing session calls bracket the inflate so its time is recorded for this class.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.sydarel.newsconference.views.main.audio.AudioListFragment", container);
        View view = inflater.inflate(R.layout.view_refresh_recycler, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.sydarel.newsconference.views.main.audio.AudioListFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Read before the adapter is built, because reload() and doInLoading() pick the album and
        // channel from mIsChinese.
        mIsChinese = Storage.isLanguageCN();
        mRefreshView = view.findViewById(R.id.recycler_refresh);

        RecyclerView recyclerView = mRefreshView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        int top = view.getResources().getDimensionPixelSize(R.dimen.appbar_padding_top);
        recyclerView.addItemDecoration(new GridDecoration(top));

        mAdapter = new RefreshItemAdapter();
        // A pull gesture reloads both the top items and the paged list.
        mRefreshView.setOnRefreshListener(refreshView -> mAdapter.reload());
        // The refresh indicator is shown by hand for the first load, which starts on the next
        // line; onLoadDone hides it through setRefreshComplete.
        mRefreshView.setRefreshing();
        mAdapter.reload();
    }

    private void setRefreshComplete() {
        if (mRefreshView != null) mRefreshView.onRefreshComplete();
    }

    /**
     * isTop is the value the clicked holder reports, so it tells a top row from a paged row;
     * position is that row's index within its own list, as bound in onBindRefreshViewHolder.
     */
    @Override
    public void onItemClick(int position, Boolean isTop, View... views) {
        AudioFragment fragment = getParent();
        List<News> queue;
        // Top items restart the parent's page count at 1, while paged items keep the adapter's
        // current page, so a later fetch for more items continues from that page.
        if (isTop) {
            queue = mAdapter.getTops();
            fragment.setPageNumber(1);
        } else {
            queue = mAdapter.getValues();
            fragment.setPageNumber(mAdapter.getCurrentPageNumber());
        }
        // The queue is emptied before the chosen list is set, starting at the clicked position,
        // with true as the last argument where onLoadDone passes false.
        fragment.clear();
        fragment.setToQueue(queue, position, true);
    }

    class RefreshItemAdapter extends MlRefreshLoaderAdapter<News> {
        /**
         * Top items from the last successful reload; null until then, and kept as they are when a
         * reload fails or returns a non-zero code.
         */
        private List<News> mTops;

        private final int TYPE_TITLE = 1;
        private final int TYPE_COLOR = 2;
        private final int TYPE_NORMAL = 3;

        private MlHttpAdapterPipeline<News, List<News>> mPipeline;

        private RefreshItemAdapter() {
            super(mRefreshView.getRefreshableView(), null, AudioListFragment.this);
            // This pipeline is handed to each page request; parseResponse returns the list
            // unchanged, so the adapter receives the server's list as it is.
            mPipeline = new MlHttpAdapterPipeline<News, List<News>>(this) {
                @Override
                protected List<News> parseResponse(List<News> data) {
                    return data;
                }
            };
        }

        private List<News> getTops() {
            return mTops;
        }

        private boolean isTopExists() {
            return mTops != null && mTops.size() > 0;
        }

        private int getTopSize() {
            return mTops.size();
        }

        @Override
        protected int getExtraItemTypeCount() {
            // Returns the number of rows before the paged items, not a count of types: with 3 tops
            // that is 3 + 2 = 5, counting the two title rows.
            if (isTopExists()) return getTopSize() + 2;
            return 0;
        }

        @Override
        public int getRefreshItemViewType(int position) {
            // With 3 tops, positions 0 and 4 are titles, 1 to 3 are tops, and 5 onward are paged
            // items; with no tops every position is a paged item.
            if (!isTopExists()) return TYPE_NORMAL;
            if (position == 0 || position == getTopSize() + 1) return TYPE_TITLE;

            if (position <= getTopSize()) return TYPE_COLOR;

            return TYPE_NORMAL;
        }

        @Override
        public MlHolder onCreateRefreshViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_TITLE:
                    return new AudioTitleHolder(parent);
                case TYPE_COLOR:
                    return new AudioTopHolder(parent, getHolderItemClickListener());
                case TYPE_NORMAL:
                default:
                    return new AudioItemHolder(parent, getHolderItemClickListener());
            }
        }

        @Override
        public void onBindRefreshViewHolder(MlHolder holder, int viewType, int position) {
            switch (viewType) {
                case TYPE_TITLE:
                    holder.bind(position, null);
                    break;
                case TYPE_COLOR: {
                    // Top rows start at position 1, so position 1 binds mTops index 0.
                    final int inner = position - 1;
                    holder.bind(inner, mTops.get(inner));
                    break;
                }

                case TYPE_NORMAL:
                default: {
                    // With 3 tops, position 5 binds paged item 0; with no tops the position and
                    // the index match.
                    final int inner = position - getExtraItemTypeCount();
                    holder.bind(inner, getValues().get(inner));
                }
                break;
            }
        }

        @Override
        public void reload() {
            super.reload();
            // A refresh empties the parent's queue, and it stays empty until onLoadDone sets page
            // 1 again.
            getParent().clear();
            String albumId = mIsChinese ? "d6262244-b059-11e6-b220-c7d8a7a18cc4" : "bca5bdd0-259a-11e8-908c-c7d8a7a18cc4";
            HttpHelper.getAudioTops(albumId, "index", new Listener<AudioResponseEntity>() {
                @Override
                public void onResponse(boolean fromCache, AudioResponseEntity response) {
                    // A null body or any non-zero code is ignored, leaving the previous tops in
                    // place.
                    if (response == null || response.getCode() != 0) return;
                    // The Chinese or English list is picked by the same flag that picked the
                    // album; the notify redraws every row because the extra-row count depends on
                    // mTops.
                    mTops = (mIsChinese ? response.getItems() : response.getItemsEn()).getLists();
                    notifyDataSetChanged();
                }

                @Override
                public void onError(int code, String message) {
                    // do nothing
                }
            });
        }

        @Override
        protected void doInLoading(int page) {
            // The page number comes from the loader; the channel path follows the language flag.
            String channelUrl = mIsChinese ? "spzl/gxzs/" : "spzl/news/";
            HttpHelper.getPrograms(channelUrl, page, mPipeline);
        }

        @Override
        public void onLoadDone(List<News> data) {
            super.onLoadDone(data);
            setRefreshComplete();
            // Only the first page sets the parent's queue, starting at item 0; later pages leave
            // the queue untouched.
            if (getCurrentPageNumber() == 1) getParent().setToQueue(data, 0, false);
        }
    }

    /*
     * for NBS RUM ☺☺☺
     */
    @Override
    public void onCreate(Bundle savedInstanceState) { NBSTraceEngine.startTracingInFragment(getClass().getName()); super.onCreate(savedInstanceState);NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }
    /**
     * Each lifecycle override reports to the tracing session around its call to super.
     */
    @Override public void onPause() { NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),isVisible());super.onPause();}    @Override public void onResume() { NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.sydarel.newsconference.views.main.audio.AudioListFragment");super.onResume();NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.sydarel.newsconference.views.main.audio.AudioListFragment");}    @Override public void onStart() { NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.sydarel.newsconference.views.main.audio.AudioListFragment");super.onStart();NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.sydarel.newsconference.views.main.audio.AudioListFragment");}    @Override public void setUserVisibleHint(boolean isVisibleToUser) { NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());super.setUserVisibleHint(isVisibleToUser);}
}
