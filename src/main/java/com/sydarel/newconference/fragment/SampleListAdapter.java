/*
 * Shows SampleListItem objects in the platform's simple_list_item_1 row, using each item's tag as
 * the text and its icon on the left.
 */
package com.sydarel.newconference.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/** Sample rows: text with its icon before it. */
final class SampleListAdapter extends ArrayAdapter<SampleListItem> {

	/**
	 * The fragment argument is not stored. The adapter starts empty and holds whatever items are
	 * added through ArrayAdapter.
	 */
	SampleListAdapter(SampleListFragment fragment, Context context) {
		super(context, android.R.layout.simple_list_item_1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because simple_list_item_1's root view is a TextView. The superclass call
		// also handles reuse of recycled rows.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).tag);
		view.setCompoundDrawablesWithIntrinsicBounds(getItem(position).iconRes, 0, 0, 0);
		return view;
	}
}
