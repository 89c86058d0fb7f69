/*
 * Request that adds one int mediaArea to the base request fields; the value is 0 until it is set.
 */
package com.sydarel.newsconference.newhttp.bean;

import com.sydarel.newsconference.newhttp.bean.base.BaseRequest;

public class MediaFilterRequest extends BaseRequest {

    private int mediaArea;

    public int getMediaArea() {
        return mediaArea;
    }

    public void setMediaArea(int mediaArea) {
        this.mediaArea = mediaArea;
    }
}
