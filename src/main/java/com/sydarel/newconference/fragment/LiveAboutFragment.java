/*
 * Shows the live-introduction text and starts the live audio or video stream with Vitamio.
 * onViewCreated works out the content width, binds the pull-to-refresh scroll view and sends two
 * requests. One is for the live info, whose URL starts the player. The other is for the live
 * documents, whose first entry's HTML fills the text. Each document result or error posts
 * refreshCompleteTask to end the pull state. The player is released in both onStop and onDestroy.
 */
package com.sydarel.newconference.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sydarel.newconference.domain.LiveDoc;
import com.sydarel.newconference.domain.LiveInfo;
import com.sydarel.newconference.net.DataCallback;
import com.sydarel.newconference.net.api.ApiClient;
import com.sydarel.newsconference.R;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;

import java.io.IOException;
import java.util.List;

/**
 * 直播简介
 */
public class LiveAboutFragment extends Fragment implements Response.ErrorListener, Response.Listener<LiveInfo>,
		DataCallback<LiveDoc>, OnPreparedListener {

	Handler handler;
	int contentWidth;
	TextView contentView;
	PullToRefreshScrollView scrollView;

	/**
	 * This makes the HTML go straight into the view only on the first successful load after each
	 * view creation. Later loads rely only on ContentRefreshThread.
	 */
	private boolean firstLoad = true;

	private Runnable refreshCompleteTask = new LiveAboutRefreshRunnable(this);

	private MediaPlayer mediaPlayer;

	public static LiveAboutFragment newInstance(LiveInfo info) {
		LiveAboutFragment fragment = new LiveAboutFragment();

		Bundle bundle = new Bundle();
		bundle.putSerializable("liveinfo", info);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_live_about, container, false);
	}

	/**
	 * After releasing, the field is set to null, so the second of the onStop and onDestroy calls
	 * does nothing.
	 */
	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * A new player is made on each call and prepared asynchronously, and playback starts in
	 * onPrepared. Any exception is only printed, so the player field can still point to a player
	 * that was never prepared, and releasePlayer frees it later.
	 */
	private void startPlayer(String url) {
		try {
			mediaPlayer = new MediaPlayer(this.getActivity());
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void loadLiveInfo() {
		// If the Vitamio libraries are not ready, the live-info request is skipped and no player
		// starts. loadLiveDocs still runs afterwards.
		if (!LibsChecker.checkVitamioLibs(getActivity()))
			return;
		ApiClient.getInstance().requestLiveInfo((Response.Listener<LiveInfo>) this, (Response.ErrorListener) this);
	}
	
	final void loadLiveDocs() {
		// 显示加载进度
		ApiClient.getInstance().requestLiveAbout(this, this);
		getActivity().setProgressBarIndeterminateVisibility(true);
	}
	

	private void showNoLiveMessage() {
		contentView.setText("暂无直播，请耐心等候...");
		// The task is posted to the scroll view, so the refresh ends on the UI thread after the
		// text change.
		scrollView.post(refreshCompleteTask);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// This one error callback serves both requests. It only ends the refresh and leaves the
		// text unchanged.
		scrollView.post(refreshCompleteTask);
	}

	@Override
	public void onDataLoaded(List<LiveDoc> liveDocs) {
		if (liveDocs != null && liveDocs.size() > 0) {
			LiveDoc doc = liveDocs.get(0);
			if (doc == null) {
				showNoLiveMessage();
			} else {
				String content = doc.getContent();
				if (content != null && !TextUtils.isEmpty(content)) {
					if(firstLoad){
						firstLoad = false;
						Spanned span = Html.fromHtml(content);
						contentView.setText(span);
					}
					// The thread gets the raw content on every successful load, including the
					// first, and the refresh completion is posted right after it starts.
					new ContentRefreshThread(this, content).start();
					scrollView.post(refreshCompleteTask);
				} else {
					showNoLiveMessage();
				}
			}
		} else {

			showNoLiveMessage();
		}
	}

	@Override
	public void onResponse(LiveInfo info) {
		// The player starts only when the live URL is non-empty, and not once the fragment is gone.
		if (isAdded() && info != null && !TextUtils.isEmpty(info.getLiveUrl())) {
			startPlayer(info.getLiveUrl());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releasePlayer();
	}

	@Override
	public void onStop() {
		super.onStop();
		releasePlayer();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The content width is the screen width minus the side padding on both sides. For example,
		// 720 px with 16 px padding gives 720 − 32 = 688.
		contentWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		int padding = (int) this.getResources().getDimension(R.dimen.chengemenu_left_padding);
		contentWidth = contentWidth - padding * 2;

		// 绑定控件
		scrollView = (PullToRefreshScrollView) view.findViewById(R.id.frag_live_about_scroll);
		contentView = (TextView) view.findViewById(R.id.frag_live_detail_tv_content);

		// Mode.BOTH lets a pull at either end of the scroll view trigger the refresh listener.
		scrollView.setMode(Mode.BOTH);

		// The Handler is created here on the UI thread, so anything posted to it runs on that
		// thread.
		handler = new Handler();

		// 设置监听器
		scrollView.setOnRefreshListener(new LiveAboutRefreshListener(this));

		firstLoad = true;
		loadLiveInfo();
		loadLiveDocs();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp != null) {
			// This runs once prepareAsync has finished. Playback therefore begins only after the
			// stream is ready, not when startPlayer returns.
			mp.start();
		}
	}

}
