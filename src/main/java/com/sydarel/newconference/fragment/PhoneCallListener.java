/*
 * Pauses the live screen's player when the phone rings or a call is active, and stores the
 * playback position in savedPosition.
 */
package com.sydarel.newconference.fragment;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/** A call pauses the live screen's player and keeps its position. */
final class PhoneCallListener extends PhoneStateListener {

	private final LiveFragment fragment;

	PhoneCallListener(LiveFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCallStateChanged(int state, String phoneNumber) {
		// Any state other than idle counts. Only a player that is playing gets paused, and nothing
		// here resumes playback when the call ends.
		if (state != TelephonyManager.CALL_STATE_IDLE && fragment.player != null && fragment.player.isPlaying()) {
			fragment.player.pause();
			fragment.savedPosition = fragment.player.getCurrentPosition();
		}
	}
}
