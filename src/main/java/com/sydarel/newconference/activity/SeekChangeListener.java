/*
 * Maps MediaPlayerActivity's seek bar to playback time and keeps the controller up while the thumb
 * is held.
 */
package com.sydarel.newconference.activity;

import android.widget.SeekBar;

/** Seeking on the controller's bar (0..1000 of the duration); the controller stays while dragging. */
final class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {

    private final MediaPlayerActivity activity;

    SeekChangeListener(MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls to setProgress from code also fire this callback with fromUser false, and those
        // are ignored.
        if (fromUser && activity.mediaPlayer != null) {
            // Progress counts thousandths of the duration. With a duration of 120000 ms and
            // progress 250, the seek goes to 120000 * 250 / 1000 = 30000 ms.
            activity.mediaPlayer.seekTo(activity.mediaPlayer.getDuration() * progress / 1000);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Dropping the queued hide message keeps the controller visible during the drag.
        activity.uiHandler.removeMessages(10067);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.showController();
    }
}
