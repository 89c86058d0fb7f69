/*
 * Concrete BaseItem of News, which the response beans use as a typed group of News entries.
 */
package com.sydarel.newsconference.newhttp.bean;

import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.newhttp.bean.base.BaseItem;

public class Items extends BaseItem<News> {

}
