package com.sydarel.newconference.fragment;

import android.view.View;

/** The "detail" tab: the live conference's title and description. */
final class DetailTabClickListener implements View.OnClickListener {

	private final LiveFragment fragment;

	DetailTabClickListener(LiveFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.selectTab("detail");
	}
}
