package com.sydarel.newconference.fragment;

/** Ends the pull of the about page. */
final class LiveAboutRefreshRunnable implements Runnable {

	private final LiveAboutFragment fragment;

	LiveAboutRefreshRunnable(LiveAboutFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.scrollView.onRefreshComplete();
	}
}
