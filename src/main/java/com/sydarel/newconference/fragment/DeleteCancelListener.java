package com.sydarel.newconference.fragment;

import android.content.DialogInterface;

/** "Cancel" of the delete dialog: closes it. */
final class DeleteCancelListener implements DialogInterface.OnClickListener {

	DeleteCancelListener(ItemNotificationFragment fragment) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
