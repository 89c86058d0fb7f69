/*
 * Exercises the news filter flow. HomeFilterActivity opens a picker screen for each select box,
 * and the picked value comes back through receiveResult. Search then starts
 * HomeFilterResultActivity, whose paged list results reads to the end. choose and pick replay each
 * for-result round trip by hand, because Robolectric only records started activities; text finds
 * the row to tap by its visible label. The last two tests drive the time and list pickers directly
 * with their own intents.
 */
package com.sydarel.newsconference.views.info.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.StubServerRule;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.entity.http.req.FilterRequestEntity;
import com.sydarel.newsconference.views.holder.news.card.NewsActionTopHolder;
import com.sydarel.newsconference.views.info.filter.options.HomeFilterListActivity;
import com.sydarel.newsconference.views.info.filter.options.HomeFilterTimeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvidor.library.list.MlRefreshLoaderAdapter;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.sydarel.newsconference.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFilterActivityTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Does a depth-first, pre-order search for the first TextView whose text equals the string;
     * contentEquals compares any CharSequence, spans included. Returns null when nothing in the
     * tree matches, which the waitUntil in choose relies on while rows load.
     */
    private static TextView text(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a select box of the filter screen, picks the row with the given name and hands the choice back. */
    private static void choose(HomeFilterActivity filter, int picker, String name) throws Exception {
        ((ViewGroup) filter.findViewById(picker)).getChildAt(1).performClick();
        // The picker was only recorded, not launched. Its intent is kept so receiveResult can
        // match the answer to this request.
        ShadowActivity.IntentForResult started = shadowOf(filter).getNextStartedActivityForResult();
        Activity options = pick(started);
        View decor = options.getWindow().getDecorView();
        // The picker's rows come from the server, so the label may not exist yet.
        waitUntil(() -> text(decor, name) != null);
        View row = text(decor, name);
        // The matching TextView sits inside the clickable row, so the loop climbs to the nearest
        // ancestor that has a click listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Hands the picker's result intent to the filter screen as if the picker had finished with
        // RESULT_OK.
        shadowOf(filter).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(options).getResultIntent());
    }

    /** Opens the picker the filter screen started. */
    @SuppressWarnings("unchecked")
    private static Activity pick(ShadowActivity.IntentForResult started) throws Exception {
        // Builds whichever activity class the intent's component names; the cast is unchecked
        // because the class is looked up by name at run time.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName()),
                started.intent).setup().get();
    }

    /** The ids the result screen shows for the request, once every page is in; the empty state only when none. */
    @SuppressWarnings("unchecked")
    private static List<String> results(Intent intent) throws InterruptedException {
        HomeFilterResultActivity result = Robolectric.buildActivity(HomeFilterResultActivity.class, intent).setup().get();
        RecyclerView list = ((PullToRefreshRecyclerView) result.findViewById(R.id.recycler_refresh)).getRefreshableView();
        // Each pass scrolls to the last item while the adapter holds values and is not at its end,
        // which makes the list load its next page. isEnd turning true means every page is in. An
        // empty first answer never scrolls and relies on the adapter reaching its end by itself.
        waitUntil(() -> {
            MlRefreshLoaderAdapter<News> adapter = (MlRefreshLoaderAdapter<News>) list.getAdapter();
            if (adapter != null && adapter.getValuesCount() > 0 && !adapter.isEnd()) {
                list.scrollToPosition(adapter.getItemCount() - 1);
            }
            return adapter != null && adapter.isEnd();
        });
        List<String> ids = new ArrayList<>();
        for (News news : ((MlRefreshLoaderAdapter<News>) list.getAdapter()).getValues()) {
            ids.add(news.getCmsContentId());
        }
        // Ties the empty view to the result: VISIBLE for no ids, GONE otherwise (GONE for the
        // one-id list [n033], for example).
        assertEquals(ids.isEmpty() ? View.VISIBLE : View.GONE, result.findViewById(R.id.empty).getVisibility());
        return ids;
    }

    @Test
    public void choicesFromEveryPickerGiveExactlyTheMatchingItems() throws Exception {
        // A bare Activity hosts the holder so the intent its action button starts can be captured
        // and reused to open the filter screen.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        new NewsActionTopHolder(new FrameLayout(home)).action.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        HomeFilterActivity filter = Robolectric.buildActivity(HomeFilterActivity.class, open).setup().get();

        choose(filter, R.id.department_picker, "商务部");
        choose(filter, R.id.spokesman_picker, "李华");
        choose(filter, R.id.media_picker, "人民日报");
        filter.findViewById(R.id.time_picker).performClick();
        ShadowActivity.IntentForResult timeStarted = shadowOf(filter).getNextStartedActivityForResult();
        HomeFilterTimeActivity time = (HomeFilterTimeActivity) pick(timeStarted);
        NumberPicker year = time.findViewById(R.id.year);
        NumberPicker month = time.findViewById(R.id.month);
        // Calls the pickers' change listeners as a user scroll would, choosing year 2019 and month
        // 10.
        shadowOf(year).getOnValueChangeListener().onValueChange(year, year.getValue(), 2019);
        shadowOf(month).getOnValueChangeListener().onValueChange(month, month.getValue(), 10);
        time.findViewById(R.id.action_done).performClick();
        shadowOf(filter).receiveResult(timeStarted.intent, Activity.RESULT_OK, shadowOf(time).getResultIntent());
        ((EditText) filter.findViewById(R.id.search_key)).setText("新闻发布会");

        filter.findViewById(R.id.action_search).performClick();
        // The three picked names, the month and the keyword together match only n033.
        assertEquals(Arrays.asList("n033"), results(shadowOf(filter).getNextStartedActivity()));

        // Reset: the keyword alone, over the column's two pages.
        filter.findViewById(R.id.action_reset).performClick();
        filter.findViewById(R.id.action_search).performClick();
        // Twelve ids, n024 through n035, in the server's page order; results had to scroll to
        // reach the second page.
        assertEquals(Arrays.asList("n024", "n025", "n026", "n027", "n028", "n029", "n030", "n031", "n032", "n033", "n034", "n035"),
                results(shadowOf(filter).getNextStartedActivity()));
    }

    @Test
    public void mediaAreasWholeYearsPartNamesAndNoMatch() throws Exception {
        // Local media sit in the picker's second tab (the server's area 3).
        HomeFilterActivity filter = Robolectric.buildActivity(HomeFilterActivity.class).setup().get();
        choose(filter, R.id.media_picker, "北京日报");
        ((EditText) filter.findViewById(R.id.search_key)).setText("发布会");
        filter.findViewById(R.id.action_search).performClick();
        // The local medium and the shorter keyword match only n030.
        assertEquals(Arrays.asList("n030"), results(shadowOf(filter).getNextStartedActivity()));

        // A whole year and part of a department's name, as typed in the list's search box.
        FilterRequestEntity request = new FilterRequestEntity();
        // The request is built directly instead of through the filter screen. This lets it carry a
        // year with no month and part of a department name.
        request.setKeyWords("发布会");
        request.setMac("外交");
        request.setTime("2018年");
        Intent intent = new Intent(filter, HomeFilterResultActivity.class);
        assertEquals(Arrays.asList("n028"), results(intent.putExtra("argsEntity", request)));

        request.setTime("2016年");
        // putExtra with the same key replaces the earlier extra. The year 2016 matches nothing, so
        // results also checks that the empty view shows.
        assertEquals(Arrays.asList(), results(intent.putExtra("argsEntity", request)));
    }

    @Test
    public void aWholeYearReopensAsThatYearAndComesBackUnchanged() {
        // The options action string is the time to preselect, a year with no month.
        HomeFilterTimeActivity time = Robolectric.buildActivity(HomeFilterTimeActivity.class,
                new Intent().putExtra("argsOptionsAction", "2018年")).setup().get();
        assertEquals(2018, ((NumberPicker) time.findViewById(R.id.year)).getValue());
        // Month 0 goes with the whole-year string: the picker shows it on the way in, and done
        // gives back 2018年 unchanged.
        assertEquals(0, ((NumberPicker) time.findViewById(R.id.month)).getValue());
        time.findViewById(R.id.action_done).performClick();
        assertEquals("2018年", shadowOf(time).getResultIntent().getStringExtra("argsOptionsAction"));
    }

    @Test
    public void aWiderListSearchShowsAllItsMatchesAndClearingShowsTheListOnce() throws Exception {
        // argsOptions is a string resource id that selects the department list, whose four rows
        // come from the server.
        HomeFilterListActivity list = Robolectric.buildActivity(HomeFilterListActivity.class,
                new Intent().putExtra("argsOptions", R.string.filter_options_department)).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4);
        EditText edit = list.findViewById(R.id.edit);
        edit.setText("商务部");
        // Filtering by the typed text takes effect at once: 商务部 leaves one row and 部 leaves three.
        assertEquals(1, rows.getAdapter().getItemCount());
        edit.setText("部");
        assertEquals(3, rows.getAdapter().getItemCount());
        edit.setText("");
        waitUntil(() -> rows.getAdapter().getItemCount() == 4);
        // The real sleep and the looper drain let any delayed work from the clear run. The count
        // must still be 4, with no second copy of the list appended.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, rows.getAdapter().getItemCount());
    }
}
