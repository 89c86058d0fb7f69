/*
 * Robolectric tests of start-up: the launcher screen run against the stub server rule, then the
 * consent screen. The first test expects an update dialog, and its cancel button leads to
 * UserTipsActivity. The second sets the installed version name and a stored APP_USER_TIPS of
 * false, and expects no dialog and a direct start of MainActivity. The third taps each link in the
 * consent text, agrees, and then refuses on a fresh instance. Every check on a started screen
 * reads the application shadow's start queue through nextStarted.
 */
package com.sydarel.newsconference.views;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvidor.library.http.core.cache.SharedPreferencesCache;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

import static com.sydarel.newsconference.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher (image, version check), then the user-tips consent. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The rule's server supplies the base URL that the consent links are checked against.
     */
    @Rule
    public StubServerRule mServer = new StubServerRule();

    /**
     * The shadow of this application records every activity start, and the assertions read them
     * from it.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Each call consumes entries from the recorded queue and discards intents whose component is
     * null, so it returns the next explicit screen start, or null once the queue is empty.
     */
    private Intent nextStarted() {
        Intent intent;
        do {
            intent = shadowOf(mApp).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    @Test
    public void launcherShowsTheServersImageAndOffersANewerVersion() throws Exception {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        View image = launcher.findViewById(R.id.splash_image);
        // The test waits for both the visible image and an existing dialog, because
        // getLatestDialog below would be null if only the image had shown.
        waitUntil(() -> image.getVisibility() == View.VISIBLE && ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, launcher.findViewById(R.id.show_tran).getVisibility());
        // cancel goes on to the consent screen
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Peeking does not consume the intent, so nextStarted below still finds it.
        waitUntil(() -> shadowOf(mApp).peekNextStartedActivity() != null);
        assertEquals(UserTipsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theInstalledVersionNeedsNoUpdate() throws Exception {
        // The version name is set before the launcher is built so that its check sees it; with
        // APP_USER_TIPS stored as false, the consent screen is expected to be skipped.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).versionName = "1.1.0";
        SharedPreferencesCache.put(mApp, "APP_USER_TIPS", false);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        waitUntil(() -> shadowOf(mApp).peekNextStartedActivity() != null);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void agreeingStoresTheChoiceAndRefusingTwiceQuits() throws Exception {
        UserTipsActivity tips = Robolectric.buildActivity(UserTipsActivity.class).setup().get();
        // the agreement and the privacy policy open as pages of the server
        TextView text = tips.findViewById(R.id.textt);
        // Every ClickableSpan across the whole text is tapped, and each is expected to start one
        // screen carrying a "url" extra.
        for (ClickableSpan link : ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(text);
            String page = nextStarted().getStringExtra("url");
            assertTrue(page, page.startsWith(mServer.server.url() + "/app.scio.gov.cn/"));
            // Opening the stream shows that the stub server really serves the page; a missing page
            // would throw here.
            new URL(page).openStream().close();
        }
        tips.findViewById(R.id.tv_ok).performClick();
        // The default passed is true, so a missing key fails this assertion instead of passing it.
        assertFalse((boolean) SharedPreferencesCache.get(mApp, "APP_USER_TIPS", true));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A new instance covers the refusal path, separate from the agreement above.
        tips = Robolectric.buildActivity(UserTipsActivity.class).setup().get();
        tips.findViewById(R.id.tv_cancel).performClick();
        // The first refusal only reveals user_back_root and starts nothing, which the null from
        // nextStarted confirms.
        assertEquals(View.VISIBLE, tips.findViewById(R.id.user_back_root).getVisibility());
        assertNull(nextStarted());
        tips.findViewById(R.id.tv_exit).performClick();
        Intent quit = nextStarted();
        assertEquals(FinishAllActivity.class.getName(), quit.getComponent().getClassName());
        // FinishAllActivity must be started with the CLEAR_TASK bit set.
        assertTrue((quit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
