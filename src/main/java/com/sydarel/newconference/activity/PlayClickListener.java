/*
 * Toggles MediaPlayerActivity's shared player between playing and paused, then shows the
 * controller.
 */
package com.sydarel.newconference.activity;

import android.view.View;

/** The controller's play button: pauses or resumes. */
final class PlayClickListener implements View.OnClickListener {

    private final MediaPlayerActivity activity;

    PlayClickListener(MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The player may not exist yet, and then the tap does nothing.
        if (activity.mediaPlayer == null) {
            return;
        }
        if (activity.mediaPlayer.isPlaying()) {
            activity.mediaPlayer.pause();
        } else {
            activity.mediaPlayer.start();
        }
        activity.showController();
    }
}
