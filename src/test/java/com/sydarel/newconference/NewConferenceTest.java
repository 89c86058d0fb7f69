/*
 * Runs the app's screens under Robolectric against a StubServer that serves the conference service
 * at ConferenceService.HOST. The year parameter of each request is recorded in answered. Tests
 * open activities or fragments, click menu rows and list items, and fake pull gestures with
 * pull(). They use await() to run the main looper until a reply shows on screen. openRow and
 * pickYear each wait first for the load already in flight, so that an earlier reply cannot
 * overwrite the one under test. The answered set is static and is cleared in tearDown.
 */
package com.sydarel.newconference;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sydarel.newconference.activity.LiveDocActivity;
import com.sydarel.newconference.activity.MainActivity;
import com.sydarel.newconference.activity.MediaPlayerActivity;
import com.sydarel.newconference.util.ConfigStorage;
import com.sydarel.newconference.activity.NewsVideoViewActivity;
import com.sydarel.newconference.activity.SplashActivity;
import com.sydarel.newconference.adapter.ConfigListAdapter;
import com.sydarel.newconference.domain.HeadlineInfo;
import com.sydarel.newconference.domain.LiveInfo;
import com.sydarel.newconference.domain.NewsInfo;
import com.sydarel.newconference.fragment.LevelListItem;
import com.sydarel.newconference.fragment.LiveAboutFragment;
import com.sydarel.newsconference.R;
import com.sydarel.stubserver.ConferenceService;
import com.sydarel.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Version N against the stub server's conference service. */
@RunWith(RobolectricTestRunner.class)
public class NewConferenceTest {

