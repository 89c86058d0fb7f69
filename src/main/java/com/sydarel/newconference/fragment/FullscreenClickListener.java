package com.sydarel.newconference.fragment;

import android.view.View;

import com.sydarel.newconference.activity.MediaPlayerActivity;

/** Goes on in the full-screen player from the position reached; its result comes back to the screen. */
final class FullscreenClickListener implements View.OnClickListener {

	private final LiveFragment fragment;

	FullscreenClickListener(LiveFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.startActivityForResult(MediaPlayerActivity.createIntent(fragment.getActivity(), fragment.videoUrl,
				fragment.mediaType, fragment.refreshProgress()), MediaPlayerActivity.REQUEST_CODE);
	}
}
