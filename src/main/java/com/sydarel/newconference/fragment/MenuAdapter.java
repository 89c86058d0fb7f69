/*
 * Builds the side menu's rows in code from parallel arrays of titles and icon resources. The row
 * at fragment.selectedPosition gets a light gray background and every other row is transparent.
 * Because the mark is worked out in getView, the list has to be redrawn after selectedPosition
 * changes before the mark moves.
 */
package com.sydarel.newconference.fragment;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydarel.newsconference.R;

/** The side menu's rows: each title with its icon; the row picked last is marked. */
final class MenuAdapter extends BaseAdapter {

	private final ChangeMenuFragment fragment;
	private final String[] titles;
	/**
	 * Read by the same position as titles. A position with no resource gives 0, which sets no
	 * icon.
	 */
	private final TypedArray icons;

	MenuAdapter(ChangeMenuFragment fragment, String[] titles, TypedArray icons) {
		this.fragment = fragment;
		this.titles = titles;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		// A recycled view already has its padding and gravity, so only new views set them. Text,
		// icon and background are set on every call because a recycled view may still hold another
		// row's values.
		if (view == null) {
			int padding = parent.getResources().getDimensionPixelSize(R.dimen.chengemenu_left_padding);
			view = new TextView(parent.getContext());
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setPadding(padding, padding, padding, padding);
			view.setCompoundDrawablePadding(padding);
		}
		view.setText(titles[position]);
		view.setCompoundDrawablesWithIntrinsicBounds(icons.getResourceId(position, 0), 0, 0, 0);
		view.setBackgroundColor(position == fragment.selectedPosition
				? parent.getResources().getColor(R.color.gray_light) : Color.TRANSPARENT);
		return view;
	}
}
