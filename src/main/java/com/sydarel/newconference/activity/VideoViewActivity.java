/*
 * Full-screen player that hands a URL from the "mediaUrl" extra to Vitamio's VideoView with its
 * standard MediaController. The change button cycles the video layout mode while playing, and a
 * loading dialog is shown once playback is requested.
 */
package com.sydarel.newconference.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sydarel.newconference.CommonUtils;
import com.sydarel.newsconference.R;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class VideoViewActivity extends Activity implements OnClickListener {
	private static String mediaUrlKey = "mediaUrl";
	private VideoView videoView;
	private String mediaUrl = "";
	private ImageView changeButton;
	private int layoutIndex = 1;
	private int layoutMode;

	/**
	 * layoutIndex starts at 1, so taps while playing give modes 2, 3, 0, 1 and repeat; taps while
	 * not playing change nothing.
	 */
	public void onClick(View v) {
		if (videoView.isPlaying()) {
			layoutIndex = layoutIndex + 1;
			layoutMode = layoutIndex % 4;
			videoView.setVideoLayout(layoutMode, 0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the Vitamio library check fails, onCreate returns before any layout is set.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Bundle extras = getIntent().getExtras();
		mediaUrl = extras.getString(mediaUrlKey);
		setContentView(R.layout.videoview);
		changeButton = (ImageView) findViewById(R.id.change);
		videoView = (VideoView) findViewById(R.id.surface_view);
		changeButton.setOnClickListener(this);
		// With an empty URL no video is set and no loading dialog appears. The prepared and error
		// listeners receive this activity.
		if (!TextUtils.isEmpty(mediaUrl)) {
			videoView.setVideoURI(Uri.parse(mediaUrl));
			videoView.setMediaController(new MediaController(this));
			videoView.requestFocus();
			videoView.setOnPreparedListener(new VideoPreparedListener(this));
			videoView.setOnErrorListener(new VideoErrorListener(this));
			CommonUtils.showDialog(this, "提醒", "加载中...");
		}
	}
}
