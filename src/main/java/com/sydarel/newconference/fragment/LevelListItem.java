package com.sydarel.newconference.fragment;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.sydarel.newsconference.R;

/**
 * A row of a two-level drawer list: a header (nav level 0), which opens and closes, or an entry under
 * it. It keeps its own view, which the list shows as it is.
 */
public class LevelListItem {

	/** True while the row is folded away under its closed header. */
	public boolean folded;
	private final Object item;
	private final int navLevel;
	private boolean opened = true;
	private final TextView view;

	public LevelListItem(Context context, String name, Object item, int navLevel) {
		this.item = item;
		this.navLevel = navLevel;
		int padding = context.getResources().getDimensionPixelSize(R.dimen.chengemenu_left_padding);
		view = new TextView(context);
		view.setText(name);
		view.setPadding(padding * (navLevel + 1), padding / 2, padding, padding / 2);
	}

	public int getNavLevel() {
		return navLevel;
	}

	public boolean isOpened() {
		return opened;
	}

	public void setOpened(boolean opened) {
		this.opened = opened;
	}

	public void setItemSelected(boolean selected) {
		view.setSelected(selected);
		view.setBackgroundColor(selected ? view.getResources().getColor(R.color.gray_light) : Color.TRANSPARENT);
	}

	public TextView getView() {
		return view;
	}

	public Object getItem() {
		return item;
	}
}
