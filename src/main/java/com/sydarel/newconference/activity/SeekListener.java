/*
 * Maps NewsVideoViewActivity's seek bar to playback time and keeps the controller up while the
 * thumb is held.
 */
package com.sydarel.newconference.activity;

import android.widget.SeekBar;

/** Seeking on the controller's bar (0..1000 of the duration); the controller stays while dragging. */
final class SeekListener implements SeekBar.OnSeekBarChangeListener {

    private final NewsVideoViewActivity activity;

    SeekListener(NewsVideoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes to progress made from code arrive with fromUser false and do not seek.
        if (fromUser && activity.mediaPlayer != null) {
            // Progress counts thousandths of the duration. With 90000 ms and progress 500, the
            // seek goes to 45000 ms.
            activity.mediaPlayer.seekTo(activity.mediaPlayer.getDuration() * progress / 1000);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Removing the queued hide message keeps the controller visible while dragging.
        activity.handler.removeMessages(10077);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.showController();
    }
}
