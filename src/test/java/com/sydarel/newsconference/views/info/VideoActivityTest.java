/*
 * Drives VideoActivity under Robolectric against the rule's server. Each test opens the screen
 * through open and waits for the player inside VideoPlayerView to start. It then checks the source
 * the player was given, the related list and full-screen switch, or leaving by Up. player reaches
 * the library's media player through the view's first child, and all three tests query it.
 */
package com.sydarel.newsconference.views.info;

import static com.sydarel.newsconference.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.galdeza.libs.video.video.VideoView;
import com.galdeza.libs.video.video.base.IMediaPlayer;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.StubServerRule;
import com.sydarel.newsconference.toolbox.widget.view.VideoPlayerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Before
    public void media() {
        // Android's player under Robolectric: every source is a 60 s clip, prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * setup runs create, start and resume. The item id and the state go in as extras, while url
     * and cmscolumnid are passed as empty strings. Each call builds a fresh activity, so the tests
     * share no screen.
     */
    private static ActivityController<VideoActivity> open(String id, int state) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("argsId", id).putExtra("url", "").putExtra("argsState", state).putExtra("cmscolumnid", "");
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    /**
     * Assumes the VideoView is the view's first child; the cast fails on any other child order.
     */
    static IMediaPlayer player(VideoPlayerView view) {
        return ((VideoView) view.getChildAt(0)).getMediaPlayer();
    }

    /** A playback (state 2) of a play type 0 item: its URL, the related items, its live articles; full screen in landscape. */
    @Test
    public void playbackPlaysItsUrlWithRelatedItemsAndLiveArticles() throws Exception {
        ActivityController<VideoActivity> controller = open("n060", 2);
        VideoActivity activity = controller.get();
        VideoPlayerView view = activity.findViewById(R.id.video_player_view);
        RecyclerView list = activity.findViewById(R.id.recycler);
        // All three conditions are awaited together: playback started, the adapter attached, and
        // row 1 typed 1 as the live-articles row read below. Waiting on isPlaying alone could read
        // the list before it is filled.
        waitUntil(() -> player(view).isPlaying() && list.getAdapter() != null && list.getAdapter().getItemViewType(1) == 1);

        assertEquals(stub.server.url() + "/api.newsroom.example/media/060.mp4", player(view).getDataSource());
        // content, live articles, the 10 other replays of the column, the empty row
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals(20, list.getAdapter().getItemViewType(2));
        // findViewHolderForAdapterPosition returns only laid-out rows, so row 1 must be on screen.
        // Its container's first child is the WebView holding the articles' HTML.
        ViewGroup articles = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.expends_container);
        assertEquals("<p>对外开放发布会文字实录。</p>", shadowOf((WebView) articles.getChildAt(0)).getLastLoadDataWithBaseURL().data);

        view.getMediaController().findViewById(R.id.full).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The full button only requests landscape. The configuration change is delivered by hand,
        // and only then does the window go full screen and the list get hidden.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.GONE, list.getVisibility());
    }

    /** An item of another play type is played through its data source: the video platform's URL of its uuid. */
    @Test
    public void otherPlayTypeGoesThroughTheDataSource() throws Exception {
        // State 0 with id n061 selects the other play type. The platform URL carries v061 in its
        // path.
        VideoPlayerView view = open("n061", 0).get().findViewById(R.id.video_player_view);
        waitUntil(() -> player(view).isPlaying());

        assertEquals("http://edge1.video-platform.example/vod/v061/1/index.m3u8", player(view).getDataSource());
    }

    /** Up leaves the screen and stops the video. */
    @Test
    public void upLeavesAndReleasesThePlayer() throws Exception {
        VideoActivity activity = open("n060", 2).get();
        VideoPlayerView view = activity.findViewById(R.id.video_player_view);
        // getPlayState is awaited here rather than isPlaying, because it is the same flag asserted
        // false after Up.
        waitUntil(() -> player(view).getPlayState());

        // clickMenuItem with android.R.id.home runs the activity's options-item handling as the Up
        // arrow would.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        assertFalse(player(view).getPlayState());
    }
}
