package com.sydarel.newsconference.views.main;

import static com.sydarel.newsconference.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.StubServerRule;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.toolbox.storage.db.favor.FavorResolver;
import com.sydarel.newsconference.views.MainActivity;
import com.sydarel.newsconference.views.main.audio.AudioListFragment;
import com.sydarel.newsconference.views.main.audio.AudioListenFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AudioFragmentTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /** What the audio player was handed, in order. */
    private final List<DataSource> handed = new ArrayList<>();
    private View listen;
    private RecyclerView list;

    @Before
    public void openAudioTab() throws Exception {
        // Android's player under Robolectric: every source is a 60 s clip, prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            handed.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setData(Uri.parse("app://main?argsPosition=2"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
        Fragment audio = main.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment page : audio.getChildFragmentManager().getFragments()) {
            if (page instanceof AudioListenFragment) listen = page.getView();
            if (page instanceof AudioListFragment) list = ((PullToRefreshRecyclerView) page.getView().findViewById(R.id.recycler_refresh)).getRefreshableView();
        }
    }

    private void waitPlaying(String title, String id) throws InterruptedException {
        // Builds the DataSource from the same URL form the player receives, e.g. /media/078.mp4
        // for item 078, so equals can compare them.
        DataSource url = DataSource.toDataSource(stub.server.url() + "/api.newsroom.example/media/" + id + ".mp4");
        // All three conditions are needed. The title and the selected play button show the page's
        // state, and the last handed source shows what the player actually loaded.
        waitUntil(() -> title.equals(text(R.id.title)) && listen.findViewById(R.id.play).isSelected()
                && url.equals(handed.get(handed.size() - 1)));
    }

    private String text(int id) {
        return ((TextView) listen.findViewById(id)).getText().toString();
    }

    private void idle(int seconds) {
        // idleFor advances the looper's clock, so the playback position moves by that many
        // seconds; 0 only runs what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @SuppressWarnings("unchecked")
    private void tapRow(int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates and binds a fresh holder instead of a laid-out one, so rows off screen can be
        // clicked too.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        row.itemView.performClick();
    }

    /** The listen page plays the list's first item; a top replaces the queue; back 15 s, seek, next, end of a track, favourite, share. */
    @Test
    public void listenPlaysTheQueueAndItsControlsMoveThroughIt() throws Exception {
        waitPlaying("经济运行音频1", "077");
        // Row 1 typed 2 shows the tops are loaded before one is tapped.
        waitUntil(() -> list.getAdapter().getItemViewType(1) == 2);
        tapRow(2);   // the second top
        waitPlaying("对外开放音频2", "078");

        idle(40);
        assertEquals("00:40", text(R.id.current_time));
        // Going back 15 s from 00:40 gives 00:25.
        listen.findViewById(R.id.preview).performClick();
        idle(0);
        assertEquals("00:25", text(R.id.current_time));
        SeekBar seekBar = listen.findViewById(R.id.seekBar);
        // A user change to progress 500 lands in the middle of the 60 s clip, 00:30.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
        idle(0);
        assertEquals("00:30", text(R.id.current_time));

        listen.findViewById(R.id.next).performClick();
        waitPlaying("教育改革音频3", "079");
        listen.findViewById(R.id.text_collection).performClick();
        listen.findViewById(R.id.text_share).performClick();

        idle(61);   // the track ends: the next one in the queue, past its end the list's next page
        waitPlaying("教育改革音频11", "087");
        // The favourite mark goes with the track, so the new track shows it cleared while n079
        // stays stored.
        assertFalse(listen.findViewById(R.id.text_collection).isSelected());
        // Reads page 1 of the stored favourites, ten rows, straight from the content resolver.
        List<News> favourites = FavorResolver.newHelper().getPage(RuntimeEnvironment.getApplication().getContentResolver(), 1, 10);
        assertEquals("n079", favourites.get(0).getCmsContentId());
        assertEquals("audio", favourites.get(0).getType());
        assertEquals("分享功能不可用", ShadowToast.getTextOfLatestToast());
    }

    /** Past the end of the queue the next page is fetched and played; after a short page the end is told. */
    @Test
    public void pastTheQueueTheNextPageIsFetchedUntilAShortPage() throws Exception {
        waitPlaying("经济运行音频1", "077");
        // More than 14 rows means the first page's ten items are in, after the two titles and
        // three tops.
        waitUntil(() -> list.getAdapter().getItemCount() > 14);
        tapRow(14);   // after the two titles and three tops: the tenth, last item of the first page
        waitPlaying("对外开放音频10", "086");
        View next = listen.findViewById(R.id.next);
        next.performClick();
        // n087 is only reachable once the next page has been fetched.
        waitPlaying("教育改革音频11", "087");
        next.performClick();
        next.performClick();
        // The second page holds three items, 087 to 089. It is shorter than the first page's ten,
        // so it ends the list and the next tap only raises the no-more toast.
        waitPlaying("生态保护音频13", "089");
        next.performClick();
        idle(0);
        assertEquals("没有更多新声了", ShadowToast.getTextOfLatestToast());
    }
}
