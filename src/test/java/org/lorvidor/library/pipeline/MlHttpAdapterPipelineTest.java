/*
 * Two Robolectric tests watch MlRefreshLoaderAdapter behind real list screens: one with every API
 * request failing, one paging through a subject list. Both poll with waitUntil, since pages load
 * asynchronously.
 */
package org.lorvidor.library.pipeline;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.StubServerRule;
import com.sydarel.newsconference.views.info.SubjectMoreActivity;
import com.sydarel.newsconference.views.user.settings.NoticeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvidor.library.list.MlRefreshLoaderAdapter;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.sydarel.newsconference.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A page request that fails completes the load with null: the list ends empty and stops refreshing. */
@RunWith(RobolectricTestRunner.class)
public class MlHttpAdapterPipelineTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void aFailedPageEndsTheListEmpty() throws Exception {
        // Any path on this host answers 500, so the notice screen's first page fails.
        mServer.server.register("api.newsroom.example", (path, params, exchange) ->
                com.sydarel.stubserver.StubServer.send(exchange, 500, "down"));
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        PullToRefreshRecyclerView refresh = notices.findViewById(R.id.recycler_refresh);
        RecyclerView list = refresh.getRefreshableView();
        MlRefreshLoaderAdapter<?> adapter = (MlRefreshLoaderAdapter<?>) list.getAdapter();
        waitUntil(adapter::isEnd);
        // Zero items means not even a footer row is left, and the pull-to-refresh spinner must be
        // off.
        assertEquals(0, adapter.getItemCount());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void scrollingAtTheBottomWhileAPageLoadsAsksOnlyForTheNextPage() throws Exception {
        SubjectMoreActivity more = Robolectric.buildActivity(SubjectMoreActivity.class,
                new Intent().putExtra("url", "spzl/djzw/").putExtra("title", "发布会")).setup().get();
        RecyclerView list = ((PullToRefreshRecyclerView) more.findViewById(R.id.recycler_refresh)).getRefreshableView();
        // The adapter is checked for null too, as it may not be set when setup returns; 11 items
        // mark the first page.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11);
        MlRefreshLoaderAdapter<?> adapter = (MlRefreshLoaderAdapter<?>) list.getAdapter();
        // to the bottom (page 2 is asked for), then up a little and back while it loads
        list.scrollBy(0, 100000);
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        // Still page 2 after touching the bottom twice: the second arrival, while page 2 loads,
        // asked for nothing more; 12 values then show page 2 arrived.
        assertEquals(2, adapter.getCurrentPageNumber());
        waitUntil(() -> adapter.getValuesCount() == 12);
    }
}
