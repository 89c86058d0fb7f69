package com.sydarel.newconference.fragment;

/** A sample row: its text and icon. */
final class SampleListItem {

	final String tag;
	final int iconRes;

	SampleListItem(SampleListFragment fragment, String tag, int iconRes) {
		this.tag = tag;
		this.iconRes = iconRes;
	}
}
