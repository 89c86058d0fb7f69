/*
 * Pauses MediaPlayerActivity's shared player when a call rings or is answered, and stores the
 * position in the activity's seekPosition.
 */
package com.sydarel.newconference.activity;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/** A call pauses the player and keeps its position. */
final class PhoneCallListener extends PhoneStateListener {

    private final MediaPlayerActivity activity;

    PhoneCallListener(MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        // Any state other than idle counts. A null or already paused player is left alone, so
        // seekPosition keeps its earlier value.
        if (state != TelephonyManager.CALL_STATE_IDLE && activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
            activity.mediaPlayer.pause();
            activity.seekPosition = activity.mediaPlayer.getCurrentPosition();
        }
    }
}
