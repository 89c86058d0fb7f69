/*
 * Connects the controller's seek bar to the live player and keeps the controller on screen while
 * the user drags.
 */
package com.sydarel.newconference.fragment;

import android.widget.SeekBar;

/** Seeking on the controller's bar (0..1000 of the duration); the controller stays while dragging. */
final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

	private final LiveFragment fragment;

	SeekBarChangeListener(LiveFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && fragment.player != null) {
			// Only drags by the user seek, so changes the code makes to the bar do not move
			// playback. For example, progress 250 with a duration of 120000 seeks to 30000.
			fragment.player.seekTo(fragment.player.getDuration() * progress / 1000);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Removing pending message 10077 cancels a hide that is already queued.
		fragment.handler.removeMessages(10077);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The controller is shown again once the drag ends.
		fragment.showController();
	}
}
