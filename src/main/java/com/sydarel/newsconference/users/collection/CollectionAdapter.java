package com.sydarel.newsconference.users.collection;

import android.app.Activity;

import com.sydarel.newsconference.adapter.NewsListAdapter;
import com.sydarel.newsconference.bean.News;

import java.util.List;

/**
 * The favourites, and the search results, one row per item.
 */
public class CollectionAdapter extends NewsListAdapter {

    public CollectionAdapter(Activity activity, List<News> newsList) {
        super(activity, newsList);
    }
}
