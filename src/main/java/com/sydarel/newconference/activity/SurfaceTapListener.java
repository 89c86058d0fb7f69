package com.sydarel.newconference.activity;

import android.view.View;

/** A tap on the video shows or hides the controller. */
final class SurfaceTapListener implements View.OnClickListener {

    private final MediaPlayerActivity activity;

    SurfaceTapListener(MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.controllerVisible) {
            activity.hideController();
        } else {
            activity.showController();
        }
    }
}
