package com.sydarel.newconference.activity;

import android.text.Spanned;

import com.sydarel.newconference.CommonUtils;
import com.sydarel.newconference.domain.LiveDoc;

/** Lays out a document's HTML with its images at the screen's width, off the main thread. */
final class ContentFormatTask extends Thread {

    private final LiveDocActivity activity;
    private final LiveDoc doc;

    ContentFormatTask(LiveDocActivity activity, LiveDoc doc) {
        this.activity = activity;
        this.doc = doc;
    }

    @Override
    public void run() {
        final Spanned text = CommonUtils.htmlWithImages(activity.getResources(), doc.getContent(), activity.screenWidth);
        activity.handler.post(() -> activity.contentView.setText(text));
    }
}
