package com.sydarel.newsconference.toolbox.data;

/**
 * Version H's favourites under the name its favourites list imports: the one store of
 * {@link com.sydarel.newsconference.toolbox.storage.CollectManager}.
 */
public class CollectManager extends com.sydarel.newsconference.toolbox.storage.CollectManager {
}
