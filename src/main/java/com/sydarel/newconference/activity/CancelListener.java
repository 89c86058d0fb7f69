package com.sydarel.newconference.activity;

import android.content.DialogInterface;

/** "Cancel" of the update dialog: closes it. */
final class CancelListener implements DialogInterface.OnClickListener {

    CancelListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
