/*
 * Switches LiveFragment to the tab keyed "docBack" when the tab view is tapped.
 */
package com.sydarel.newconference.fragment;

import android.view.View;

/** The "about" tab: the live conference's documents. */
final class AboutTabClickListener implements View.OnClickListener {

	private final LiveFragment fragment;

	AboutTabClickListener(LiveFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.selectTab("docBack");
	}
}
