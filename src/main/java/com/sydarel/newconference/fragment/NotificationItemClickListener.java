/*
 * Opens a dialog whose title is the tapped notification's title and whose message is its content.
 * Its one button has a null listener, so a tap simply closes the dialog.
 */
package com.sydarel.newconference.fragment;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.sydarel.newconference.domain.Notify;

/** Shows the tapped notification's message. */
final class NotificationItemClickListener implements AdapterView.OnItemClickListener {

	private final ItemNotificationFragment fragment;

	NotificationItemClickListener(ItemNotificationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every adapter item must be a Notify; any other type throws ClassCastException.
		Notify notify = (Notify) parent.getAdapter().getItem(position);
		new AlertDialog.Builder(fragment.getActivity()).setTitle(notify.getTitle()).setMessage(notify.getContent())
				.setPositiveButton("确定", null).show();
	}
}
