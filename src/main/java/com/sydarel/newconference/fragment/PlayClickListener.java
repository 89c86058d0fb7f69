package com.sydarel.newconference.fragment;

import android.text.TextUtils;
import android.view.View;

import com.sydarel.newconference.activity.MediaPlayerActivity;

/**
 * The play button (and the video): while the screen's player plays, shows or hides the controller;
 * else opens the full-screen player on the live stream (status 1) or the replay, whose result lets
 * the screen go on playing from there.
 */
final class PlayClickListener implements View.OnClickListener {

	private final LiveFragment fragment;

	PlayClickListener(LiveFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.player != null) {
			if (fragment.controllerVisible) {
				fragment.hideController();
			} else {
				fragment.showController();
			}
			return;
		}
		if (fragment.liveInfo == null) {
			return;
		}
		String url = fragment.liveInfo.getStatusInt() == 1 ? fragment.liveInfo.getLiveUrl() : fragment.liveInfo.getPlayback();
		if (!TextUtils.isEmpty(url)) {
			fragment.startActivityForResult(MediaPlayerActivity.createIntent(fragment.getActivity(), url, fragment.mediaType, 0),
					MediaPlayerActivity.REQUEST_CODE);
		}
	}
}
