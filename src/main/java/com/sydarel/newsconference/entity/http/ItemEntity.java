package com.sydarel.newsconference.entity.http;

import com.sydarel.newsconference.newhttp.bean.base.BaseItem;

/**
 * A titled block of items; the same shape as {@link BaseItem}.
 */
public class ItemEntity<N> extends BaseItem<N> {
}
