/*
 * Fetches one page of notifications through ApiClient.requestNotifications and serves as both its
 * data callback and its error listener. On success it either appends the page to the fragment's
 * NotificationListAdapter or builds a new adapter that replaces the rows shown. The list's
 * pull-to-refresh is ended on success and on error.
 */
package com.sydarel.newconference.fragment;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydarel.newconference.domain.Notify;
import com.sydarel.newconference.net.DataCallback;
import com.sydarel.newconference.net.api.ApiClient;

import java.util.ArrayList;
import java.util.List;

/** Loads a page of notifications into the list: in place of the ones shown, or after them (append). */
final class LoadNotificationsTask implements DataCallback<Notify>, Response.ErrorListener {

	/**
	 * Rows per request; the refresh listener and the scroll listener both use it.
	 */
	static final int PAGE_SIZE = 10;
	private final ItemNotificationFragment fragment;
	private final int page;
	private final int pageSize;
	private final boolean append;

	LoadNotificationsTask(ItemNotificationFragment fragment, int page, int pageSize, boolean append) {
		this.fragment = fragment;
		this.page = page;
		this.pageSize = pageSize;
		this.append = append;
	}

	void execute() {
		ApiClient.getInstance().requestNotifications(this, this, page, pageSize);
	}

	@Override
	public void onDataLoaded(List<Notify> data) {
		// If no adapter exists yet, an append also builds a fresh one, so a page that arrives from
		// scrolling still appears.
		if (append && fragment.notifyAdapter != null) {
			fragment.notifyAdapter.add(data);
		} else {
			// The data is copied into a new ArrayList, so later add and remove calls change only
			// the adapter's own list.
			fragment.notifyAdapter = new NotificationListAdapter(fragment, new ArrayList<>(data));
			fragment.refreshList.setAdapter(fragment.notifyAdapter);
		}
		fragment.refreshList.onRefreshComplete();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		fragment.refreshList.onRefreshComplete();
		// The fragment may be detached by the time the reply comes. The toast is skipped then, but
		// the refresh above has already been ended.
		if (fragment.getActivity() != null) {
			Toast.makeText(fragment.getActivity(), "服务器忙...", Toast.LENGTH_SHORT).show();
		}
	}
}
