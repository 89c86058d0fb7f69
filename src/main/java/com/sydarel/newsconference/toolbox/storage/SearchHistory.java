/*
 * Static access to the stored search keywords. Each call builds a fresh helper from
 * SearchKeyResolver and hands it the content resolver from Config's context, so no state is kept
 * here and calls may come in any order.
 */
package com.sydarel.newsconference.toolbox.storage;

import com.galdeza.libs.util.Config;
import com.sydarel.newsconference.toolbox.storage.db.search.SearchKeyResolver;

import java.util.List;

/**
 * Version H's search history: the same store as the main version's, the search-key provider
 * ({@link SearchKeyResolver}).
 */
public class SearchHistory {

    public static List<String> getHistory() {
        return SearchKeyResolver.newHelper().getAll(Config.getContext().getContentResolver());
    }

    public static boolean contains(String keyword) {
        return SearchKeyResolver.newHelper().exists(Config.getContext().getContentResolver(), keyword);
    }

    /**
     * add does not check contains first, so any handling of a repeated keyword is left to the
     * resolver's insert.
     */
    public static boolean add(String keyword) {
        return SearchKeyResolver.newHelper().insert(Config.getContext().getContentResolver(), keyword);
    }

    public static boolean remove(String keyword) {
        return SearchKeyResolver.newHelper().delete(Config.getContext().getContentResolver(), keyword);
    }
}
