package com.sydarel.newconference.fragment;

import com.sydarel.newconference.domain.Notify;

import java.util.List;

/** The notifications loaded so far: title and time received; pages are added, deleted ones removed. */
final class NotificationListAdapter extends RowAdapter<Notify> {

	NotificationListAdapter(ItemNotificationFragment fragment, List<Notify> list) {
		super(fragment, list);
	}

	@Override
	String title(Notify item) {
		return item.getTitle();
	}

	@Override
	String time(Notify item) {
		return item.getReceivertime();
	}

	void add(List<Notify> page) {
		list.addAll(page);
		clearCache();
	}

	void remove(Notify notify) {
		list.remove(notify);
		clearCache();
	}
}
