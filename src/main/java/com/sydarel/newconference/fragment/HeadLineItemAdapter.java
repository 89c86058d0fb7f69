package com.sydarel.newconference.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.sydarel.newconference.domain.HeadlineInfo;
import com.sydarel.newsconference.R;

import java.util.List;

/**
 * Headlines: title and publishing time. A row carries the headline's id (its content path) in
 * view_tag_0 and its title in view_tag_1; a headline with an id is of view type 1 (can be opened),
 * else 0.
 */
class HeadLineItemAdapter extends RowAdapter<HeadlineInfo> {

	HeadLineItemAdapter(Fragment fragment, List<HeadlineInfo> list) {
		super(fragment, list);
	}

	@Override
	String title(HeadlineInfo item) {
		return item.getTittle();
	}

	@Override
	String time(HeadlineInfo item) {
		return item.getPublishDateTime();
	}

	@Override
	void bind(View row, HeadlineInfo item) {
		row.setTag(R.id.view_tag_0, String.valueOf(item.getId()));
		row.setTag(R.id.view_tag_1, item.getTittle());
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return list.get(position).getId() > 0 ? 1 : 0;
	}
}
