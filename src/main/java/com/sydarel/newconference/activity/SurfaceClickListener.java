package com.sydarel.newconference.activity;

import android.view.View;

/** A tap on the video shows or hides the controller. */
final class SurfaceClickListener implements View.OnClickListener {

    private final NewsVideoViewActivity activity;

    SurfaceClickListener(NewsVideoViewActivity activity) {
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
