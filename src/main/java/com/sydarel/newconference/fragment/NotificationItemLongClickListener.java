/*
 * A long press passes the tapped Notify to ItemNotificationFragment.showDeleteDialog.
 */
package com.sydarel.newconference.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.sydarel.newconference.domain.Notify;

/** A long press offers to delete the notification. */
final class NotificationItemLongClickListener implements AdapterView.OnItemLongClickListener {

	private final ItemNotificationFragment fragment;

	NotificationItemLongClickListener(ItemNotificationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		fragment.showDeleteDialog((Notify) parent.getAdapter().getItem(position));
		// Returning true consumes the long press, so the normal item click that opens the message
		// dialog does not also fire.
		return true;
	}
}
