package com.sydarel.newsconference.bean;

import com.sydarel.newsconference.entity.Column;

/**
 * The older API's channel: a title and the url key of its list, as {@link Column}.
 */
public class ClazzType extends Column {
}
