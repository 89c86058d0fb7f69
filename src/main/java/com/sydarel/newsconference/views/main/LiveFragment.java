/*
 * Shows a pull-to-refresh list with up to two header rows, the current live event and the latest
 * preview, followed by paged playback programs. Each reload starts three requests: live info, the
 * newest preview item and, through the base loader adapter, the playback list. The two header
 * requests each set a done flag, and the list redraws once both have finished, so one redraw
 * covers both headers. Clicks are routed by item kind to the live, article or video screens.
 */
package com.sydarel.newsconference.views.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.LiveInfo;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.widget.decoration.GridItemDecoration;
import com.sydarel.newsconference.views.holder.live.LiveHolder;
import com.sydarel.newsconference.views.holder.live.PlayBackHolder;
import com.sydarel.newsconference.views.holder.live.PreviewHolder;
import com.sydarel.newsconference.views.info.ArticleActivity;
import com.sydarel.newsconference.views.info.LiveActivity;
import com.sydarel.newsconference.views.info.VideoActivity;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import org.lorvidor.library.http.core.response.base.Listener;
import org.lorvidor.library.list.MlRefreshLoaderAdapter;
import org.lorvidor.library.list.core.Loader;
import org.lorvidor.library.list.core.MlHolder;
import org.lorvidor.library.pipeline.MlHttpAdapterPipeline;

@NBSInstrumented
public class LiveFragment extends Fragment implements MlHolder.ItemClickListener {

    public NBSTraceUnit _nbs_trace;

    private PullToRefreshRecyclerView mRefreshView;

    public LiveFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.sydarel.newsconference.views.main.LiveFragment", container);
        View view = inflater.inflate(R.layout.view_refresh_recycler, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.sydarel.newsconference.views.main.LiveFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Must be set before LiveItemAdapter is built, since its constructor reads the refreshable
        // view from it.
        mRefreshView = view.findViewById(R.id.recycler_refresh);

        RecyclerView mRecyclerView = mRefreshView.getRefreshableView();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        int padding = getResources().getDimensionPixelOffset(R.dimen.appbar_padding_top);
        mRecyclerView.addItemDecoration(new GridItemDecoration(padding));

        final Loader mLoader = new LiveItemAdapter();
        // A pull reloads headers and playback together; the spinner is stopped in onLoadDone.
        mRefreshView.setOnRefreshListener(refreshView -> mLoader.reload());
        // Shows the spinner for the first load, which starts on the next line.
        mRefreshView.setRefreshing();
        mLoader.reload();
    }

