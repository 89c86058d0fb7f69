/*
 * Each pull reloads the transcripts of fragment.currentYear.
 */
package com.sydarel.newconference.fragment;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** A pull reloads the year's transcripts. */
final class LiveDocRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

	private final ItemLiveDocListFragment fragment;

	LiveDocRefreshListener(ItemLiveDocListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		fragment.loadLiveDocs(fragment.currentYear);
		// The pull is ended as soon as loadLiveDocs returns, whatever that call's outcome.
		refreshView.onRefreshComplete();
	}
}
