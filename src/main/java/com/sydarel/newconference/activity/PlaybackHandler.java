/*
 * Handles NewsVideoViewActivity's screen messages on the main looper, so other threads can post
 * these codes and the views change on the main thread.
 */
package com.sydarel.newconference.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.sydarel.newconference.CommonUtils;

/**
 * NewsVideoViewActivity's screen updates: 10075 playback failed, 10076 playing (controller shown),
 * 10077 controller hidden, 10078 controller refreshed (each second while shown), 10079 loading timed
 * out.
 */
final class PlaybackHandler extends Handler {

    private final NewsVideoViewActivity activity;

    PlaybackHandler(NewsVideoViewActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10075:
            // Failure and timeout share one path: the dialog is dismissed and only the message
            // differs. Unlike MediaHandler, this path leaves the activity open.
            case 10079:
                CommonUtils.dismissDialog();
                Toast.makeText(activity, msg.what == 10075 ? "视频播放失败" : "视频加载超时", Toast.LENGTH_SHORT).show();
                break;
            case 10076:
                activity.showController();
                break;
            case 10077:
                activity.hideController();
                break;
            case 10078:
                activity.updateProgress();
                // The icon shows the action a tap would take: pause while playing, and play
                // otherwise, including when the player is null.
                activity.playButton.setImageResource(activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()
                        ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
                // At most one refresh stays queued. The one-second loop ends once
                // controllerVisible turns false.
                removeMessages(10078);
                if (activity.controllerVisible) {
                    sendEmptyMessageDelayed(10078, 1000);
                }
                break;
            default:
                break;
        }
    }
}
