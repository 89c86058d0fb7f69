/*
 * Handles taps in the transcripts' year drawer, whose rows are LevelListItem objects. A level-0
 * header flips its opened flag and hides or shows the rows under it. Any other row is read as a
 * year: the transcript list reloads when that year differs from fragment.currentYear, and then the
 * sliding drawer closes.
 */
package com.sydarel.newconference.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.sydarel.newconference.adapter.ConfigListAdapter;

/** The year drawer of the transcripts: the header folds the years; a year loads its transcripts. */
final class LiveDocDrawerItemClickListener implements AdapterView.OnItemClickListener {

	private final ItemLiveDocListFragment fragment;

	LiveDocDrawerItemClickListener(ItemLiveDocListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LevelListItem item = (LevelListItem) parent.getAdapter().getItem(position);
		if (item.getNavLevel() == 0) {
			item.setOpened(!item.isOpened());
			// The loop stops at the end of the list or at the next level-0 row, so only this
			// header's entries change. For example, a header at 0 with years at 1 to 3 and another
			// header at 4 folds rows 1 to 3.
			for (int i = position + 1; i < parent.getCount() && ((LevelListItem) parent.getAdapter().getItem(i)).getNavLevel() != 0; i++) {
				LevelListItem node = (LevelListItem) parent.getAdapter().getItem(i);
				node.folded = !item.isOpened();
				node.getView().setVisibility(item.isOpened() ? View.VISIBLE : View.GONE);
			}
			return;
		}
		// The entry must wrap a ConfigListAdapter.Item whose name is a number; any other name
		// throws NumberFormatException.
		int year = Integer.parseInt(((ConfigListAdapter.Item) item.getItem()).getName());
		// Tapping the year already shown skips the reload but still closes the drawer.
		if (year != fragment.currentYear) {
			fragment.currentYear = year;
			fragment.loadLiveDocs(year);
		}
		if (fragment.slidingDrawer.isOpened()) {
			fragment.slidingDrawer.animateClose();
		}
	}
}
