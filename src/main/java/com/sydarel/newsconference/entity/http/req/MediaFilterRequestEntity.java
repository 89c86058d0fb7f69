/*
 * Request body that adds one integer choosing media by region to whatever RequestEntity sends; it
 * defaults to 0.
 */
package com.sydarel.newsconference.entity.http.req;

import com.sydarel.newsconference.entity.http.RequestEntity;

public class MediaFilterRequestEntity extends RequestEntity {

    private int                        mediaArea;               // 媒体按区域区分


    public int getMediaArea() {
        return mediaArea;
    }

    public void setMediaArea(int mediaArea) {
        this.mediaArea = mediaArea;
    }

}
