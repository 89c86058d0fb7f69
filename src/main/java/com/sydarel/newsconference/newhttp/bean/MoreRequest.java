/*
 * Request that names one content item by cmsContentId, which stays null until setCmsContentId is
 * called.
 */
package com.sydarel.newsconference.newhttp.bean;

import com.sydarel.newsconference.newhttp.bean.base.BaseRequest;

public class MoreRequest extends BaseRequest {

    private String cmsContentId;

    public String getCmsContentId() {
        return cmsContentId;
    }

    public void setCmsContentId(String cmsContentId) {
        this.cmsContentId = cmsContentId;
    }

}
