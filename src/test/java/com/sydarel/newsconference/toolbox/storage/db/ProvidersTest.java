/*
 * Drives FavorResolver and SearchKeyResolver through the Robolectric application's
 * ContentResolver. The favourites test inserts three news items, then checks lookup, page order,
 * paging bounds and deletion. The search-key test checks insert, lookup, reading all keys, single
 * deletion and clear.
 */
package com.sydarel.newsconference.toolbox.storage.db;

import android.content.ContentResolver;

import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.toolbox.storage.Storage;
import com.sydarel.newsconference.toolbox.storage.db.favor.FavorResolver;
import com.sydarel.newsconference.toolbox.storage.db.search.SearchKeyResolver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The favourites and search-key providers, reached through the ContentResolver as the screens reach them. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    private ContentResolver mResolver;

    @Before
    public void setUp() {
        // Calls go through the resolver, so they reach the providers Robolectric registers for the
        // app instead of calling the database classes directly.
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Only the id and title are set; every other News field stays at its default.
     */
    private static News news(String id, String title) {
        News news = new News();
        news.setCmsContentId(id);
        news.setTitle(title);
        return news;
    }

    @Test
    public void favouritesAreStoredPagedNewestFirstAndRemoved() {
        // The language is set before any insert because the stored rows are expected to carry it:
        // the first favourite read back reports "CN" as its article id.
        Storage.setLanguage(Locale.CHINESE.getLanguage());
        FavorResolver favor = FavorResolver.newHelper();
        for (int i = 1; i <= 3; i++) {
            assertTrue(favor.insert(mResolver, news("id" + i, "title" + i)));
        }
        assertTrue(favor.exists(mResolver, "id2"));
        // An empty id matches no stored favourite.
        assertFalse(favor.exists(mResolver, ""));

        // Pages are numbered from 1, newest first. With three rows and a page size of 2, page 1 is
        // id3 and id2, page 2 holds only id1, page 3 is an empty list, and page 0 gives null
        // rather than a list.
        List<News> first = favor.getPage(mResolver, 1, 2);
        assertEquals(Arrays.asList("id3", "id2"), Arrays.asList(first.get(0).getCmsContentId(), first.get(1).getCmsContentId()));
        assertEquals("CN", first.get(0).getArticleId());
        assertEquals(1, favor.getPage(mResolver, 2, 2).size());
        assertTrue(favor.getPage(mResolver, 3, 2).isEmpty());
        assertNull(favor.getPage(mResolver, 0, 2));

        assertTrue(favor.delete(mResolver, "id2"));
        assertFalse(favor.exists(mResolver, "id2"));
        // Deleting an id that is no longer stored reports false.
        assertFalse(favor.delete(mResolver, "id2"));
    }

    @Test
    public void searchKeysAreKeptDeletedAndCleared() {
        SearchKeyResolver keys = SearchKeyResolver.newHelper();
        assertTrue(keys.insert(mResolver, "press"));
        assertTrue(keys.insert(mResolver, "economy"));
        assertTrue(keys.exists(mResolver, "press"));
        // containsAll is used because the order getAll returns is not asserted.
        assertTrue(keys.getAll(mResolver).containsAll(Arrays.asList("press", "economy")));

        assertTrue(keys.delete(mResolver, "press"));
        assertFalse(keys.exists(mResolver, "press"));
        // clear reports true, and afterwards getAll returns an empty list rather than null.
        assertTrue(keys.clear(mResolver));
        assertTrue(keys.getAll(mResolver).isEmpty());
    }
}
