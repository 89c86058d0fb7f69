/*
 * Checks the splash and home screens against the stub server under Robolectric. splash() is the
 * shared entry point: it empties the process's static channel lists, runs SplashActivity, declines
 * the update offer and returns the intent the splash starts. The later tests build HomeActivity
 * from that intent. The tests cover how stored and server channels merge into App.userTypes and
 * App.moreTypes, the update install, the doc tab's channel page, the voice tab's paging, and
 * whether the channel editor's choice survives a restart. Helpers find pages through two levels of
 * fragment managers, lay lists out so rows are bound, and read private library fields by
 * reflection to drive callbacks directly.
 */
package com.sydarel.newsconference.home;

import static com.sydarel.newsconference.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.StubServerRule;
import com.sydarel.newsconference.TextSizeSettings;
import com.sydarel.newsconference.bean.ClazzType;
import com.sydarel.newsconference.home.doc.DocItemFragment;
import com.sydarel.newsconference.home.voice.VoiceItemFragment;
import com.sydarel.newsconference.splash.SplashActivity;
import com.sydarel.newsconference.toolbox.widget.view.PullToRefreshRecyclerView;
import com.sydarel.newsconference.views.UpdateTest;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Version H's splash and home screen against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Gives each test a fresh stub server, with the server property set before the test and
     * cleared after it.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Builds a channel with only a title and URL. The assertions compare channels by URL alone.
     */
    private static ClazzType channel(String title, String url) {
        ClazzType type = new ClazzType();
        type.setTitle(title);
        type.setUrl(url);
        return type;
    }

    /**
     * Maps channels to their URLs in list order, so an assertion checks order as well as content.
     */
    private static List<String> urls(List<ClazzType> types) {
        List<String> urls = new ArrayList<>();
        for (ClazzType type : types) {
            urls.add(type.getUrl());
        }
        return urls;
    }

    /** Runs the splash until it starts the home screen (the process's lists as a fresh start has them). */
    private static Intent splash() throws InterruptedException {
        // These lists are static and outlive a test. They are replaced with empty ones so the
        // splash fills them the way it would in a fresh process.
        App.defaultTypes = new ArrayList<>();
        App.userTypes = new ArrayList<>();
        App.moreTypes = new ArrayList<>();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // the server's newer version is offered first: declined
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // A one-element array, because a lambda can only capture effectively final locals. It
        // carries the intent out of the wait condition.
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns. The condition therefore stores
        // what it saw instead of asking twice.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void splashMergesStoredChannelsWithTheServersAndOpensHome() throws Exception {
        // stored: the user moved 部委 before 要闻 and kept a channel the server dropped; 视频 set aside
        TextSizeSettings.saveUserTypes(new ArrayList<>(Arrays.asList(channel("部委", "wz/bw/"),
                channel("要闻", "wz/yw/"), channel("旧频道", "wz/old/"))));
        TextSizeSettings.saveMoreTypes(new ArrayList<>(Arrays.asList(channel("视频", "spzl/sp/"))));

        // The splash reads the stored lists, so they must be saved before it runs.
        Intent home = splash();

        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // the server's defaults lead, the user's own follow, new channels are added, the dropped one goes
        assertEquals(Arrays.asList("wz/yw/", "spzl/djzw/", "wz/bw/", "spzl/fbhhf/", "wz/fbhgg/", "spzl/gxzs/"), urls(App.userTypes));
        // The editor test finds spzl/sp/ in the server's available grid, yet here it stays set
        // aside because the stored list holds it. The merge keeps it out of userTypes.
        assertEquals(Arrays.asList("spzl/sp/"), urls(App.moreTypes));
    }

    @Test
    public void splashOffersTheUpdateAndInstallsTheDownloadedApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(UpdateTest.STORAGE);
        UpdateTest.installedSignedBy(app, UpdateTest.signer(UpdateTest.SERVED_APK));
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the positive button run before UpdateTest completes the
        // download.
        shadowOf(Looper.getMainLooper()).idle();
        UpdateTest.deviceDownloads(app, 0);
        // The install is recognised by the MIME type Android uses for package archives, on the
        // intent the app started.
        assertEquals("application/vnd.android.package-archive", UpdateTest.startedInstaller(app).getType());
    }

    @Test
    public void docTabShowsAChannelsPage() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, splash()).setup().get();
        waitUntil(() -> activity.findViewById(R.id.container) != null);
        ViewPager pager = activity.findViewById(R.id.container);
        // Two pages. Page 1 is the one whose list comes from a DocItemFragment.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);

        // page 1 is the conference channel: its filter row, then its first page of items
        RecyclerView[] list = new RecyclerView[1];
        // The page's view can exist before its adapter is set, so the wait covers both.
        waitUntil(() -> (list[0] = page(activity)) != null && list[0].getAdapter() != null);
        layout(list[0]);
        // 11 rows: the filter row at position 0, then a page of 10 items. The first item is
        // therefore at position 1.
        assertEquals(11, list[0].getAdapter().getItemCount());
        assertEquals("经济运行新闻发布会1", ((TextView) list[0].findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.title)).getText().toString());
    }

    /** The voice tab's track channel (13 tracks after its 推荐 block) pages until its last track, then says it is done. */
    @Test
    @SuppressWarnings("unchecked")
    public void voiceListPagesToItsLastTrack() throws Exception {
        // Robolectric's MediaPlayer shadow needs media info for a data source. Here every source
        // gets a 60000 ms duration and a 0 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, splash()).setup().get();
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        PullToRefreshRecyclerView[] view = new PullToRefreshRecyclerView[1];
        waitUntil(() -> (view[0] = voicePage(activity)) != null && view[0].getRefreshableView().getAdapter() != null);
        RecyclerView list = view[0].getRefreshableView();
        assertEquals(4 + 11, list.getAdapter().getItemCount());   // block title and 3 tracks, list title and 10 tracks
        // The pull listener is private in the library. It is read by reflection and called
        // directly, without a drag gesture.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        listener.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<RecyclerView> pull = (PullToRefreshBase.OnRefreshListener2<RecyclerView>) listener.get(view[0]);
        pull.onPullUpToRefresh(view[0]);
        // The second page adds 3 tracks, making 13 tracks and 14 rows with the list title. The
        // wait fails after 10 s if the count never reaches 18.
        waitUntil(() -> list.getAdapter().getItemCount() == 4 + 14);
        // With all 13 tracks loaded, one more pull ends in the end-of-list toast.
        pull.onPullUpToRefresh(view[0]);
        assertTrue(ShadowToast.showedToast("已经滑动到底部."));
    }

    /** The list of the voice tab's spzl/gxzs/ page, once it is shown. */
    private static PullToRefreshRecyclerView voicePage(HomeActivity activity) {
        // Each tab keeps its pages in its own child fragment manager, so both levels are walked.
        // The ARGS_POSITION check picks one page out of the voice pager. A page with no view yet
        // is skipped and null is returned, so the caller's wait polls again.
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                if (page instanceof VoiceItemFragment && page.getArguments().getInt(VoiceItemFragment.ARGS_POSITION) == 1 && page.getView() != null) {
                    return page.getView().findViewById(R.id.list);
                }
            }
        }
        return null;
    }

    /** The list of the doc tab's channel page (a DocItemFragment), once it is shown. */
    private static RecyclerView page(HomeActivity activity) {
        // Uses the same two-level walk as voicePage but takes the first DocItemFragment that has a
        // view. It returns null until then, so waitUntil keeps polling.
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                if (page instanceof DocItemFragment && page.getView() != null) {
                    return ((PullToRefreshRecyclerView) page.getView().findViewById(R.id.list)).getRefreshableView();
                }
            }
        }
        return null;
    }

    @Test
    public void channelEditorChoiceSurvivesARestart() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, splash()).setup();
        HomeActivity activity = home.get();
        // recycler1 holds the chosen channels, which back App.userTypes. recycler2 holds the
        // available ones.
        RecyclerView chosen = activity.findViewById(R.id.recycler1);
        RecyclerView available = activity.findViewById(R.id.recycler2);
        layout(chosen);
        layout(available);

        // add two channels from the available grid, then drag the last chosen one before the other
        available.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The tap changes the available grid, so it is laid out again before its new position 0 is
        // looked up.
        layout(available);
        available.findViewHolderForAdapterPosition(0).itemView.performClick();
        layout(chosen);
        // onMove is called on the helper's callback directly, because a real drag would need touch
        // events.
        ItemTouchHelper.Callback callback = callback(chosen);
        callback.onMove(chosen, chosen.findViewHolderForAdapterPosition(3), chosen.findViewHolderForAdapterPosition(2));
        // App.userTypes already reflects the move, before the screen is stopped or anything
        // restarts.
        List<String> chosenUrls = urls(App.userTypes);
        assertEquals(Arrays.asList("wz/yw/", "spzl/djzw/", "wz/bw/", "spzl/sp/"), chosenUrls);

        // The home screen is destroyed and the splash runs again, and splash() empties the static
        // lists first. The next assertion can therefore pass only from what was stored.
        home.pause().stop().destroy();
        splash();

        assertEquals(chosenUrls, urls(App.userTypes));
        // The three channels not taken stay available, in the order the server gave them.
        assertEquals(Arrays.asList("spzl/fbhhf/", "wz/fbhgg/", "spzl/gxzs/"), urls(App.moreTypes));
    }

    /**
     * Measures and lays the list out at a fixed 1080×1920, so RecyclerView binds its visible rows.
     * findViewHolderForAdapterPosition gives null for a position that was never bound.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The drag-and-swipe callback of the list's ItemTouchHelper (an item decoration of the list). */
    private static ItemTouchHelper.Callback callback(RecyclerView list) throws Exception {
        // The helper's mCallback field is private, so it is read by reflection. A list without an
        // ItemTouchHelper fails the test with an AssertionError.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                return (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no ItemTouchHelper");
    }
}
