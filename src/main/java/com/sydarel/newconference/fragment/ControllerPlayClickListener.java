package com.sydarel.newconference.fragment;

import android.view.View;

/** The controller's play button: pauses or resumes the live screen's player. */
final class ControllerPlayClickListener implements View.OnClickListener {

	private final LiveFragment fragment;

	ControllerPlayClickListener(LiveFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.player == null) {
			return;
		}
		if (fragment.player.isPlaying()) {
			fragment.player.pause();
		} else {
			fragment.player.start();
		}
		fragment.showController();
	}
}
