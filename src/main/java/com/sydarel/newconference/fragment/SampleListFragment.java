/*
 * Fills a list with 20 identical sample entries, each a "Sample List" label with the platform
 * search icon, shown through SampleListAdapter in the R.layout.list view.
 */
package com.sydarel.newconference.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydarel.newsconference.R;

public class SampleListFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built in onActivityCreated because the adapter needs the activity as its context.
        SampleListAdapter adapter = new SampleListAdapter(this,
                getActivity());
        for (int i = 0; i < 20; i++) {
            adapter.add(new SampleListItem(this, "Sample List",
                    android.R.drawable.ic_menu_search));
        }
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not applied from a
        // container.
        View view = inflater.inflate(R.layout.list, null);

        return view;
    }
}
