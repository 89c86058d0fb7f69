package com.sydarel.newconference.fragment;

import android.text.TextUtils;

import com.sydarel.newconference.domain.NewsInfo;

import java.util.List;

/** A page of replays: poster, title, start time; a replay with an address is of view type 1 (playable), else 0. */
final class BackItemAdapter extends RowAdapter<NewsInfo> {

	BackItemAdapter(ItemBackFragment fragment, List<NewsInfo> list) {
		super(fragment, list);
	}

	@Override
	String title(NewsInfo item) {
		return item.getTitle();
	}

	@Override
	String time(NewsInfo item) {
		return item.getLiveStartDateTime();
	}

	@Override
	String image(NewsInfo item) {
		return item.getPoster();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return TextUtils.isEmpty(list.get(position).getPlayback()) ? 0 : 1;
	}
}
