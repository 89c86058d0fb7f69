/*
 * Opens the tapped transcript in LiveDocActivity with its id, title and date, and records the row
 * in fragment.selectedPosition.
 */
package com.sydarel.newconference.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.sydarel.newconference.activity.LiveDocActivity;
import com.sydarel.newconference.domain.LiveDocItem;

/** Opens the tapped transcript. */
final class LiveDocItemClickListener implements AdapterView.OnItemClickListener {

	private final ItemLiveDocListFragment fragment;

	LiveDocItemClickListener(ItemLiveDocListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getAdapter().getItem(position);
		// A row that is not a LiveDocItem is ignored and leaves selectedPosition unchanged.
		if (item instanceof LiveDocItem) {
			fragment.selectedPosition = position;
			LiveDocItem doc = (LiveDocItem) item;
			LiveDocActivity.start(fragment.getActivity(), doc.getId(), doc.getTitle(), doc.getDate());
		}
	}
}
