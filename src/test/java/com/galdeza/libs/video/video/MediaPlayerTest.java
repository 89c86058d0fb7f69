/*
 * Plays IDataSource objects through the app's MediaPlayer against a StubServer, whose URL goes
 * into the newsconference.server property before Config.init. Robolectric's shadow player is
 * configured in setUp so that any source the player resolves prepares straight away. The listeners
 * set prepared and error, and awaitPreparedOrError pumps the main looper until one of them changes
 * or 10 s pass. A live activity id must resolve to the scheduled stream URL, and an unknown vod id
 * must reach the error listener with -6002.
 */
package com.galdeza.libs.video.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdeza.libs.util.Config;
import com.galdeza.libs.video.model.LiveInfoData;
import com.galdeza.libs.video.video.base.IDataSource;
import com.sydarel.newsconference.App;
import com.sydarel.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {
    private StubServer stub;
    private MediaPlayer player;
    private boolean prepared;
    /**
     * Stays 0 until the error listener fires, so 0 also means "no error yet" in the wait loop.
     */
    private int error;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start(0);
        System.setProperty("newsconference.server", stub.url());
        Config.init(RuntimeEnvironment.getApplication(), App.APP_ID);
        // Android's player under Robolectric: every source is a 60 s clip, prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        player = new MediaPlayer(RuntimeEnvironment.getApplication());
        player.setOnPreparedListener(mp -> prepared = true);
        player.setOnErrorListener((mp, what, extra) -> {
            error = what;
            // Returning true tells Android's player that the error was handled.
            return true;
        });
    }

    @After
    public void tearDown() {
        player.release();
        System.clearProperty("newsconference.server");
        stub.stop();
    }

    /** The requests answer on OkHttp's thread and are posted to the main looper. */
    private void awaitPreparedOrError() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Nothing is asserted here. A timeout shows up as the test's own check of prepared or
        // error failing.
        while (!prepared && error == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void liveDataSourcePlaysTheStreamThePlatformSchedules() throws Exception {
        LiveInfoData live = new LiveInfoData();
        live.setActivityId("act20190601");

        player.setDataSource(live);
        awaitPreparedOrError();

        assertTrue(prepared);
        // getDataSource gives the URL resolved from the live activity id, not the id itself.
        assertEquals("rtmp://edge1.video-platform.example/live/ch1001_2", player.getDataSource());
    }

    @Test
    public void unknownVideoReachesTheErrorListener() throws Exception {
        // An anonymous source, so the id v999, the type vod and the rate 2 can be given directly.
        player.setDataSource(new IDataSource() {
            @Override
            public String getDataSourceId() {
                return "v999";
            }

            @Override
            public String getDataSourceRate() {
                return "2";
            }

            @Override
            public String getDataSourceType() {
                return "vod";
            }
        });
        awaitPreparedOrError();

        // -6002 arrives as the listener's what when the vod id cannot be resolved.
        assertEquals(-6002, error);
    }
}
