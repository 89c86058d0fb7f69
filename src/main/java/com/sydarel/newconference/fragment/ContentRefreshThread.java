package com.sydarel.newconference.fragment;

import android.content.res.Resources;
import android.text.Spanned;

import com.sydarel.newconference.CommonUtils;

/** Lays out the about page's HTML with its images at the content width, off the main thread. */
final class ContentRefreshThread extends Thread {

	private final LiveAboutFragment fragment;
	private final String content;
	private final Resources resources;

	ContentRefreshThread(LiveAboutFragment fragment, String content) {
		this.fragment = fragment;
		this.content = content;
		this.resources = fragment.getResources();
	}

	@Override
	public void run() {
		final Spanned text = CommonUtils.htmlWithImages(resources, content, fragment.contentWidth);
		fragment.handler.post(() -> fragment.contentView.setText(text));
	}
}
