package com.sydarel.newconference.activity;

import android.view.View;

/**
 * Goes on in the full-screen player from the current position; its result (the position reached)
 * comes back to the activity's onActivityResult.
 */
final class FullscreenClickListener implements View.OnClickListener {

    private final NewsVideoViewActivity activity;

    FullscreenClickListener(NewsVideoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivityForResult(MediaPlayerActivity.createIntent(activity, activity.mediaUri, 4, activity.updateProgress()),
                MediaPlayerActivity.REQUEST_CODE);
    }
}
