/*
 * Shows a single-column list of filter values fetched for one options id, and reports the tapped
 * value to the host activity. newInstance stores the id and a default selection in the arguments,
 * and onCreate reads them back. onAttach requires the host to implement OnOptionSelectedListener.
 * onViewCreated sets up the RecyclerView and sends the request with this fragment as the response
 * listener. A successful response installs an OptionsAdapter, whose holders mark the row that
 * matches the default and pass taps to notifyOptionSelected. The listener is cleared in
 * onDestroyView, so taps after that are dropped.
 */
package com.sydarel.newsconference.info.filter.options;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.adapter.BaseViewHolder;
import com.sydarel.newsconference.adapter.ItemListAdapter;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.sydarel.newsconference.newhttp.bean.FilterClazzTypeResponse;

import java.util.List;

public class MediaItemFragment extends Fragment implements Response.Listener {

    /**
     * Values go into the fragment arguments rather than fields, so they are still there when the
     * framework re-creates the fragment and onCreate reads them again.
     */
    public static MediaItemFragment newInstance(int optionsId, String defaultValue) {
        MediaItemFragment fragment = new MediaItemFragment();
        Bundle args = new Bundle();
        args.putInt("optionsId", optionsId);
        args.putString("defaultValue", defaultValue);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host activity must implement this. It receives the tapped row as its index and text
     * joined by a comma: the third row with text X gives "2,X".
     */
    public interface OnOptionSelectedListener {
        void onOptionSelected(String value);
    }

    /**
     * Expected in the same "index,text" form that taps produce, so a value sent back earlier can
     * be passed in again to mark that row.
     */
    private String defaultValue;
    private int optionsId;
    private RecyclerView recyclerView;
    private MediaItemFragment.OptionsAdapter adapter;
    private MediaItemFragment.OnOptionSelectedListener listener;

    /**
     * Ids 2 and 3 are swapped before the request. The swap uses a local copy, so the field
     * keeps the original id and every call sends the same request.
     */
    private void loadList() {
        int requestId = optionsId;
        if (optionsId == 2) {
            requestId = 3;
        } else if (optionsId == 3) {
            requestId = 2;
        }
        NewsApi.getFilterClazzTypes(requestId, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_home_filter_list, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the callback fails at attach time with a
        // RuntimeException, not at the first tap.
        if (context instanceof MediaItemFragment.OnOptionSelectedListener) {
            listener = (MediaItemFragment.OnOptionSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // The listener is fetched again here because onDestroyView nulls it, and a view re-created
        // later would otherwise lose its callback.
        listener = (MediaItemFragment.OnOptionSelectedListener) getContext();
        // Every view creation sends a fresh request; the list stays empty until the response
        // arrives.
        loadList();
    }

    @Override
    public void onError(String errorMessage) {
        // The response can arrive after the fragment has left its activity; with no activity there
        // is no Toast context, so the error is dropped.
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Object response) {
        // The cast relies on NewsApi delivering a FilterClazzTypeResponse for getFilterClazzTypes.
        showFilterTypes((FilterClazzTypeResponse) response);
    }

    public void showFilterTypes(FilterClazzTypeResponse response) {
        if (response == null) {
            return;
        }

        // Only code "0" counts as success; any other code shows the server's error text. A null
        // response, or null or empty data, leaves the list without an adapter.
        String code = response.getCode();
        if (!"0".equals(code)) {
            String error = response.getError();
            if (getActivity() == null) {
                return;
            }
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            return;
        }
        List<String> data = response.getData();
        if (data == null || data.size() <= 0) {
            return;
        }
        // A new adapter is built for each successful response and replaces any previous one.
        adapter = new MediaItemFragment.OptionsAdapter(data);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            optionsId = getArguments().getInt("optionsId");
            defaultValue = getArguments().getString("defaultValue");
        }
    }

    /**
     * This does nothing once onDestroyView has cleared the listener, so taps during teardown are
     * ignored.
     */
    public void notifyOptionSelected(String selection) {
        if (listener != null) {
            listener.onOptionSelected(selection);
        }
    }

    /**
     * Declared as an inner class so it can reach getActivity() and build inner OptionViewHolder
     * instances. Every row uses the same holder, whatever the parent or view type.
     */
    public class OptionsAdapter extends ItemListAdapter {

        public OptionsAdapter(List<String> data) {
            super(getActivity(), data);
        }

        public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
            return new MediaItemFragment.OptionViewHolder();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

    }

    /**
     * Inner holder that reads the fragment's defaultValue while binding and reports taps through
     * notifyOptionSelected.
     */
    class OptionViewHolder extends BaseViewHolder<String> {

        private final TextView titleView;
        private final ImageView selectedIcon;

        public OptionViewHolder() {
            super(getActivity(), R.layout.holder_home_filter_item_select);
            titleView = (TextView) itemView.findViewById(R.id.text);
            selectedIcon = (ImageView) itemView.findViewById(R.id.icon_selected);
        }

        @Override
        public void bind(final int position, final String item) {
            if (item == null) {
                return;
            }
            // The default value has the form "position,item"
            boolean selected = false;
            if (!TextUtils.isEmpty(defaultValue)) {
                // For a default of "1,Foo", the split gives ["1","Foo"], so only the row at index
                // 1 whose text equals "Foo" is marked. Text that contains another comma gives more
                // than two parts, so no row is marked. A non-numeric first part makes parseInt
                // throw.
                String[] split = defaultValue.split(",");
                if (split != null && split.length == 2) {
                    int selectedPos = Integer.parseInt(split[0]);
                    if (selectedPos == position && item.equals(split[1])) {
                        selected = true;
                    }
                }
            }
            // Visibility is set on every bind because holders are recycled; without the GONE
            // branch, a reused row would keep the tick from an earlier item.
            selectedIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
            titleView.setText(item);
            // The click listener is replaced on every bind so that it captures this row's current
            // index and text.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyOptionSelected(position + "," + item);
                }
            });
        }
    }
}
