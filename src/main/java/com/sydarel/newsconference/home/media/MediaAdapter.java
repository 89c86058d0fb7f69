/*
 * Gives a media section NewsListAdapter's shared item rows and adds nothing of its own.
 */
package com.sydarel.newsconference.home.media;

import android.app.Activity;

import com.sydarel.newsconference.adapter.NewsListAdapter;
import com.sydarel.newsconference.bean.News;

import java.util.List;

/**
 * A media section's items, one row each.
 */
public class MediaAdapter extends NewsListAdapter {

    public MediaAdapter(Activity activity, List<News> newsList) {
        super(activity, newsList);
    }
}
