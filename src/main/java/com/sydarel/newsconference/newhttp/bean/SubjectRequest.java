/*
 * Request that names one content item by cmsContentId, the same shape as MoreRequest; the id stays
 * null until it is set.
 */
package com.sydarel.newsconference.newhttp.bean;

import com.sydarel.newsconference.newhttp.bean.base.BaseRequest;

public class SubjectRequest extends BaseRequest {

    private String cmsContentId;

    public String getCmsContentId() {
        return cmsContentId;
    }

    public void setCmsContentId(String cmsContentId) {
        this.cmsContentId = cmsContentId;
    }

}
