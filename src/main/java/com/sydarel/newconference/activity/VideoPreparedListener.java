package com.sydarel.newconference.activity;

import com.sydarel.newconference.CommonUtils;

import io.vov.vitamio.MediaPlayer;

/** The video is ready: the loading dialog goes and playback starts. */
final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    VideoPreparedListener(VideoViewActivity activity) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        CommonUtils.dismissDialog();
        mp.start();
    }
}
