/*
 * Renders a live document's HTML with its images on a separate thread, sized to the fragment's
 * contentWidth. It then posts the result to the fragment's handler, so the TextView is set on that
 * handler's thread.
 */
package com.sydarel.newconference.fragment;

import android.content.res.Resources;
import android.text.Spanned;
import android.widget.TextView;

import com.sydarel.newconference.CommonUtils;
import com.sydarel.newconference.domain.LiveDoc;

/** Lays out a headline's HTML with its images at the content width, off the main thread. */
final class ContentParser extends Thread {

	private final HeadLineDetailFragment fragment;
	private final LiveDoc doc;
	private final TextView textView;
	private final Resources resources;

	ContentParser(HeadLineDetailFragment fragment, LiveDoc doc, TextView textView) {
		this.fragment = fragment;
		this.doc = doc;
		this.textView = textView;
		// Read once, when the thread is made, so run uses this reference instead of asking the
		// fragment from the background thread.
		this.resources = fragment.getResources();
	}

	@Override
	public void run() {
		// contentWidth is read when run starts, not when the thread is created.
		final Spanned text = CommonUtils.htmlWithImages(resources, doc.getContent(), fragment.contentWidth);
		fragment.handler.post(() -> textView.setText(text));
	}
}
