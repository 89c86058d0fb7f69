/*
 * Robolectric tests, run under the zh-rCN locale, of the article, subject, more, image and web
 * screens. Each test reaches a screen either by tapping a home-feed item through clickInFeed or by
 * building an activity from an intent. It then waits for content from the stub server and checks
 * views, stored state and started intents. The helpers walk the view tree depth first: feedWith,
 * recycler, webView and texts. row scrolls a list one position at a time, values reads MlAdapter
 * data, and call invokes JS bridge methods by reflection. Started screens come from the
 * application shadow's queue, and nextStarted fails when that queue is empty.
 */
package com.sydarel.newsconference.views.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.StubServerRule;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.toolbox.storage.Storage;
import com.sydarel.newsconference.toolbox.storage.db.favor.FavorResolver;
import com.sydarel.newsconference.views.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvidor.library.list.core.MlAdapter;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static com.sydarel.newsconference.StubServerRule.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Article, subject and web pages, reached from items of the Chinese home feed and the user tab's service card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class InfoScreensTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void articleShowsItsContentRelatedItemsAndItsActionsWork() throws Exception {
        Intent intent = clickInFeed("经济运行新闻1");
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        Activity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        // The test waits for both the content WebView and the title, because the page and its
        // header can arrive at different moments.
        waitUntil(() -> content(article) != null && "要闻".contentEquals(article.getTitle()));
        WebView web = content(article);
        // The article body is loaded through loadDataWithBaseURL, so the test checks the data
        // passed rather than a URL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>经济运行新闻1。</p>"));
        assertEquals(WebSettings.TextSize.NORMAL, web.getSettings().getTextSize());
        assertTrue(texts(article.getWindow().getDecorView()).contains("来源：本站记者"));
        // Related items are the MlAdapter values of the recycler_refresh list: ten of them, the
        // first with a page URL under the stub server.
        List<?> related = values(article.findViewById(R.id.recycler_refresh));
        assertEquals(10, related.size());
        assertEquals("对外开放新闻2", ((News) related.get(0)).getTitle());
        assertEquals(stub.server.url() + "/api.newsroom.example/pages/n002.html", ((News) related.get(0)).getPageUrl());

        article.findViewById(R.id.text_settings).performClick();
        // Choosing position 3 is expected to give LARGEST and to store 3 through Storage, so the
        // dialog's positions map onto text sizes.
        chooseInDialog(3);
        waitUntil(() -> content(article) != null && content(article).getSettings().getTextSize() == WebSettings.TextSize.LARGEST);
        assertEquals(3, Storage.getTextSizePos());
        // A size change keeps the same WebView alive and its content intact, rather than
        // destroying and reloading it.
        assertFalse(shadowOf(content(article)).wasDestroyCalled());
        assertTrue(shadowOf(content(article)).getLastLoadDataWithBaseURL().data.contains("<p>经济运行新闻1。</p>"));

        View favour = article.findViewById(R.id.collect);
        favour.performClick();
        // The selected state and the FavorResolver row for id n001 move together; the second tap
        // removes both.
        assertTrue(favour.isSelected() && FavorResolver.newHelper().exists(article.getContentResolver(), "n001"));
        favour.performClick();
        assertFalse(favour.isSelected() || FavorResolver.newHelper().exists(article.getContentResolver(), "n001"));

        article.findViewById(R.id.share).performClick();
        assertEquals("分享功能不可用", ShadowToast.getTextOfLatestToast());

        ShadowWebView shadow = shadowOf(content(article));
        // For a link to another host, the client returns true and starts FullWebActivity with that
        // link as "url".
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(content(article), "http://other.example/page.html"));
        Intent link = nextStarted();
        assertEquals(FullWebActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://other.example/page.html", link.getStringExtra("url"));

        // The bridge receives the URL list through setImageUrls, then openImage is called with the
        // second URL and index 1. The viewer is expected to show "2", the position counted from
        // one.
        String[] images = {stub.server.url() + "/api.newsroom.example/images/001.png", stub.server.url() + "/api.newsroom.example/images/"};
        Object bridge = shadow.getJavascriptInterface("injectedObject");
        call(bridge, "setImageUrls", new Class[]{String[].class}, (Object) images);
        call(bridge, "openImage", new Class[]{String.class, int.class}, images[1], 1);
        Intent show = nextStarted();
        assertArrayEquals(images, show.getStringArrayExtra("url"));
        ImagesActivity viewer = Robolectric.buildActivity(ImagesActivity.class, show).setup().get();
        assertEquals("2", ((TextView) viewer.findViewById(R.id.current_pos)).getText().toString());
        // The save is tapped only after the progress view is gone, so the image has loaded by
        // then.
        waitUntil(() -> viewer.findViewById(R.id.progress).getVisibility() == View.GONE);
        shadowOf(viewer).clickMenuItem(R.id.action_save);
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片保存成功"));
        // Everything before the first slash of the toast text is dropped, leaving the path: for
        // example "msg/dir/pic.jpg" becomes "/dir/pic.jpg", which must be an existing .jpg file.
        String saved = ShadowToast.getTextOfLatestToast().toString().replaceFirst("^[^/]*", "");
        assertTrue(saved, saved.endsWith(".jpg") && new File(saved).isFile());
    }

    @Test
    public void subjectShowsItsSectionsAndMorePagesThroughTheSectionList() throws Exception {
        Intent intent = clickInFeed("乡村振兴新闻7");
        assertEquals(SubjectActivity.class.getName(), intent.getComponent().getClassName());
        Activity subject = Robolectric.buildActivity(SubjectActivity.class, intent).setup().get();
        RecyclerView list = recycler(subject.getWindow().getDecorView());
        // The expected count is one summary row plus, for each section, a header and its items: 1
        // + (1 + 6) + (1 + 3) = 12.
        waitUntil(() -> list.getAdapter().getItemCount() == 1 + (1 + 6) + (1 + 3));
        assertTrue(texts(row(list, "专题：乡村振兴新闻7")).contains("摘要\t\t\t\t专题：乡村振兴新闻7"));
        // Of the two sections, one hides its more button and the other shows it.
        assertEquals(View.GONE, row(list, "部委").findViewById(R.id.more).getVisibility());
        View more = row(list, "发布会").findViewById(R.id.more);
        assertEquals(View.VISIBLE, more.getVisibility());

        more.performClick();
        Intent next = nextStarted();
        // The more button passes the section's relative path as the "url" extra.
        assertEquals("spzl/djzw/", next.getStringExtra("url"));
        Activity moreScreen = Robolectric.buildActivity(SubjectMoreActivity.class, next).setup().get();
        assertEquals("发布会", moreScreen.getTitle().toString());
        RecyclerView pages = recycler(moreScreen.getWindow().getDecorView());
        // The first page brings 10 items. Scrolling to position 10, one past the last loaded
        // value, is expected to fetch a further page, which brings the total to 12.
        waitUntil(() -> values(pages) != null && values(pages).size() == 10);
        pages.scrollToPosition(10);
        waitUntil(() -> values(pages).size() == 12);
        assertEquals("对外开放新闻发布会10", ((News) values(pages).get(9)).getTitle());
    }

    @Test
    public void webPagesLoadTheirUrlAndTheJsBridgeAnswers() throws Exception {
        Intent intent = clickInFeed("交通建设新闻8");
        assertEquals(FullWebActivity.class.getName(), intent.getComponent().getClassName());
        String url = stub.server.url() + "/api.newsroom.example/pages/n008.html";
        assertEquals(url, intent.getStringExtra("url"));
        Activity web = Robolectric.buildActivity(FullWebActivity.class, intent).setup().get();
        // getLastLoadedUrl records loadUrl calls, so the page must be loaded by URL and not as
        // data.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.activity_web_view)).getLastLoadedUrl());
        shadowOf(web).clickMenuItem(R.id.action_menu);
        assertEquals("分享功能不可用", ShadowToast.getTextOfLatestToast());

        // the user tab's service card, its address through the server setting; WebJsActivity shows it with its JS bridge
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_user);
        // Idling lets the tab switch finish before the service card inside it is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.user_action_service).performClick();
        Intent card = nextStarted();
        assertEquals(FullWebActivity.class.getName(), card.getComponent().getClassName());
        // The card's extras, including its url, are copied into an intent for WebJsActivity, so
        // the same page opens with the bridge.
        Intent withBridge = new Intent(RuntimeEnvironment.getApplication(), WebJsActivity.class).putExtras(card);
        Activity js = Robolectric.buildActivity(WebJsActivity.class, withBridge).setup().get();
        WebView page = webView(js.findViewById(R.id.web));
        assertEquals(stub.server.url() + "/203.0.113.10/index.html", shadowOf(page).getLastLoadedUrl());
        // The page's user agent must end with the app's platform suffix.
        assertTrue(page.getSettings().getUserAgentString().endsWith("; app/plat_a"));
        // The bridge method takes no arguments, and its effect shows only as a toast.
        call(shadowOf(page).getJavascriptInterface("Android"), "wjjOpenPhoneAddressBook", new Class[0]);
        assertEquals("调取成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textSizeDialogChecksTheFirstSizeForAStoredPositionPastTheList() throws Exception {
        // A News carrying only the content id n016 is enough to open the subject without going
        // through the feed.
        News news = new News();
        news.setCmsContentId("n016");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectActivity.class).putExtra("argsId", news);
        Activity subject = Robolectric.buildActivity(SubjectActivity.class, intent).setup().get();
        RecyclerView list = recycler(subject.getWindow().getDecorView());
        // Here 1 + (1 + 5) + (1 + 6) = 14 rows are expected.
        waitUntil(() -> list.getAdapter().getItemCount() == 1 + (1 + 5) + (1 + 6));
        // Position 4 is stored after the screen has loaded; the dialog must then check position 0
        // instead.
        Storage.setTextSizePos(4);
        subject.findViewById(R.id.text_settings).performClick();
        assertEquals(0, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
    }

    // --- helpers ---

    /** Opens the main screen, taps the home-feed item of that title and returns the screen it starts. */
    private static Intent clickInFeed(String title) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView[] feed = new RecyclerView[1];
        // A one-element array lets the lambda keep the list it finds. The search repeats on every
        // wait round until the feed has loaded a row with that title.
        waitUntil(() -> (feed[0] = feedWith(main.getWindow().getDecorView(), title)) != null);
        // Earlier starts are drained so that the tap's intent is the next one in the queue.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // Passing tappable as true skips rows that show the title but have no click listener.
        row(feed[0], title, true).performClick();
        return nextStarted();
    }

    private static RecyclerView feedWith(View view, String title) {
        // Only lists backed by an MlAdapter are searched, and null values count as an empty list.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof MlAdapter) {
            List<?> values = values(view);
            for (Object value : values == null ? new ArrayList<>() : values) {
                if (value instanceof News && title.equals(((News) value).getTitle())) {
                    return (RecyclerView) view;
                }
            }
        }
        // Children are searched in order, depth first, and the first match wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = feedWith(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (scrolled into view) that shows the text. */
    private static View row(RecyclerView list, String text) throws Exception {
        return row(list, text, false);
    }

    /**
     * Each position is scrolled into view in turn, so rows beyond the first screen are reached.
     * The visible texts of the attached children are then searched, and an AssertionError is
     * thrown once every position has been tried.
     */
    private static View row(RecyclerView list, String text, boolean tappable) throws Exception {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            // After a scroll, the children are stale until the requested layout completes.
            waitUntil(() -> !list.isLayoutRequested());
            for (int i = 0; i < list.getChildCount(); i++) {
                for (String shown : texts(list.getChildAt(i))) {
                    if (shown.contains(text) && (!tappable || list.getChildAt(i).hasOnClickListeners())) {
                        return list.getChildAt(i);
                    }
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static List<?> values(View list) {
        // Accepts the list itself or any view containing one; the adapter is cast to MlAdapter, so
        // any other adapter throws ClassCastException.
        return ((MlAdapter<?>) ((RecyclerView) (list instanceof RecyclerView ? list : recycler(list))).getAdapter()).getValues();
    }

    /**
     * Returns the view itself if it is a RecyclerView; otherwise returns the first one found depth
     * first, or null.
     */
    private static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same depth-first search as recycler, but for a WebView.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The article's content WebView as the list shows it now. */
    private static WebView content(Activity article) {
        // The content WebView sits inside a list row and can be rebound, so it is looked up again
        // on every call.
        return webView(article.findViewById(R.id.recycler_refresh));
    }

    /**
     * Only visible views count, and a hidden group hides every text beneath it; texts are
     * collected parent first, in child order.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void chooseInDialog(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The child at that index is passed as the clicked view, and the position doubles as the
        // item id.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(position), position, position);
    }

    /**
     * Consumes one start from the queue and fails with "no screen started" when there is none.
     */
    private static Intent nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no screen started", intent != null);
        return intent;
    }

    /** Calls a JS bridge method as a page script would. */
    private static void call(Object bridge, String name, Class<?>[] types, Object... args) throws Exception {
        // getDeclaredMethod finds only methods declared on the bridge's own class, and
        // setAccessible also allows non-public ones.
        Method method = bridge.getClass().getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(bridge, args);
    }
}
