/*
 * Handles MediaPlayerActivity's screen messages on the main looper. Other threads can post these
 * codes, and the activity's views are still changed on the main thread.
 */
package com.sydarel.newconference.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.sydarel.newconference.CommonUtils;

/**
 * MediaPlayerActivity's screen updates: 10066 playing (controller shown), 10067 controller hidden,
 * 10068 controller refreshed (each second while shown), 10069 failed or timed out (the player closes).
 */
final class MediaHandler extends Handler {

    private final MediaPlayerActivity activity;

    MediaHandler(MediaPlayerActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10066:
                activity.showController();
                break;
            case 10067:
                activity.hideController();
                break;
            case 10068:
                activity.updateProgress();
                // The icon shows the action a tap would take: pause while playing, and play
                // otherwise, including when the player is null.
                activity.playView.setImageResource(activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()
                        ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
                // Removing any queued refresh before re-posting keeps at most one refresh pending.
                // Once controllerVisible is false, the one-second loop stops.
                removeMessages(10068);
                if (activity.controllerVisible) {
                    sendEmptyMessageDelayed(10068, 1000);
                }
                break;
            case 10069:
                // The loading dialog is dismissed and a message shown before the screen finishes.
                CommonUtils.dismissProgressDialog();
                Toast.makeText(activity, "视频加载失败", Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            default:
                break;
        }
    }
}