    /**
     * For LiveInfo, status decides whether the live screen opens. Status 0 and 3 always open it,
     * status 1 needs a non-empty live URL, status 4 needs a non-empty video URL, and any other
     * status does nothing. Example: status 4 with an empty video URL is ignored. For News, type 1
     * opens an article page; other types open a video page whose kind follows the video flag.
     */
    @Override
    public void onItemClick(int type, Object value, View... shareViews) {
        if (value instanceof LiveInfo) {
            LiveInfo info = (LiveInfo) value;
            int status = info.getStatus();
            String url_pc = info.getLiveUrl();
            String url_mobile = info.getVideoUrl();

            boolean isLaunchLive = status == 4 && !TextUtils.isEmpty(url_mobile);
            isLaunchLive = isLaunchLive || (1 == status && !TextUtils.isEmpty(url_pc));
            isLaunchLive = isLaunchLive || 3 == status;
            isLaunchLive = isLaunchLive || 0 == status;

            if (isLaunchLive) {
                LiveActivity.play(getActivity(), info, shareViews);
            }
        } else if (value instanceof News) {
            News news = (News) value;

            if (type == 1) {
                ArticleActivity.article(getActivity(), news.getCmsContentId(),
                        getString(R.string.title_activity_preview), shareViews);
            } else {
                // Compared as a string with the literal first, so a null flag takes the playback
                // branch.
                if ("0".equals(news.getVideoFlag())) {
                    VideoActivity.playPicback(getActivity(), news.getCmsContentId(),
                            news.getImageUrl(), shareViews);
                } else {
                    VideoActivity.playback(getActivity(), news.getCmsContentId(),
                            news.getImageUrl(), shareViews);
                }

            }
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.sydarel.newsconference.views.main.LiveFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.sydarel.newsconference.views.main.LiveFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.sydarel.newsconference.views.main.LiveFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.sydarel.newsconference.views.main.LiveFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Puts the live and preview rows ahead of the playback items held by the base adapter. mLive
     * and mCurrentPreview keep their last values when a request fails, so the headers keep showing
     * the previous data.
     */
    private class LiveItemAdapter extends MlRefreshLoaderAdapter<News> {

        /**
         * Header data; null means that header row is absent.
         */
        private LiveInfo mLive;
        private News mCurrentPreview;
        /**
         * Done flags for the two header requests. Each is cleared when its request starts and both
         * are cleared after the redraw.
         */
        private boolean mIsLiveDone, mIsPreviewDone;
        private MlHttpAdapterPipeline<News, List<News>> mPipeline;

        private LiveItemAdapter() {
            super(mRefreshView.getRefreshableView(), null, LiveFragment.this);

            // The playback response is already a News list, so parsing passes it through
            // unchanged.
            mPipeline = new MlHttpAdapterPipeline<News, List<News>>(this) {
                @Override
                protected List<News> parseResponse(List<News> models) {
                    return models;
                }
            };
        }

        /**
         * Returns the number of header rows, 0 to 2, which is also the offset of the first
         * playback item.
         */
        @Override
        protected int getExtraItemTypeCount() {
            int count = 0;

            if (mLive != null) {
                count += 1;
            }

            if (mCurrentPreview != null) {
                count += 1;
            }

            return count;
        }

        /**
         * Row types are 0 for live, 1 for preview and 3 for playback. The preview sits at position
         * 1 under a live row and at 0 otherwise. Example: with only a preview, position 0 is type
         * 1 and position 1 is the first playback item.
         */
        @Override
        public int getRefreshItemViewType(int position) {
            if (mLive != null && position == 0) {
                return 0;
            } else if ((mLive != null && position == 1 && mCurrentPreview != null)
                    || (mLive == null && position == 0 && mCurrentPreview != null)) {
                return 1;
            } else {
                return 3;
            }
        }

        @Override
        public MlHolder onCreateRefreshViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    return new LiveHolder(parent, getHolderItemClickListener());
                case 1:
                    return new PreviewHolder(parent, getHolderItemClickListener());
                default:
                    return new PlayBackHolder(parent, getHolderItemClickListener());
            }
        }

        /**
         * The live row is always at position 0. Preview and playback rows pass the view type
         * rather than the position to bind.
         */
        @Override
        public void onBindRefreshViewHolder(MlHolder holder, int viewType, int position) {
            switch (viewType) {
                case 0:
                    holder.bind(position, mLive);
                    break;
                case 1:
                    holder.bind(viewType, mCurrentPreview);
                    break;
                default:
                    // Example: with both headers present, position 2 maps to playback index 0;
                    // with none, position 2 maps to index 2.
                    int index = position - getExtraItemTypeCount();
                    holder.bind(viewType, getValues().get(index));
                    break;
            }
        }

        /**
         * The header requests start before the base reload, so all three run together.
         */
        @Override
        public void reload() {
            getLiveInfo();
            getCurrentPreview();
            super.reload();
        }

        /**
         * Loads the given page of playback programs; the pipeline hands the parsed list back to
         * this adapter.
         */
        @Override
        protected void doInLoading(int page) {
            HttpHelper.getPrograms("spzl/fbhhf/", page, mPipeline);
        }

        /**
         * Runs the base handling of the list first, then stops the pull-to-refresh spinner.
         */
        @Override
        public void onLoadDone(List<News> list) {
            super.onLoadDone(list);

            if (mRefreshView != null) {
                mRefreshView.onRefreshComplete();
            }

        }

        private void getLiveInfo() {
            mIsLiveDone = false;
            HttpHelper.getLiveInfo(getVersionName(), new Listener<LiveInfo>() {
                @Override
                public void onResponse(boolean isParsed, LiveInfo response) {
                    // Every reply marks the request done. A refresh happens once the other request
                    // has also finished.
                    mIsLiveDone = true;
                    mLive = response;
                    notifyReload();
                }

                @Override
                public void onError(int code, String message) {
                    // mLive keeps its previous value on error, so the last live row stays.
                    mIsLiveDone = true;
                    notifyReload();
                }
            });
        }

        private void getCurrentPreview() {
            mIsPreviewDone = false;
            HttpHelper.getPrograms("wz/fbhgg/", 1, new Listener<List<News>>() {
                @Override
                public void onResponse(boolean isParsed, List<News> response) {
                    mIsPreviewDone = true;

                    // An empty result keeps the previous preview.
                    if (response == null || response.size() <= 0) {
                        notifyReload();
                        return;
                    }

                    // Only the first item of page 1 is used as the preview.
                    mCurrentPreview = response.get(0);
                    notifyReload();
                }

                @Override
                public void onError(int code, String message) {
                    mIsPreviewDone = true;
                    notifyReload();
                }
            });
        }

        /**
         * Redraws only when both header requests are done, then clears both flags so the next
         * redraw again waits for both. Example: if live info replies first nothing happens, and
         * when the preview replies the list redraws once. The playback list does not take part in
         * this wait.
         */
        private void notifyReload() {
            if (mIsPreviewDone && mIsLiveDone) {
                notifyDataSetChanged();

                mIsPreviewDone = false;
                mIsLiveDone = false;
            }
        }

        /**
         * The value passed as the version argument of the live-info request.
         */
        private String getVersionName() {
            return "3.3.2";
        }
    }
}
