/*
 * When the dialog's button is pressed, removes the notification given at construction from
 * ItemNotificationFragment's adapter.
 */
package com.sydarel.newconference.fragment;

import android.content.DialogInterface;

import com.sydarel.newconference.domain.Notify;

/** "OK" of the delete dialog: the notification leaves the list. */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {

	private final ItemNotificationFragment fragment;
	private final Notify notify;

	DeleteConfirmListener(ItemNotificationFragment fragment, Notify notify) {
		this.fragment = fragment;
		this.notify = notify;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Removal goes by the held object, not by a position, so it does not depend on where the
		// row sits at the time.
		fragment.notifyAdapter.remove(notify);
	}
}
