/*
 * Runs the search, live preview and replay, web, image viewer and live video screens against the
 * stub server under Robolectric. It also covers HomeAllFragment and HomeMediaFragment, which are
 * added by hand to a home screen. Each test builds an activity and waits with waitUntil for the
 * server's answers to reach its views. It then lays lists out to read bound rows and clicks views
 * or menu items to drive the screen. Helpers walk view trees for texts, read bitmap widths, draw
 * the window so a drawer can slide, and call a pull-to-refresh listener by reflection. NewsApi is
 * also called directly, through a Response.Listener built around a Sink lambda.
 */
package com.sydarel.newsconference.info;

import static com.sydarel.newsconference.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.StubServerRule;
import com.sydarel.newsconference.bean.ClazzType;
import com.sydarel.newsconference.bean.LiveInfo;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.home.HomeActivity;
import com.sydarel.newsconference.home.all.HomeAllFragment;
import com.sydarel.newsconference.home.live.LivePreviewActivity;
import com.sydarel.newsconference.home.media.HomeMediaFragment;
import com.sydarel.newsconference.home.media.MediaItemFragment;
import com.sydarel.newsconference.info.live.LiveArticleActivity;
import com.sydarel.newsconference.info.tools.ImageActivity;
import com.sydarel.newsconference.info.video.LiveVideoActivity;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.sydarel.newsconference.newhttp.bean.ClazzResponse;
import com.sydarel.newsconference.search.FilterActivity;
import com.sydarel.newsconference.toolbox.collect.CollectManager;
import com.sydarel.newsconference.toolbox.storage.SearchHistory;
import com.sydarel.newsconference.toolbox.storage.Storage;
import com.sydarel.newsconference.toolbox.widget.view.PullToRefreshRecyclerView;
import com.sydarel.newsconference.users.collection.CollectionAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Version H's search, live, web, image and video screens and the two home fragments no tab shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class OtherScreensTest {

    /**
     * Gives each test a stub server and the server property. waitUntil comes from the same rule
     * class.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void filterSearchesByKeywordAndByTheServersFiltersAndKeepsTheKeywords() throws Exception {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        TableLayout times = filter.findViewById(R.id.table_times);
        // The filter tables are filled from the server's answer. The test waits for time chips and
        // for the search view before reading either.
        waitUntil(() -> times.getChildCount() > 0 && filter.findViewById(R.id.search) != null);
        assertEquals("时间筛选", ((TextView) filter.findViewById(R.id.title_time)).getText().toString());
        // chips returns texts in view order, so the years are checked in the order the screen lays
        // them out.
        assertEquals(Arrays.asList("2019", "2018", "2017"), chips(times));
        assertEquals(Arrays.asList("发布会", "回放"), chips(filter.findViewById(R.id.table_video)));
        SearchView search = filter.findViewById(R.id.search);
        RecyclerView list = ((PullToRefreshRecyclerView) filter.findViewById(R.id.list)).getRefreshableView();

        // Passing true submits the query as the keyboard's search action would. The wait below
        // expects a CollectionAdapter with one page of 10 results.
        search.setQuery("经济运行", true);
        waitUntil(() -> list.getAdapter() instanceof CollectionAdapter && list.getAdapter().getItemCount() == 10);
        pull(filter.findViewById(R.id.list));   // pulled up: the next page
        // 11 rows after the pull: for this keyword the second page adds a single item.
        waitUntil(() -> list.getAdapter().getItemCount() == 11);

        // A keyword with no results shows the empty view and hides the list.
        search.setQuery("没有这个词", true);
        waitUntil(() -> filter.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, filter.findViewById(R.id.list).getVisibility());

        // the drawer: 2019 then 2018 (one time at a time), and the conference channel, without a keyword
        search.setQuery("", false);
        shadowOf(filter).clickMenuItem(R.id.action_filter);
        DrawerLayout drawer = filter.findViewById(R.id.drawer_layout);
        // drawn() draws the window on every poll, because the drawer only advances its slide while
        // it is drawn. It returns true, so the drawer state is the real condition.
        waitUntil(() -> drawn(filter) && drawer.isDrawerOpen(Gravity.END));
        TextView y2019 = chip(times, "2019");
        y2019.performClick();
        // Tapping 2018 deselects 2019, since only one time chip is selected at a time.
        chip(times, "2018").performClick();
        assertFalse(y2019.isSelected());
        chip(filter.findViewById(R.id.table_conference), "新闻发布会").performClick();
        filter.findViewById(R.id.submit).performClick();
        // The submitted filters give 4 items, and the list becomes visible again after the empty
        // result above.
        waitUntil(() -> filter.findViewById(R.id.list).getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 4);
        waitUntil(() -> drawn(filter) && !drawer.isDrawerVisible(Gravity.END));
        shadowOf(filter).clickMenuItem(R.id.action_filter);
        waitUntil(() -> drawn(filter) && drawer.isDrawerOpen(Gravity.END));
        // Back with the drawer open closes the drawer instead of the screen, which the isFinishing
        // check confirms.
        filter.onBackPressed();
        waitUntil(() -> drawn(filter) && !drawer.isDrawerVisible(Gravity.END));
        assertFalse(filter.isFinishing());

        // the keywords are kept: a new search screen lists them, a tap searches again
        assertTrue(SearchHistory.contains("经济运行") && SearchHistory.contains("没有这个词"));
        // A new screen with no query shows the kept keywords in the same list, one row each.
        FilterActivity again = Robolectric.buildActivity(FilterActivity.class).setup().get();
        RecyclerView history = ((PullToRefreshRecyclerView) again.findViewById(R.id.list)).getRefreshableView();
        waitUntil(() -> again.findViewById(R.id.search) != null);
        layout(history);
        // Two rows, one for each submitted keyword.
        assertEquals(2, history.getAdapter().getItemCount());
        // Tapping a kept keyword searches it again and yields the same 10-item first page.
        rowWith(history, "经济运行").performClick();
        waitUntil(() -> history.getAdapter() instanceof CollectionAdapter && history.getAdapter().getItemCount() == 10);
    }

    @Test
    public void liveWebAndImageScreensShowTheServersContent() throws Exception {
        LivePreviewActivity preview = Robolectric.buildActivity(LivePreviewActivity.class).setup().get();
        WebView notice = preview.findViewById(R.id.webView);
        // The preview loads its notice as HTML data rather than a URL, so the shadow's last
        // loadDataWithBaseURL call is read.
        waitUntil(() -> shadowOf(notice).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(notice).getLastLoadDataWithBaseURL().data.contains("<p>介绍经济运行情况</p>"));

        LiveInfo[] live = new LiveInfo[1];
        // The LiveInfo is fetched straight from NewsApi, because the replay screen receives it as
        // the liveInfo extra.
        NewsApi.requestLiveInfo("3.3.2", listener(value -> live[0] = value));
        waitUntil(() -> live[0] != null);
        LiveArticleActivity replay = Robolectric.buildActivity(LiveArticleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveArticleActivity.class).putExtra("liveInfo", live[0])).setup().get();
        RecyclerView list = replay.findViewById(R.id.list);
        // 1 + 10: a header row at position 0, then a page of 10 replay items.
        waitUntil(() -> list.getAdapter().getItemCount() == 1 + 10);
        layout(list);
        // The header's time text may arrive after the row count, so it is waited for before the
        // titles are read.
        waitUntil(() -> "2019-06-01 10:00".equals(text(list.findViewHolderForAdapterPosition(0).itemView, R.id.time)));
        assertEquals("国务院新闻办公室新闻发布会", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.title));
        assertEquals("经济运行发布会回放1", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.title));
        ImageView cover = replay.findViewById(R.id.image_video);
        // width() is -1 until a BitmapDrawable is set, so this waits for the cover's bitmap to
        // arrive with a width of 64.
        waitUntil(() -> width(cover.getDrawable()) == 64);

        String page = stub.server.url() + "/api.newsroom.example/pages/n008.html";
        // Both web screens take the same argUrl and argTitle extras. Each must load the URL
        // unchanged, show the title in the action bar and enable JavaScript.
        for (Class<? extends android.app.Activity> type : Arrays.asList(WebViewActivity.class, FullWebViewActivity.class)) {
            android.app.Activity web = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra("argUrl", page).putExtra("argTitle", "交通建设新闻8")).setup().get();
            WebView view = web.findViewById(R.id.activity_web_view);
            assertEquals(page, shadowOf(view).getLastLoadedUrl());
            assertEquals("交通建设新闻8", ((android.support.v7.app.AppCompatActivity) web).getSupportActionBar().getTitle());
            assertTrue(view.getSettings().getJavaScriptEnabled());
        }

        String image = stub.server.url() + "/api.newsroom.example/images/001.png";
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class).putExtra("imgUrl", image)).setup().get();
        // The viewer hides its progress view once loading ends, so GONE marks the point where the
        // image can be read.
        waitUntil(() -> viewer.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(64, width(((ImageView) viewer.findViewById(R.id.image)).getDrawable()));
        shadowOf(viewer).clickMenuItem(R.id.action_save);
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片保存成功"));
        // The success toast holds some leading text and then the saved path. The regex drops
        // everything before the first slash, leaving the absolute path to check on disk.
        String saved = ShadowToast.getTextOfLatestToast().toString().replaceFirst("^[^/]*", "");
        assertTrue(new File(saved).isFile());
        shadowOf(viewer).clickMenuItem(R.id.action_save);   // the same image is kept once
        waitUntil(() -> ShadowToast.showedToast("图片已保存"));
    }

    @Test
    public void liveVideoShowsTheItemWithItsRelatedItemsAndCollectsIt() throws Exception {
        // The first item of the spzl/sp/ reply, fetched straight from the API, is passed to the
        // screen as its object extra.
        News news = page("spzl/sp/").get(0);
        LiveVideoActivity video = Robolectric.buildActivity(LiveVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveVideoActivity.class).putExtra("object", news)).setup().get();
        RecyclerView list = video.findViewById(R.id.list);
        // 1 + 4: the item itself at position 0, then four related items.
        waitUntil(() -> list.getAdapter().getItemCount() == 1 + 4);
        layout(list);
        assertEquals("经济运行视频1", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.title));
        assertEquals("对外开放视频2", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.title));

        View collect = video.findViewById(R.id.collect);
        // One click changes both the button's selected state and CollectManager's record for n042.
        // A second click undoes both.
        collect.performClick();
        assertTrue(collect.isSelected() && CollectManager.isCollected("n042"));
        collect.performClick();
        assertFalse(collect.isSelected() || CollectManager.isCollected("n042"));

        video.findViewById(R.id.text_settings).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        assertEquals(3, Storage.getTextSizePos());
        video.findViewById(R.id.share).performClick();
        assertTrue(ShadowToast.showedToast("分享功能不可用"));
    }

    @Test
    public void homeOverviewAndMediaPagesShowTheServersListsInTheHomeScreen() throws Exception {
        // the channels the start-up leaves (the doc tab's pages)
        App.userTypes = new ArrayList<>(Arrays.asList(channel("要闻", "wz/yw/"), channel("发布会", "spzl/djzw/")));
        // Built without the splash's intent. App.userTypes was set just above, and the fragments
        // come from the manual transactions below.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeAllFragment overview = new HomeAllFragment();
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, overview).commitNow();
        RecyclerView rows = ((PullToRefreshRecyclerView) overview.getView().findViewById(R.id.list)).getRefreshableView();
        // four sections (title and three items each), then the second channel's first page
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4 * 4 + 10);
        layout(rows);
        // Each section takes 4 rows, so position 4 is the second section's title row and position
        // 5 is its first item.
        assertEquals("发布会", text(rows.findViewHolderForAdapterPosition(4).itemView, R.id.title));
        assertEquals("经济运行新闻发布会1", text(rows.findViewHolderForAdapterPosition(5).itemView, R.id.title));
        // Tapping the section's title row puts the home screen into URL navigation. The media
        // fragment added next clears that state.
        rows.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertTrue(home.isUrlNavigating());

        HomeMediaFragment media = new HomeMediaFragment();
        // replace swaps the overview for the media fragment in the same container, so the pending
        // navigation reaches a new HomeMediaFragment.
        home.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, media).commitNow();
        ViewPager pager = media.getView().findViewById(R.id.container);
        assertEquals(2, pager.getAdapter().getCount());
        // Page 1's title is the section tapped above.
        assertEquals("发布会", pager.getAdapter().getPageTitle(1));
        assertFalse(home.isUrlNavigating());   // the section's tab was taken
        assertEquals(View.VISIBLE, home.findViewById(R.id.guide_view).getVisibility());
        RecyclerView[] items = new RecyclerView[1];
        // Pager pages are created after the transaction and load on their own, so section 0's list
        // and its adapter are waited for.
        waitUntil(() -> (items[0] = mediaPage(media)) != null && items[0].getAdapter() != null);
        assertEquals(10, items[0].getAdapter().getItemCount());
        layout(items[0]);
        assertEquals("经济运行新闻1", text(items[0].findViewHolderForAdapterPosition(0).itemView, R.id.title));
    }

    // --- helpers ---

    private static RecyclerView mediaPage(HomeMediaFragment media) {
        // Finds section 0's page among the media fragment's children. It returns null until that
        // page has a view, so waitUntil retries.
        for (Fragment page : media.getChildFragmentManager().getFragments()) {
            if (page instanceof MediaItemFragment && page.getView() != null && page.getArguments().getInt("section_number") == 0) {
                return ((PullToRefreshRecyclerView) page.getView().findViewById(R.id.list)).getRefreshableView();
            }
        }
        return null;
    }

    /**
     * A channel with only a title and URL, which is all the userTypes list in the home overview
     * test needs here.
     */
    private static ClazzType channel(String title, String url) {
        ClazzType type = new ClazzType();
        type.setTitle(title);
        type.setUrl(url);
        return type;
    }

    /**
     * A one-method callback for lambdas. It receives API replies in listener() and each TextView
     * found in collect().
     */
    private interface Sink<T> {
        void take(T value);
    }

    /**
     * Adapts a Sink to Response.Listener. A reply goes to the sink and an error is dropped, so a
     * failed request shows up as a waitUntil timeout.
     */
    private static <T> Response.Listener<T> listener(Sink<T> sink) {
        return new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                sink.take(response);
            }

            @Override
            public void onError(String error) {
            }
        };
    }

    /**
     * Requests a channel's list and waits until the reply arrives, then returns its data. The
     * reply goes into a list because the lambda cannot assign a local.
     */
    private static List<News> page(String url) throws Exception {
        List<List<News>> reply = new ArrayList<>();
        NewsApi.getClazzList(listener((ClazzResponse response) -> reply.add(response.getData())), url, 1, 10);
        waitUntil(() -> !reply.isEmpty());
        return reply.get(0);
    }

    /**
     * Texts of every TextView under the view, depth first.
     */
    private static List<String> chips(View table) {
        List<String> titles = new ArrayList<>();
        collect((ViewGroup) table, titles, null);
        return titles;
    }

    /**
     * Returns the last TextView whose text equals the title, or null when none matches. The new
     * list only satisfies collect, which records every text it meets.
     */
    private static TextView chip(View table, String title) {
        TextView[] found = new TextView[1];
        collect((ViewGroup) table, new ArrayList<>(), view -> {
            if (title.contentEquals(view.getText())) {
                found[0] = view;
            }
        });
        return found[0];
    }

    /**
     * A TextView's text is recorded and handed to the sink when one is given. Other ViewGroups are
     * walked recursively in child order, so titles and sink calls follow the same order.
     */
    private static void collect(ViewGroup group, List<String> titles, Sink<TextView> sink) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                titles.add(((TextView) child).getText().toString());
                if (sink != null) {
                    sink.take((TextView) child);
                }
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, titles, sink);
            }
        }
    }

    /**
     * Scans rows by adapter position and returns the first whose texts include the given one. The
     * rows must already be bound by a layout.
     */
    private static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (chips(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * -1 stands for anything that is not a BitmapDrawable, null included, so a wait on the width
     * keeps polling until a bitmap is set.
     */
    private static int width(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    /**
     * Text of the row's child with that id, as a String so it can be compared with equals.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Draws the view once (a drawer moves while it is drawn). */
    private static boolean drawn(android.app.Activity activity) {
        // Draws the whole window into a full-size ARGB bitmap. The constant true lets the call sit
        // in a && wait condition, drawing once per poll.
        activity.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** What a pull hands on: the list's refresh listener called. */
    private static void pull(PullToRefreshRecyclerView list) throws Exception {
        // The filter list's single-callback refresh listener is private, so reflection reads it
        // and onRefresh is called directly.
        java.lang.reflect.Field listener = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        listener.setAccessible(true);
        ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<RecyclerView>) listener.get(list)).onRefresh(list);
    }

    private static void layout(View list) {
        // Unlike the home test's layout, this idles the main looper first, so pending adapter
        // updates are applied before measuring.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
