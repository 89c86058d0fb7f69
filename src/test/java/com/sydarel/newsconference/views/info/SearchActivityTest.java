/*
 * Tests SearchActivity against the stub server: a keyword search, its narrowing by year and video
 * chips, an empty result, and the stored search history. open builds the screen and waits for the
 * year chips and the search view. results keeps scrolling the list to its last item until the
 * adapter reports its end, then returns the content ids in list order. chip finds a chip's title
 * view by its text across the rows of one table.
 */
package com.sydarel.newsconference.views.info;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.StubServerRule;
import com.sydarel.newsconference.entity.News;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvidor.library.list.MlRefreshLoaderAdapter;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.sydarel.newsconference.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private SearchActivity open() throws InterruptedException {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TableLayout times = activity.findViewById(R.id.table_times);
        // The year table gets its children only once the chips have loaded, so it shows the screen
        // is ready.
        waitUntil(() -> times.getChildCount() > 0 && activity.findViewById(R.id.search) != null);
        return activity;
    }

    /** The ids of the results, once every page is in (the list is scrolled to its end for the next page). */
    @SuppressWarnings("unchecked")
    private static List<String> results(SearchActivity activity) throws InterruptedException {
        RecyclerView list = ((PullToRefreshRecyclerView) activity.findViewById(R.id.recycler_refresh)).getRefreshableView();
        waitUntil(() -> {
            // Right after a search, the list may not yet have its loader adapter.
            if (!(list.getAdapter() instanceof MlRefreshLoaderAdapter)) {
                return false;
            }
            MlRefreshLoaderAdapter<News> adapter = (MlRefreshLoaderAdapter<News>) list.getAdapter();
            // While more pages remain, each round scrolls to the last item to pull the next page.
            // The condition holds only with at least one value and the end reached, so a search
            // with no results never satisfies it.
            if (adapter.getValuesCount() > 0 && !adapter.isEnd()) {
                list.scrollToPosition(adapter.getItemCount() - 1);
            }
            return adapter.getValuesCount() > 0 && adapter.isEnd();
        });
        List<String> ids = new ArrayList<>();
        for (News news : ((MlRefreshLoaderAdapter<News>) list.getAdapter()).getValues()) {
            ids.add(news.getCmsContentId());
        }
        return ids;
    }

    /** The filter chip of a table with the given text. */
    private static View chip(SearchActivity activity, int table, String text) {
        // The table's children are rows, and each cell holds a view with id title; contentEquals
        // compares the text content.
        ViewGroup rows = activity.findViewById(table);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                TextView title = row.getChildAt(c).findViewById(R.id.title);
                if (text.contentEquals(title.getText())) {
                    return title;
                }
            }
        }
        // The missing chip's text becomes the failure message.
        throw new AssertionError(text);
    }

    @Test
    public void keywordThenYearAndObjectChipsReturnExactlyTheMatchesPaged() throws Exception {
        SearchActivity activity = open();
        SearchView search = activity.findViewById(R.id.search);
        search.setQuery("经济运行", true);
        // Eleven ids arrive across several pages, in the server's order.
        assertEquals(Arrays.asList("n001", "n009", "n017", "n024", "n032", "n036", "n042", "n059", "n067", "n077", "n085"),
                results(activity));

        chip(activity, R.id.table_times, "2019").performClick();
        chip(activity, R.id.table_video, "回放").performClick();
        // The chips apply only on submit, which narrows the 11 matches to 2 of them.
        activity.findViewById(R.id.submit).performClick();
        assertEquals(Arrays.asList("n059", "n067"), results(activity));
    }

    @Test
    public void emptySearchShowsEmptyStateAndHistoryIsKeptReusedAndCleared() throws Exception {
        SearchActivity first = open();
        SearchView search = first.findViewById(R.id.search);
        search.setQuery("经济运行", true);
        // The first search completes, and so stores its key, before the second one runs.
        results(first);
        search.setQuery("无此内容", true);
        TextView empty = first.findViewById(R.id.empty);
        // The test waits on the empty text instead of calling results, because a search with zero
        // values would never satisfy results.
        waitUntil(() -> first.getString(R.string.empty_search_text).contentEquals(empty.getText()));
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.recycler_refresh).getVisibility());

        // The screen again: the keys come back newest first, between the title and the clear row.
        SearchActivity again = open();
        RecyclerView list = ((PullToRefreshRecyclerView) again.findViewById(R.id.recycler_refresh)).getRefreshableView();
        // The four rows are a title, two keys and a clear row; a bound holder at position 3 means
        // the clear row can be tapped.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4
                && list.findViewHolderForAdapterPosition(3) != null);
        assertEquals("无此内容", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.search)).getText().toString());
        // Position 2 holds the older key, the first search, and tapping it runs that search again
        // with the same 11 results.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(11, results(again).size());

        ((SearchView) again.findViewById(R.id.search)).setQuery("", false);
        // Emptying the query brings back the history, where the key just reused now sits at
        // position 1, so a reused key moves to the front.
        waitUntil(() -> list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(3) != null);
        assertEquals("经济运行", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.search)).getText().toString());
        // Tapping the clear row empties the history, and the empty view then shows the
        // empty-history text.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        TextView emptyHistory = again.findViewById(R.id.empty);
        assertEquals(again.getString(R.string.empty_search_history), emptyHistory.getText().toString());
        assertEquals(View.VISIBLE, emptyHistory.getVisibility());
    }
}
