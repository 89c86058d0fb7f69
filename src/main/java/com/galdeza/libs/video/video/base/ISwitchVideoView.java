package com.galdeza.libs.video.video.base;

import android.content.Context;
import android.net.Uri;

import java.io.FileDescriptor;
import java.util.Map;

/**
 * A video view that switches to another source without a gap: switchVideo prepares the new source
 * on a second player, switchVideoStart(ms) seeks it, switchVideoStart() puts it on screen.
 */
public interface ISwitchVideoView {
    void switchVideo(Context context, Uri url);

    void switchVideo(Context context, Uri uri, Map<String, String> headers);

    void switchVideo(FileDescriptor fileDescriptor);

    void switchVideo(String uri);

    void switchVideo(IDataSource dataSource);

    void switchVideoStart(long mills);

    void switchVideoStart();

    IMediaPlayer getSwitchMediaPlayer();

    void releaseSwitchVideo();

    interface OnSwitchVideoPreparedListener {
        void onSwitchVideoPrepared(IMediaPlayer mp);
    }

    interface OnSwitchVideoErrorListener {
        void onSwitchVideoError(IMediaPlayer mp, int what, int extra);
    }

    interface OnSwitchVideoSeekCompleteListener {
        void onSwitchVideoSeekComplete(IMediaPlayer mp);
    }
}
