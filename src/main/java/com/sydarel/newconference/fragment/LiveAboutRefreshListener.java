/*
 * Forwards each pull on the about page's ScrollView to LiveAboutFragment.loadLiveDocs. This
 * listener does not end the pull itself, so the refresh indicator stays until something calls
 * onRefreshComplete.
 */
package com.sydarel.newconference.fragment;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** A pull reloads the about page. */
final class LiveAboutRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {

	private final LiveAboutFragment fragment;

	LiveAboutRefreshListener(LiveAboutFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		fragment.loadLiveDocs();
	}
}
