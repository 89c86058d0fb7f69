/*
 * Shows a year's LiveDocItem list in RowAdapter's shared row layout, with the title as the row
 * title and the date in the time field. No picture is supplied.
 */
package com.sydarel.newconference.fragment;

import com.sydarel.newconference.domain.LiveDocItem;

import java.util.List;

/** A year's live-conference transcripts: title and date. */
final class LiveDocListAdapter extends RowAdapter<LiveDocItem> {

	LiveDocListAdapter(ItemLiveDocListFragment fragment, List<LiveDocItem> list) {
		super(fragment, list);
	}

	@Override
	String title(LiveDocItem item) {
		return item.getTitle();
	}

	@Override
	String time(LiveDocItem item) {
		return item.getDate();
	}
}
