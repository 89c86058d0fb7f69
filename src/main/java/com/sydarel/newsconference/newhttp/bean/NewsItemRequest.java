/*
 * Request for one content item's details. The only constructor takes the cmsContentId, so the id
 * is fixed at creation, though the setter can still replace it.
 */
package com.sydarel.newsconference.newhttp.bean;

import com.sydarel.newsconference.newhttp.bean.base.BaseRequest;

/**
 * 资讯详情请求bean
 */
public class NewsItemRequest extends BaseRequest {

    private String cmsContentId;

    public NewsItemRequest(String cmsContentId) {
        this.cmsContentId = cmsContentId;
    }

    public String getCmsContentId() {
        return cmsContentId;
    }

    public void setCmsContentId(String cmsContentId) {
        this.cmsContentId = cmsContentId;
    }
}
