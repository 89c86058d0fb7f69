package com.sydarel.newsconference.bean;

/**
 * The older API's image object: the same shape as {@link com.sydarel.newsconference.entity.ImageObj}.
 */
public class ImageObj extends com.sydarel.newsconference.entity.ImageObj {
}
