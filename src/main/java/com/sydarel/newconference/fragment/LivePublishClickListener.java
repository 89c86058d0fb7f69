/*
 * Click handler for the live tab; it asks ItemLivePublishFragment to show its live fragment,
 * passing the name "live".
 */
package com.sydarel.newconference.fragment;

import android.view.View;

/** The "live" tab: shows the live player. */
final class LivePublishClickListener implements View.OnClickListener {

	private final ItemLivePublishFragment fragment;

	LivePublishClickListener(ItemLivePublishFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.showLiveFragment("live");
	}
}
