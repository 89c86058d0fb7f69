/*
 * Concrete BaseItem of ClazzType, which gives Gson a fixed element type to deserialize into.
 */
package com.sydarel.newsconference.newhttp.bean;

import com.sydarel.newsconference.bean.ClazzType;
import com.sydarel.newsconference.newhttp.bean.base.BaseItem;

public class ClazzItem extends BaseItem<ClazzType> {

}
