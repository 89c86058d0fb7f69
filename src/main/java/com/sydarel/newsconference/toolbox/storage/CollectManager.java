package com.sydarel.newsconference.toolbox.storage;

import com.galdeza.libs.util.Config;
import com.google.gson.Gson;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.toolbox.storage.db.favor.FavorResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Version H's favourites: the same store as the main version's, the favourites provider
 * ({@link FavorResolver}), by content id.
 */
public class CollectManager {

    public static boolean isCollected(String cmsContentId) {
        return FavorResolver.newHelper().exists(Config.getContext().getContentResolver(), cmsContentId);
    }

    public static boolean addCollect(News news) {
        // The provider keeps the main version's items; an older item carries the same fields.
        com.sydarel.newsconference.entity.News item = news instanceof com.sydarel.newsconference.entity.News
                ? (com.sydarel.newsconference.entity.News) news
                : new Gson().fromJson(new Gson().toJson(news), com.sydarel.newsconference.entity.News.class);
        return FavorResolver.newHelper().insert(Config.getContext().getContentResolver(), item);
    }

    public static boolean removeCollect(String cmsContentId) {
        return FavorResolver.newHelper().delete(Config.getContext().getContentResolver(), cmsContentId);
    }

    /** A page (from 1) of the favourites, newest first. */
    public static List<News> getCollectedNews(int page, int pageSize) {
        List<com.sydarel.newsconference.entity.News> items =
                FavorResolver.newHelper().getPage(Config.getContext().getContentResolver(), page, pageSize);
        return items == null ? null : new ArrayList<News>(items);
    }
}
