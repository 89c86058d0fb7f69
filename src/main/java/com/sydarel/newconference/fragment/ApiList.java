package com.sydarel.newconference.fragment;

import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.sydarel.newconference.util.AppSettings;
import com.sydarel.newsconference.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture loads of the list rows (the address is the image view's tag): started as rows are
 * made and for the rows on screen once a scroll comes to rest; cancelled together when a list is
 * reloaded.
 */
final class ApiList {

	private static final List<ImageLoader.ImageContainer> sTasks = new ArrayList<>();

	private ApiList() {
	}

	static void load(ImageView view) {
		String url = (String) view.getTag();
		if (!TextUtils.isEmpty(url)) {
			sTasks.add(AppSettings.getInstance(view.getContext()).getImageLoader()
					.get(url, ImageLoader.getImageListener(view, 0, 0)));
		}
	}

	static void loadBitmaps(AbsListView view, int scrollState) {
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			return;
		}
		for (int i = 0; i < view.getChildCount(); i++) {
			ImageView image = (ImageView) view.getChildAt(i).findViewById(R.id.item_vern_iv);
			if (image != null) {
				load(image);
			}
		}
	}

	/** Cancels the loads still under way. */
	static void cancelTasks() {
		for (ImageLoader.ImageContainer task : sTasks) {
			task.cancelRequest();
		}
	}

	/** Forgets the loads of the list left. */
	static void exit() {
		sTasks.clear();
	}
}
