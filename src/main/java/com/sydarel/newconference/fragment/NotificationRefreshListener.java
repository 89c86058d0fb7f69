/*
 * A pull resets the page counter to 1 and reloads that first page with append set to false. The
 * result replaces every row shown, including pages that scrolling added.
 */
package com.sydarel.newconference.fragment;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** A pull loads the first page again. */
final class NotificationRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

	private final ItemNotificationFragment fragment;

	NotificationRefreshListener(ItemNotificationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		fragment.currentPage = 1;
		new LoadNotificationsTask(fragment, 1, LoadNotificationsTask.PAGE_SIZE, false).execute();
	}
}