    private StubServer server;
    /** The years the conference service has answered for. */
    private static final Set<String> answered = ConcurrentHashMap.newKeySet();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ConferenceService conference = new ConferenceService();
        server.register(ConferenceService.HOST, (path, params, exchange) -> {
            conference.handle(path, params, exchange);
            // The year is added only after the service has handled the request, so a year in the
            // set means its request was served.
            answered.add(params.get("year"));
        });
        System.setProperty("newsconference.server", server.url());
    }

    @After
    public void tearDown() {
        answered.clear();
        server.stop();
    }

    @Test
    public void splashOpensTheSlidingMenuScreenOnTheLiveConference() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of looper time let the splash's delayed posts run before the next started
        // activity is read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the detail tab: under Robolectric the reply can come before the window is shown
        main.findViewById(R.id.frag_live_tv_detail).performClick();
        // The view's presence is checked before its text, since text() would fail on a view the
        // detail tab has not yet created.
        await(() -> main.findViewById(R.id.frag_live_detail_tv_subject) != null
                && "2015年第四季度例行新闻发布会".equals(text(main, R.id.frag_live_detail_tv_subject)));
    }

    @Test
    public void replaysComeByYearInPagesAndOpenTheReplayScreen() {
        MainActivity main = openRow(1);
        pickYear(main, "2015");
        PullToRefreshListView refresh = main.findViewById(R.id.refresh_list);
        ListView list = refresh.getRefreshableView();
        // Waits for 20 rows, the first page for 2015. After the pull below, the adapter holds 2
        // rows.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        assertEquals("经济运行情况新闻发布会", ((NewsInfo) list.getAdapter().getItem(0)).getTitle());

        // Clicks row 1. The replay screen receives that row's NewsInfo as the newsInfo extra.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent replay = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewsVideoViewActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals("对外开放新闻发布会", ((NewsInfo) replay.getSerializableExtra("newsInfo")).getTitle());

        // Pulling from the top of the list starts the next load, which is checked below.
        pull(refresh);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("年度回顾新闻发布会", ((NewsInfo) list.getAdapter().getItem(1)).getTitle());
    }

    @Test
    public void headlinesComeByYearAndOpenTheirDetail() {
        MainActivity main = openRow(3);
        pickYear(main, "2015");
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.refresh_list)).getRefreshableView();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("惠及各国人民 共筑美好未来", ((HeadlineInfo) list.getAdapter().getItem(0)).getTittle());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The headline detail opens inside MainActivity, so both the content and the title are
        // read from main.
        await(() -> main.findViewById(R.id.frag_headline_detail_content) != null
                && text(main, R.id.frag_headline_detail_content).contains("论坛为汇聚思想、凝聚共识搭建平台。"));
        assertEquals("惠及各国人民 共筑美好未来", main.getTitle().toString());
    }

    @Test
    public void aTranscriptOfTheYearOpensInItsScreen() {
        MainActivity main = openRow(2);
        pickYear(main, "2015");
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.refresh_list)).getRefreshableView();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric does not launch the started intent, so the transcript screen is built from
        // it by hand.
        LiveDocActivity doc = Robolectric.buildActivity(LiveDocActivity.class, opened).setup().get();
        assertEquals("第四季度例行新闻发布会文字实录", text(doc, R.id.frag_headline_detail_title));
        await(() -> text(doc, R.id.frag_headline_detail_content).contains("今天介绍第四季度工作情况"));
    }

    @Test
    public void backBeforeTheSurfaceExistsReturnsTheStartPosition() {
        // Robolectric never creates the surface, so there is no player yet.
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class,
                MediaPlayerActivity.createIntent(RuntimeEnvironment.getApplication(), "http://media.example/v.mp4", 4, 1234L))
                .setup().get();
        // Back is sent straight to onKeyDown while there is still no player.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        // The result carries code 111. The position in media_position is the 1234 start position
        // given to createIntent, since no playback has happened.
        assertEquals(111, Shadows.shadowOf(player).getResultCode());
        assertEquals(1234L, Shadows.shadowOf(player).getResultIntent().getLongExtra("media_position", -1));
    }

    @Test
    public void aPullOnAnAboutPageWithoutDocumentsEndsAndALateLiveInfoStartsNoPlayer() {
        // Replaces the handler for this test only: /live/about answers an empty list, and every
        // other path goes to a fresh ConferenceService. This handler does not record years in
        // answered.
        server.register(ConferenceService.HOST, (path, params, exchange) -> {
            if ("/live/about".equals(path)) {
                StubServer.send(exchange, 200, "[]");
            } else {
                new ConferenceService().handle(path, params, exchange);
            }
        });
        List<String> played = new CopyOnWriteArrayList<>();
        // Every source the shadow player is asked about is recorded, so any player started later
        // shows up in played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source.toString());
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        LiveAboutFragment about = LiveAboutFragment.newInstance(null);
        // commitNow attaches the fragment synchronously, so its views can be found on the next
        // line.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, about).commitNow();
        PullToRefreshScrollView scroll = host.get().findViewById(R.id.frag_live_about_scroll);
        // Waits for the empty about list to be shown before pulling.
        await(() -> "暂无直播，请耐心等候...".equals(text(host.get(), R.id.frag_live_detail_tv_content)));
        pull(scroll);
        // The pull must start a refresh, and the empty reply must end it.
        assertTrue(scroll.isRefreshing());
        await(() -> !scroll.isRefreshing());

        // the live info's reply comes after the screen was left
        int started = played.size();
        // The host goes through pause, stop and destroy before the reply is delivered by hand.
        host.pause().stop().destroy();
        LiveInfo info = new LiveInfo();
        info.setLiveUrl("http://media.example/live.m3u8");
        // onResponse is called straight on the fragment, in the same way a late reply would reach
        // it.
        about.onResponse(info);
        // No source reached the player after the screen was destroyed.
        assertEquals(started, played.size());
    }

    private static MainActivity openRow(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the live screen it opens on has its live info before another row replaces it
        await(() -> ConfigStorage.read(main, "liveinfo.config") != null);
        // Runs what the stored live info posted, before the menu click replaces the live screen.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ListView menu = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
        // The row is clicked by position, and the same index is passed as its id.
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void pickYear(MainActivity main, String year) {
        // the list's first load (the newest year) is answered before another year is picked
        await(() -> answered.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The year list is the view with id content. Each entry is wrapped in a LevelListItem, and
        // only ConfigListAdapter.Item entries carry a name to match the year.
        ListView drawer = main.findViewById(R.id.content);
        for (int i = 0; i < drawer.getCount(); i++) {
            Object item = ((LevelListItem) drawer.getItemAtPosition(i)).getItem();
            if (item instanceof ConfigListAdapter.Item && ((ConfigListAdapter.Item) item).getName().equals(year)) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                return;
            }
        }
        // Reached only if no entry in the drawer is named for the year.
        fail("no year " + year);
    }

    /** A finger pulling the list down from its top. */
    private static void pull(View view) {
        // All events share one timestamp. The drag goes from y 10 to y 600, with 20 move events 30
        // px apart.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 600, 0));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper (server replies, image threads) until the condition holds, for 10 s at most. */
    private static void await(BooleanSupplier condition) {
        // There are 200 rounds of 100 ms looper time plus a 50 ms real sleep. That gives up to 20
        // s of looper time and about 10 s of wall time for other threads to post their results.
        for (int i = 0; i < 200; i++) {
            // Looper time is advanced so delayed posts run. The sleep below gives the other
            // threads real time to post.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Rethrown unchecked so that await needs no throws clause in the tests.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
