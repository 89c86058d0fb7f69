/*
 * Tests the live tab of MainActivity and LiveActivity against the rule's server. Every request for
 * NewsService.HOST passes through the handler set up in @Before. That handler counts /liveArticles
 * calls in polls, and while noLive is set it answers /live with 404, so one test sees the list
 * with and without live info. Rows are built and clicked off screen through row, and the intents
 * they start are read back from the shadow activity. The live screen is then built from such an
 * intent.
 */
package com.sydarel.newsconference.views.main;

import static com.sydarel.newsconference.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galdeza.libs.video.video.VideoView;
import com.galdeza.libs.video.video.base.IMediaPlayer;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.StubServerRule;
import com.sydarel.newsconference.entity.LiveInfo;
import com.sydarel.newsconference.toolbox.widget.view.VideoPlayerView;
import com.sydarel.newsconference.views.MainActivity;
import com.sydarel.newsconference.views.info.ArticleActivity;
import com.sydarel.newsconference.views.info.LiveActivity;
import com.sydarel.newsconference.views.info.VideoActivity;
import com.sydarel.stubserver.NewsService;
import com.sydarel.stubserver.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class LiveFragmentTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /** The requests for the live's text updates. */
    private final AtomicInteger polls = new AtomicInteger();
    /** While set, the server has no live info. */
    private final AtomicBoolean noLive = new AtomicBoolean();

    @Before
    public void setUp() throws Exception {
        // Every media source is a 60 s clip prepared at once, so the players start without real
        // streams.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        NewsService news = new NewsService(stub.server.url());
        // The handler wraps a NewsService bound to the server URL, which answers everything except
        // the 404 case.
        stub.server.register(NewsService.HOST, (path, params, exchange) -> {
            // Each /liveArticles request is counted before it is answered.
            if ("/liveArticles".equals(path)) polls.incrementAndGet();
            if ("/live".equals(path) && noLive.get()) {
                StubServer.send(exchange, 404, "{\"code\":404}");
            } else {
                news.handle(path, params, exchange);
            }
        });
    }

    /** The row at a position as the list builds and binds it. */
    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder of the row's view type, bound to that position, carries the click
        // listener the adapter sets.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static Intent clickAndGetStarted(Activity activity, RecyclerView list, int position) {
        row(list, position).itemView.performClick();
        // getNextStartedActivity consumes the recorded intent, so the intents of successive clicks
        // are read one at a time, in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static IMediaPlayer player(Activity activity) {
        // Reaches the library player as the VideoPlayerView's first child, the same way
        // VideoActivityTest does.
        return ((VideoView) ((VideoPlayerView) activity.findViewById(R.id.video_player_view)).getChildAt(0)).getMediaPlayer();
    }

    private static ViewGroup liveArticles(RecyclerView list) throws InterruptedException {
        // Row 1 typed 1 is the live articles row. findViewHolderForAdapterPosition stays null
        // until that row is laid out, so the holder is awaited too.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemViewType(1) == 1
                && list.findViewHolderForAdapterPosition(1) != null);
        return (ViewGroup) list.findViewHolderForAdapterPosition(1).itemView;
    }

    private static RecyclerView liveTab(MainActivity main, int noticeRow) throws InterruptedException {
        RecyclerView list = ((PullToRefreshRecyclerView) main.findViewById(R.id.recycler_refresh)).getRefreshableView();
        // noticeRow is 1 when live info heads the list and 0 without it; requiring more than two
        // rows makes sure the replays are in as well.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2
                && list.getAdapter().getItemViewType(noticeRow) == 1);
        return list;
    }

    private static MainActivity openLiveTab() {
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setData(Uri.parse("app://main?argsPosition=1"));
        return Robolectric.buildActivity(MainActivity.class, tab).setup().get();
    }

    /** Live tab: live info, notice, replays; the live plays its URL and its text updates are polled while live. */
    @Test
    public void liveTabOpensTheLiveWhichPlaysAndPollsItsArticles() throws Exception {
        MainActivity main = openLiveTab();
        RecyclerView list = liveTab(main, 1);

        // With live info the rows are: 0 the live, 1 the notice, 2 and 3 replays.
        Intent notice = clickAndGetStarted(main, list, 1);
        assertEquals(ArticleActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("n070", notice.getStringExtra("argsId"));
        Intent pictureReplay = clickAndGetStarted(main, list, 2);
        assertEquals(VideoActivity.class.getName(), pictureReplay.getComponent().getClassName());
        assertEquals(3, pictureReplay.getIntExtra("argsState", -1));
        assertEquals("n060", clickAndGetStarted(main, list, 3).getStringExtra("argsId"));

        Intent live = clickAndGetStarted(main, list, 0);
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class, live).setup().get();
        waitUntil(() -> player(activity).isPlaying());
        assertEquals(stub.server.url() + "/api.newsroom.example/media/live.m3u8", player(activity).getDataSource());

        ViewGroup articles = liveArticles(activity.findViewById(R.id.recycler));
        // The screen polls once on opening, and tapping the expand control polls again, bringing
        // the count to 2.
        waitUntil(() -> polls.get() == 1);
        articles.findViewById(R.id.expends_webView).performClick();
        waitUntil(() -> polls.get() == 2);
        WebView text = (WebView) ((ViewGroup) articles.findViewById(R.id.expends_container)).getChildAt(0);
        assertEquals("<p>发言人介绍情况。</p><p>发布会开始。</p>", shadowOf(text).getLastLoadDataWithBaseURL().data);
        articles.findViewById(R.id.expends_webView).performClick();

        // without live info the notice heads the list and still opens as a preview article
        noLive.set(true);
        MainActivity again = openLiveTab();
        // Without live info the notice is row 0 and still opens ArticleActivity.
        assertEquals(ArticleActivity.class.getName(), clickAndGetStarted(again, liveTab(again, 0), 0).getComponent().getClassName());
    }

    /** A replay whose URL is no http address plays it as a video of the video platform, and its text updates are not polled. */
    @Test
    public void replayIdPlaysThroughTheDataSourceWithoutPolling() throws Exception {
        LiveInfo replay = new LiveInfo();
        // The replay is built in the test and passed as argsEntity, so no /live answer decides
        // what plays. Its video URL v060 is not an http address.
        replay.setStatus(4);
        replay.setVideoUrl("v060");
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("argsEntity", replay)).setup().get();
        waitUntil(() -> player(activity).isPlaying());
        // The id v060 goes into the platform's path.
        assertEquals("http://edge1.video-platform.example/vod/v060/2/index.m3u8", player(activity).getDataSource());

        ViewGroup articles = liveArticles(activity.findViewById(R.id.recycler));
        // The articles are still fetched once when the screen opens.
        waitUntil(() -> polls.get() == 1);
        articles.findViewById(R.id.expends_webView).performClick();
        // A real 500 ms sleep and a looper drain give any poll the tap might start time to run.
        // The count stays 1 even though the control shows as selected.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, polls.get());
        assertTrue(articles.findViewById(R.id.expends_webView).isSelected());
    }
}
