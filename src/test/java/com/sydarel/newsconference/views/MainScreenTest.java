/*
 * Starts MainActivity under Robolectric with Chinese resources against the stub server and checks
 * the bottom navigation, the home column pager and feed paging. It also checks the language
 * switch, the fallback to home for bad deep-link positions, and a columns reply that comes back
 * only after the home tab was left. App.COLUMNS is static and is filled by the columns reply, so
 * it is cleared before each test to make every test fetch the columns again.
 */
package com.sydarel.newsconference.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.StubServerRule;
import com.sydarel.newsconference.toolbox.storage.Storage;
import com.sydarel.newsconference.views.holder.news.card.Image3Holder;
import com.sydarel.newsconference.views.holder.news.card.ImageHolder;
import com.sydarel.newsconference.views.holder.news.card.PagerHolder;
import com.sydarel.newsconference.views.holder.news.card.TextHolder;
import com.sydarel.newsconference.views.holder.news.card.VideoHolder;
import com.sydarel.newsconference.views.main.home.HomeItemFragment;
import com.sydarel.stubserver.NewsService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.Semaphore;

import static com.sydarel.newsconference.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen on a Chinese device, its home columns and feeds, and the language switch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class MainScreenTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Before
    public void setUp() {
        // The last test waits for this list to fill, which only works if it starts empty.
        App.COLUMNS.clear();
    }

    /**
     * The feed sits inside the pull-to-refresh wrapper with id recycler_refresh.
     */
    private static RecyclerView feed(View root) {
        return ((PullToRefreshRecyclerView) root.findViewById(R.id.recycler_refresh)).getRefreshableView();
    }

    @Test
    public void chineseHomeShowsTheServersColumnsAndPagesEachFeed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(4, ((BottomNavigationView) main.findViewById(R.id.navigation)).getMenu().size());

        ViewPager pager = main.findViewById(R.id.view_pager);
        // The pager gets its adapter only after the columns arrive, so the wait checks both the
        // adapter and its count of 4.
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        assertEquals("发布会", pager.getAdapter().getPageTitle(1));

        // instantiateItem returns the fragment for column 0, whose view holds that column's feed.
        RecyclerView feed = feed(((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView());
        // the first column: banner pager, a page of 10 items, the footer
        waitUntil(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 12);
        RecyclerView.Adapter adapter = feed.getAdapter();
        // Building a holder for each position's view type checks how types map to card holders
        // without binding any data: banner at 0, image at 1, three images at 2, video at 4 and
        // text at 9.
        assertTrue(adapter.onCreateViewHolder(feed, adapter.getItemViewType(0)) instanceof PagerHolder);
        assertTrue(adapter.onCreateViewHolder(feed, adapter.getItemViewType(1)) instanceof ImageHolder);
        assertTrue(adapter.onCreateViewHolder(feed, adapter.getItemViewType(2)) instanceof Image3Holder);
        assertTrue(adapter.onCreateViewHolder(feed, adapter.getItemViewType(4)) instanceof VideoHolder);
        assertTrue(adapter.onCreateViewHolder(feed, adapter.getItemViewType(9)) instanceof TextHolder);

        // Scrolling to the footer at position 11 and a little further asks for the next page. Its
        // 10 items raise the count from 12 to 22.
        feed.scrollToPosition(11);
        feed.scrollBy(0, 100);
        waitUntil(() -> adapter.getItemCount() == 22);
    }

    @Test
    public void theLanguageSwitchShowsTheEnglishHomeFeed() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The change action turns the stored language away from Chinese.
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_change));
        assertFalse(Storage.isLanguageCN());

        // A new activity is built so that startup reads the English setting: two navigation items,
        // and a feed found directly in the window.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, ((BottomNavigationView) main.findViewById(R.id.navigation)).getMenu().size());
        RecyclerView feed = feed(main.getWindow().getDecorView());
        waitUntil(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 12);
        // the banner item first, then the English column's first page (10 of 12)
        assertTrue(feed.getAdapter().onCreateViewHolder(feed, feed.getAdapter().getItemViewType(0)) instanceof PagerHolder);
    }

    @Test
    public void aDeepLinkPositionOutOfRangeOrNotANumberOpensOnHome() {
        // "9" is beyond the tab range and "x" is not a number, and both open on the home tab. The
        // position is passed as the assertion message so a failure names the case.
        for (String position : new String[]{"9", "x"}) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("app://main?argsPosition=" + position));
            MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
            assertEquals(position, R.id.navigation_home_ch,
                    ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        }
    }

    @Test
    public void theColumnsReplyAfterTheHomeTabWasLeftAndTheTabsPagesLeaveWithIt() throws Exception {
        // With no permits, the stub's /columns handler blocks until release, so the columns reply
        // is held back while the user tab is selected. Every other path goes straight to
        // NewsService.
        Semaphore columnsHeld = new Semaphore(0);
        NewsService news = new NewsService(mServer.server.url());
        mServer.server.register(NewsService.HOST, (path, params, exchange) -> {
            if ("/columns".equals(path)) columnsHeld.acquireUninterruptibly();
            news.handle(path, params, exchange);
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_user);
        // Idling lets the tab switch finish before the held reply is let through.
        shadowOf(Looper.getMainLooper()).idle();
        columnsHeld.release();
        // The wait lasts until the reply has filled App.COLUMNS; the next idle then runs whatever
        // the app posted to the main thread for it.
        waitUntil(() -> !App.COLUMNS.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        navigation.setSelectedItemId(R.id.navigation_home_ch);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Returning to home builds the four-column pager from the reply that arrived while the tab
        // was away.
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        assertEquals("发布会", pager.getAdapter().getPageTitle(1));
        navigation.setSelectedItemId(R.id.navigation_user);
        shadowOf(Looper.getMainLooper()).idle();
        // After leaving home again, no column page fragment remains in the activity's fragment
        // manager.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof HomeItemFragment);
        }
    }
}
