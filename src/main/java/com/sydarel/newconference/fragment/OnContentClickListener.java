package com.sydarel.newconference.fragment;

import android.view.View;

/** A tap on a headline's text lays it out again (fetching images that failed). */
final class OnContentClickListener implements View.OnClickListener {

	private final HeadLineDetailFragment fragment;

	OnContentClickListener(HeadLineDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.doc != null) {
			fragment.parseContent(fragment.contentView, fragment.doc);
		}
	}
}
