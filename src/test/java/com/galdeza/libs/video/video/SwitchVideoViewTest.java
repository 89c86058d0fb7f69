/*
 * Exercises SwitchVideoView's two players. switchVideo loads the next source into a second player
 * while the shown one stays on screen. The listeners append text to mEvents, which the tests poll
 * with waitUntil. switchVideoStart with a position seeks the waiting player, and the complete
 * listener reports the position it reached. switchVideoStart() then makes that player the shown
 * one and starts it. A source the platform cannot resolve reports -6002 to the error listener and
 * leaves the shown player in place.
 */
package com.galdeza.libs.video.video;

import com.galdeza.libs.video.video.base.IDataSource;
import com.galdeza.libs.video.video.base.IMediaPlayer;
import com.sydarel.newsconference.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static com.sydarel.newsconference.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A second source prepares paused, seeks, then replaces the player on screen. */
@RunWith(RobolectricTestRunner.class)
public class SwitchVideoViewTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    private SwitchVideoView mView;
    private final List<String> mEvents = new ArrayList<>();

    @Before
    public void setUp() {
        // Android's player under Robolectric: every source is a 60 s clip, prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        mView = new SwitchVideoView(RuntimeEnvironment.getApplication());
        mView.setOnSwitchVideoPreparedListener(mp -> mEvents.add("prepared"));
        // The complete listener fires once the seek is done, so its recorded position can be
        // matched against the seek target.
        mView.setOnSwitchVideoCompleteListener(mp -> mEvents.add("seeked to " + mp.getCurrentPosition()));
        mView.setOnSwitchVideoErrorListener((mp, what, extra) -> mEvents.add("error " + what));
    }

    @Test
    public void theNextVideoPreparesPausedSeeksAndThenTakesTheScreen() throws Exception {
        // Kept to prove that switchVideo alone does not replace the player on screen.
        IMediaPlayer shown = mView.getMediaPlayer();
        mView.switchVideo("http://media.example/next.mp4");
        waitUntil(() -> mEvents.contains("prepared"));
        // The switch player is prepared but not playing, waiting for switchVideoStart.
        assertFalse(mView.getSwitchMediaPlayer().isPlaying());
        assertSame(shown, mView.getMediaPlayer());

        // 30000 ms lies inside the 60 s clip the shadow reports, so the event text expected is
        // "seeked to 30000".
        mView.switchVideoStart(30000);
        waitUntil(() -> mEvents.contains("seeked to 30000"));
        mView.switchVideoStart();
        // After the start with no argument, getMediaPlayer and getSwitchMediaPlayer return the
        // same object.
        assertSame(mView.getSwitchMediaPlayer(), mView.getMediaPlayer());
        assertTrue(mView.getMediaPlayer().isPlaying());
    }

    @Test
    public void aVideoThePlatformDoesNotHaveFailsTheSwitchOnly() throws Exception {
        IMediaPlayer shown = mView.getMediaPlayer();
        mView.switchVideo(new IDataSource() {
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
        waitUntil(() -> !mEvents.isEmpty());
        // The error must be the first event, so a failed switch must not report prepared first.
        assertEquals("error -6002", mEvents.get(0));
        assertSame(shown, mView.getMediaPlayer());
    }
}
