package com.sydarel.newconference.activity;

import android.view.View;

/** Leaves the full-screen player, handing the position back to the caller. */
final class ToggleClickListener implements View.OnClickListener {

    private final MediaPlayerActivity activity;

    ToggleClickListener(MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishWithResult();
    }
}
