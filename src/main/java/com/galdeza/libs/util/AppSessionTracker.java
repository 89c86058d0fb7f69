/*
 * Tracks foreground sessions by counting activities that are between onStart and onStop. The first
 * start while in the background opens a session and stamps startTime. The stop that brings the
 * count back to zero closes it, stamps endTime and reports the duration. Reports are sent only
 * when the user library class can be found at runtime.
 */
package com.galdeza.libs.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 应用会话事件自动跟踪
 */
public class AppSessionTracker implements Application.ActivityLifecycleCallbacks {
	public static long startTime;
	public static long endTime;
	/**
	 * Static, so every registered instance shares one count and one foreground flag.
	 */
	private static int startedActivities = 0;

	private static boolean inForeground = false;

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
		startedActivities += 1;

		if (!inForeground) {
			inForeground = true;
			// 进入前台
			startTime = System.currentTimeMillis();
			// 启动会话

			reportSessionStart();
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {
		startedActivities -= 1;

		// Going from activity A to B calls B's start before A's stop, so the count goes 1, 2, 1
		// and no session ends.
		if (startedActivities == 0 && inForeground) {
			// App退到后台，关闭会话
			inForeground = false;
			endTime = System.currentTimeMillis();

			reportSessionEnd(activity);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}

	private void reportSessionStart() {
		if (ProbeUtil.isClassAvailable("com.galdeza.libs.user.UserUtil")) {
			ProbeUtil.probeApp("2005", "1.1", "1300", null, null, null);
		}
	}

	private void reportSessionEnd(Activity activity) {
		if (ProbeUtil.isClassAvailable("com.galdeza.libs.user.UserUtil")) {
			// The duration is in milliseconds, sent as text: start 1000 and end 6000 give "5000".
			ProbeUtil.probeApp("2005", "1.1", "1311", null, null, "" + (endTime - startTime));
		}
	}
}
