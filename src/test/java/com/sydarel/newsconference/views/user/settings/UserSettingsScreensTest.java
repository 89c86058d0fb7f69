/*
 * Robolectric tests drive the user-side screens through real views. Each test builds an activity,
 * clicks rows or list items, and checks stored values, toasts, dialogs and the intents recorded by
 * the activity's shadow. Results that arrive asynchronously are polled with waitUntil, and
 * main-looper tasks are flushed with idle before their effects are asserted. The zh-rCN qualifier
 * selects the Chinese resources that the literal expected strings match.
 */
package com.sydarel.newsconference.views.user.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.StubServerRule;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.toolbox.storage.Storage;
import com.sydarel.newsconference.toolbox.storage.db.favor.FavorResolver;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.sydarel.newsconference.views.holder.news.plane.ImageHolder;
import com.sydarel.newsconference.views.holder.news.plane.VideoHolder;
import com.sydarel.newsconference.views.info.ArticleActivity;
import com.sydarel.newsconference.views.info.VideoActivity;
import com.sydarel.newsconference.views.UpdateTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.sydarel.newsconference.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, favourites, feedback and notices from the user tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class UserSettingsScreensTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void settingsCacheTextSizeVersionAndAbout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A file of 2 * 1024 * 1024 = 2,097,152 bytes gives the cache row a known size, which must
        // read "2 MB" before clearing and "0 kb" after; its parent folder is created first because
        // Files.write makes no directories.
        File cached = new File(app.getCacheDir(), "pages/page.bin");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[2 * 1024 * 1024]);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("2 MB", value(settings, R.id.clear_cache));
        settings.findViewById(R.id.clear_cache).performClick();
        assertFalse(cached.exists());
        assertEquals("0 kb", value(settings, R.id.clear_cache));

        settings.findViewById(R.id.text_settings).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        assertEquals(3, Storage.getTextSizePos());
        assertEquals(app.getResources().getStringArray(R.array.text_size)[3], value(settings, R.id.text_settings));

        settings.findViewById(R.id.new_version).performClick();
        // The update check answers asynchronously, so the test polls until an alert dialog exists
        // before reading its title.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // the downloaded APK is installed only when signed like this app
        shadowOf(app).grantPermissions(UpdateTest.STORAGE);
        // Pressing the positive button accepts the update; idling the main looper runs what the
        // click posted before the signature and download state are set.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // First attempt: a signature built from arbitrary bytes, unrelated to the served APK, so
        // no installer intent may be recorded and the failure toast must show.
        UpdateTest.installedSignedBy(app, new Signature(new byte[]{1, 2, 3}));
        UpdateTest.deviceDownloads(app, 0);
        assertNull(UpdateTest.startedInstaller(app));
        assertEquals("下载失败...", ShadowToast.getTextOfLatestToast());
        // The refused dialog is kept so the second check waits for a new instance; otherwise the
        // old dialog would still be the latest and the wait would pass at once.
        android.app.AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        settings.findViewById(R.id.new_version).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != refused);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Second attempt: the app reports the served APK's own signer, so the installer must be
        // started.
        UpdateTest.installedSignedBy(app, UpdateTest.signer(UpdateTest.SERVED_APK));
        UpdateTest.deviceDownloads(app, 1);
        assertNotNull(UpdateTest.startedInstaller(app));

        settings.findViewById(R.id.settings_action_about).performClick();
        // The click only records the intent; it is handed to buildActivity to create the about
        // screen, which must show its version text.
        Intent about = shadowOf(settings).getNextStartedActivity();
        Activity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("版本 1.0.0", ((TextView) aboutScreen.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void favouritesOfTheCurrentLanguageByActionModeAndLiveOnDelete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One favourite is saved under "en" and three under "zh"; with "zh" current, the list must
        // hold only the three zh entries.
        Storage.setLanguage("en");
        FavorResolver.newHelper().insert(app.getContentResolver(), news("e1", "article", null));
        Storage.setLanguage("zh");
        FavorResolver.newHelper().insert(app.getContentResolver(), news("c1", "article", null));
        FavorResolver.newHelper().insert(app.getContentResolver(), news("c2", "program", "http://video.example/c2.mp4"));
        FavorResolver.newHelper().insert(app.getContentResolver(), news("c3", "audio", "http://audio.example/c3.mp3"));

        ActivityController<FavoritesActivity> controller = Robolectric.buildActivity(FavoritesActivity.class).setup();
        FavoritesActivity favorites = controller.get();
        RecyclerView list = ((PullToRefreshRecyclerView) favorites.findViewById(R.id.recycler_refresh)).getRefreshableView();
        waitUntil(() -> list.getAdapter().getItemCount() == 4);  // 3 and the footer, newest first
        // Newest first puts c3 (audio) at 0, c2 (program) at 1 and c1 (article) at 2, and each
        // entry type gets its own view type: 40, 20 and 10.
        assertEquals(40, list.getAdapter().getItemViewType(0));
        assertEquals(20, list.getAdapter().getItemViewType(1));
        assertEquals(10, list.getAdapter().getItemViewType(2));
        // Without measure and layout the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null; 480 x 2000 leaves room for every row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertTrue(list.findViewHolderForAdapterPosition(1) instanceof VideoHolder);
        assertTrue(list.findViewHolderForAdapterPosition(2) instanceof ImageHolder);

        // The audio entry is routed to VideoActivity as well; the intent carries its id and
        // argsState 1.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent audio = shadowOf(favorites).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("c3", audio.getStringExtra("argsId"));
        assertEquals(1, audio.getIntExtra("argsState", -1));

        // un-favoured on the opened screen: gone when the list comes back
        controller.pause().stop();
        // The activity is stopped first, as if covered by the opened screen, and the row is
        // deleted through the resolver while it is in the background.
        FavorResolver.newHelper().delete(app.getContentResolver(), "c3");
        // Idling runs whatever the delete posted to the main looper before the activity comes
        // back.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.restart().start().resume();
        // Asserted straight after resume with no waitUntil, so the reload must already be in
        // place: two favourites plus the footer give 3.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void feedbackIsSentAndNoticesOpenTheArticle() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Submitting with an empty message must put the required-field error on the message box.
        feedback.findViewById(R.id.goto_submit).performClick();
        assertEquals(feedback.getString(R.string.error_field_required), ((EditText) feedback.findViewById(R.id.feedback_message)).getError().toString());
        ((EditText) feedback.findViewById(R.id.feedback_user)).setText("reader");
        ((EditText) feedback.findViewById(R.id.feedback_message)).setText("字体再大一点");
        // With both fields filled, the success toast arrives asynchronously, hence the poll.
        feedback.findViewById(R.id.goto_submit).performClick();
        waitUntil(() -> "提交成功, 感谢您的宝贵意见和建议!".equals(ShadowToast.getTextOfLatestToast()));

        Storage.setLanguage("zh");
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        RecyclerView list = ((PullToRefreshRecyclerView) notices.findViewById(R.id.recycler_refresh)).getRefreshableView();
        waitUntil(() -> list.getAdapter().getItemCount() == 5);  // the 4 notices of wz/fbhgg/ and the footer
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // The first notice opens ArticleActivity titled with the notice screen's own title and
        // carrying the notice id n070.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent article = shadowOf(notices).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(notices.getString(R.string.title_activity_notice), article.getStringExtra("title"));
        assertEquals("n070", article.getStringExtra("argsId"));
    }

    /**
     * Builds a favourite with an id-derived title and image URL; videoUrl may be null, as for the
     * article entries.
     */
    private static News news(String id, String type, String videoUrl) {
        News news = new News();
        news.setCmsContentId(id);
        news.setTitle("收藏 " + id);
        news.setType(type);
        news.setVideoUrl(videoUrl);
        news.setImageUrl("http://images.example/" + id + ".png");
        return news;
    }

    /** The value shown by a settings row (EditView). */
    private static String value(Activity activity, int id) {
        // A settings row must be a ViewGroup whose child at index 1 is the value TextView; any
        // other layout fails with a ClassCastException or NullPointerException.
        return ((TextView) ((ViewGroup) activity.findViewById(id)).getChildAt(1)).getText().toString();
    }
}
