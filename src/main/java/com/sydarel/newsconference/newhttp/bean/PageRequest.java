/*
 * Request that names a page by UUID and type. Both are preset, so a new instance targets the
 * default index page until the setters change them.
 */
package com.sydarel.newsconference.newhttp.bean;

import com.sydarel.newsconference.newhttp.bean.base.BaseRequest;

public class PageRequest extends BaseRequest {

    private String pageUUID = "c2a577dc-295d-11e6-96a3-c7d8a7a18cc4";
    private String pageType = "index";

    public String getPageType() {
        return pageType;
    }

    public String getPageUUID() {
        return pageUUID;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public void setPageUUID(String pageUUID) {
        this.pageUUID = pageUUID;
    }

}
