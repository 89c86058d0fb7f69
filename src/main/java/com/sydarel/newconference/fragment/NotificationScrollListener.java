/*
 * Requests the next page of notifications when the list stops scrolling with its last row in view.
 */
package com.sydarel.newconference.fragment;

import android.widget.AbsListView;

/** Scrolled to the last row: the next page is added. */
final class NotificationScrollListener implements AbsListView.OnScrollListener {

	private final ItemNotificationFragment fragment;

	NotificationScrollListener(ItemNotificationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Checked only when the list comes to rest, so a request starts once per stop and not on
		// every scroll frame. For example, with 10 rows, last visible position 9 equals count - 1
		// and page 2 is requested.
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
			new LoadNotificationsTask(fragment, ++fragment.currentPage, LoadNotificationsTask.PAGE_SIZE, true).execute();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
