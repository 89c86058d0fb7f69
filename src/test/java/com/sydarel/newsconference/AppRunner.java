/*
 * Drives the app on the host JVM from one screen to the next and prints what each shows. It starts
 * a stub server on a free port and puts its URL in the app's server property. It then builds each
 * started activity, runs the main looper for a while, and prints the visible texts of its window
 * and of any dialog still showing. The next screen is the next started intent that names a
 * component, so the walk follows the app's own navigation for up to five screens.
 */
package com.sydarel.newsconference;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydarel.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's start command: the host part only. Starts the stub server, points the app at it, launches
 * the activity named by -Dactivity (default views.LauncherActivity) under Robolectric, follows the screens
 * it starts, and prints what each one shows. The device is a Chinese one. Not part of the test run (surefire excludes it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AppRunner {

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(0);
        // Set before any activity is built, so the first screen's requests already go to the stub
        // server.
        System.setProperty("newsconference.server", server.url());
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.sydarel.newsconference",
                System.getProperty("activity", "com.sydarel.newsconference.views.LauncherActivity"));
        // At most five screens (0 to 4) are shown, so screens that keep starting each other cannot
        // loop forever. The walk ends early once a screen starts nothing.
        for (int screen = 0; intent != null && screen < 5; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, post-create, resume and visible,
            // as a launch would.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // 40 rounds of a 100 ms real sleep plus 250 ms of looper time. That gives about 4 s of
            // wall time for background threads to answer and 10 s of simulated time for posted and
            // delayed callbacks to run.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(100);
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            }
            Activity activity = controller.get();
            System.out.println("== " + type.getSimpleName() + " \"" + activity.getTitle() + "\"" + (activity.isFinishing() ? " (finished)" : ""));
            print(activity.getWindow().getDecorView(), "  ");
            // Only the most recently created dialog is printed, and only while it is still
            // showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  [dialog]");
                print(dialog.getWindow().getDecorView(), "    ");
            }
            // Started intents without a component cannot be turned into an activity class here.
            // They are skipped until an explicit one turns up or none is left.
            do {
                intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
        server.stop();
    }

    /**
     * Walks the tree depth first in child order and prints each visible TextView with non-empty
     * text. A view that is not VISIBLE returns before recursing, so its whole subtree is left out.
     * Children keep the parent's indent, so each screen prints as one flat block.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
