/*
 * Reacts to a Vitamio playback error on VideoViewActivity by dismissing the loading dialog,
 * showing a message and finishing the activity.
 */
package com.sydarel.newconference.activity;

import android.widget.Toast;

import com.sydarel.newconference.CommonUtils;

import io.vov.vitamio.MediaPlayer;

/** The video can't be played: says so and closes the screen. */
final class VideoErrorListener implements MediaPlayer.OnErrorListener {

    private final VideoViewActivity activity;

    VideoErrorListener(VideoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        CommonUtils.dismissDialog();
        Toast.makeText(activity, "视频播放失败", Toast.LENGTH_SHORT).show();
        activity.finish();
        // Returning true reports the error as handled to the player.
        return true;
    }
}
