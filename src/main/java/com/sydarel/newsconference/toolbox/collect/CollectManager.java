package com.sydarel.newsconference.toolbox.collect;

import com.sydarel.newsconference.bean.News;

/**
 * Version H's favourites under the names its players use: the one store of
 * {@link com.sydarel.newsconference.toolbox.storage.CollectManager}.
 */
public class CollectManager extends com.sydarel.newsconference.toolbox.storage.CollectManager {

    public static boolean add(News news) {
        return addCollect(news);
    }

    public static boolean remove(String cmsContentId) {
        return removeCollect(cmsContentId);
    }
}
