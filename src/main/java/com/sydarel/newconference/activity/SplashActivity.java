/*
 * Shows a full-screen splash image while AppSettings initializes on the main thread, then moves
 * on. The time init took is subtracted from splashDelay, so the splash lasts about that long in
 * total, and when init alone exceeds it MainActivity opens at once.
 */
package com.sydarel.newconference.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.sydarel.newconference.util.AppSettings;
import com.sydarel.newsconference.R;

public class SplashActivity extends Activity {

	/* 闪屏时间 */
	private static long splashDelay = 3000;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageView splashImageView = new ImageView(this);
		splashImageView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		splashImageView.setBackgroundColor(getResources().getColor(R.color.blue));
		splashImageView.setImageResource(R.drawable.splash_new);
		setContentView(splashImageView);

		long start = System.currentTimeMillis();
		AppSettings.getInstance(this).init();
		long end = System.currentTimeMillis();

		long elapse = end - start;
		// E.g. init taking 800 posts SplashTimeoutTask after 2200; taking 3500 skips the wait.
		if (elapse <= splashDelay) {
			long delay = splashDelay - elapse;
			handler.postDelayed(new SplashTimeoutTask(this), delay);
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping pending callbacks keeps SplashTimeoutTask from running after this activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
	}

}
