/*
 * Shows one scrollable list of filter values for a single option id, fetched over HTTP, and
 * reports a tapped row to its host activity. newInstance stores the option id and the current
 * default value as arguments. onCreate reads them back, swapping ids 2 and 3. onViewCreated sets
 * up the RecyclerView and starts an ItemAdapter load, and the adapter is attached to the list only
 * once loading is done. FilterSelectHolder marks the row whose position and text both match the
 * default value. A tap sends "position,text" through onActionChanged to the host, which must
 * implement OnFragmentInteractionListener.
 */
package com.sydarel.newsconference.views.info.filter.options;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.http.resp.FilterTypeResponseEntity;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import org.lorvidor.library.list.MlLoaderAdapter;
import org.lorvidor.library.list.core.MlHolder;
import org.lorvidor.library.pipeline.MlHttpAdapterPipeline;

/**
 * {@link Fragment} subclass.
 */
@NBSInstrumented
@SuppressWarnings("unused")
public class MediaItemFragment extends Fragment implements MlHolder.ItemClickListener<String> {
    /**
     * Argument keys live in the fragment's own Bundle, separate from the activity's intent extra
     * keys.
     */
    private static final String ARG_OPTIONS_ID = "optionsId";
    private static final String ARG_VALUE = "defaultValue";

    public NBSTraceUnit _nbs_trace;

    private RecyclerView mRecyclerView;
    /**
     * After onCreate this holds the server-side id used by doInLoading, not the tab-based id that
     * newInstance received.
     */
    private int mOptionsId;
    /**
     * The host's current pick, in the same "position,text" form that onItemClick produces. It is
     * empty or null when nothing is chosen.
     */
    private String mDefaultValue;

    /**
     * Set in onAttach and cleared in onDetach. While it is null, taps are dropped silently.
     */
    private OnFragmentInteractionListener mListener;

    public MediaItemFragment() {
        // Required empty public constructor
    }

    /**
     * Values go through setArguments so they survive the fragment being recreated by the pager's
     * state adapter.
     */
    public static MediaItemFragment newInstance(int optionsId, String defaultValue) {
        MediaItemFragment fragment = new MediaItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_OPTIONS_ID, optionsId);
        args.putString(ARG_VALUE, defaultValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mOptionsId = getArguments().getInt(ARG_OPTIONS_ID);
            mDefaultValue = getArguments().getString(ARG_VALUE);
            // tab positions 2 and 3 map to swapped server ids
            if (mOptionsId == 2) {
                mOptionsId = 3;
            } else if (mOptionsId == 3) {
                mOptionsId = 2;
            }
        }
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.sydarel.newsconference.views.info.filter.options.MediaItemFragment",container);
        View result = inflater.inflate(R.layout.view_recycler_base, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.sydarel.newsconference.views.info.filter.options.MediaItemFragment");
        return result;
    }

    /**
     * The layout manager and divider are set before loading. The adapter itself is attached later,
     * in ItemAdapter.onLoadDone.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        new ItemAdapter().reload();
    }

    public void onActionChanged(String action) {
        if (mListener != null) {
            mListener.onActionChanged(action);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, otherwise attaching fails at once with a
        // RuntimeException. HomeFilterListMediaActivity implements it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Builds the result string from the row position and its text, for example row 2 "Local" gives
     * "2,Local". FilterSelectHolder.bind parses the same form.
     */
    @Override
    public void onItemClick(int position, String item, View... views) {
        onActionChanged(position + "," + item);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.sydarel.newsconference.views.info.filter.options.MediaItemFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.sydarel.newsconference.views.info.filter.options.MediaItemFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.sydarel.newsconference.views.info.filter.options.MediaItemFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.sydarel.newsconference.views.info.filter.options.MediaItemFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public interface OnFragmentInteractionListener {
        void onActionChanged(String action);
    }

    /**
     * Constructed with null data and this fragment as the click listener, so row taps reach
     * onItemClick.
     */
    class ItemAdapter extends MlLoaderAdapter<String> {
        /**
         * The pipeline turns the HTTP response into the adapter's rows by taking the response
         * entity's data list.
         */
        private MlHttpAdapterPipeline<String, FilterTypeResponseEntity> mPipeline = new MlHttpAdapterPipeline<String, FilterTypeResponseEntity>(this) {
            @Override
            protected List<String> parseResponse(FilterTypeResponseEntity data) {
                return data.getData();
            }
        };

        public ItemAdapter() {
            // This uses the outer fragment's context, so it must be constructed while the fragment
            // is attached, as it is in onViewCreated.
            super(MediaItemFragment.this.getContext(), null, MediaItemFragment.this);
        }

        @NonNull
        @Override
        public MlHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FilterSelectHolder(parent, getHolderItemClickListener());
        }

        /**
         * The page number is ignored, so each load requests the full list for mOptionsId.
         */
        @Override
        protected void doInLoading(int page) {
            HttpHelper.getMediaFilterList(mOptionsId, mPipeline);
        }

        @Override
        public void onLoadDone(List<String> data) {
            super.onLoadDone(data);
            // The adapter is attached only after data arrives. The null check guards against the
            // view field not being set.
            if (mRecyclerView != null) {
                mRecyclerView.setAdapter(this);
            }
        }
    }

    public class FilterSelectHolder extends MlHolder<String> {
        private final TextView item;
        private final ImageView icon;

        /**
         * The listener comes from the adapter's getHolderItemClickListener, which routes taps to
         * the fragment's onItemClick.
         */
        public FilterSelectHolder(ViewGroup view, MlHolder.ItemClickListener listener) {
            super(view, R.layout.holder_home_filter_item_select, listener);

            item = (TextView) itemView.findViewById(R.id.text);
            icon = (ImageView) itemView.findViewById(R.id.icon_selected);
        }

        @Override
        public void bind(int pos, String data) {
            // A null row leaves the holder as it was last bound, without a click handler or a
            // fresh icon state.
            if (data == null) {
                return;
            }
            boolean show = false;
            // The mark needs both the row position and the text of the default value, so only
            // the chosen row is marked, not the same index on every page.
            if (!TextUtils.isEmpty(mDefaultValue)) {
                // Only a value with exactly two comma-separated parts is compared. Anything else
                // leaves every row unmarked.
                String[] strings = mDefaultValue.split(",");
                if (strings != null && strings.length == 2) {
                    int value = Integer.parseInt(strings[0]);
                    if (value == pos && data.equals(strings[1])) {
                        show = true;
                    }
                }
            }
            // The icon is set on every bind, so a recycled holder does not keep the mark from an
            // earlier row.
            icon.setVisibility(show ? View.VISIBLE : View.GONE);

            item.setText(data);
            // The tap handler is bound to the text view with this row's position and text, which
            // onItemClick joins into the result.
            setDefaultItemClick(pos, data, item);
        }
    }
}
