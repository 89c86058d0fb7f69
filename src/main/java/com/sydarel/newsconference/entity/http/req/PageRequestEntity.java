/*
 * Request body naming a page by UUID and type. A new instance starts with a fixed UUID and the
 * type "index" until the setters replace them.
 */
package com.sydarel.newsconference.entity.http.req;

import com.sydarel.newsconference.entity.http.RequestEntity;

public class PageRequestEntity extends RequestEntity {

    private String pageUUID = "c2a577dc-295d-11e6-96a3-c7d8a7a18cc4";
    private String pageType = "index";

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getPageUUID() {
        return pageUUID;
    }

    public void setPageUUID(String pageUUID) {
        this.pageUUID = pageUUID;
    }
}
