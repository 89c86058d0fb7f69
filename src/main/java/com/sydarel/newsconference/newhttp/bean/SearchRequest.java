/*
 * Keyword search request with string paging. Unlike ClazzRequest, page and pageSize have no
 * defaults, so both stay null unless the caller sets them.
 */
package com.sydarel.newsconference.newhttp.bean;

import com.sydarel.newsconference.newhttp.bean.base.BaseRequest;

public class SearchRequest extends BaseRequest {

    private String keyword;
    private String page;
    private String pageSize;

    public String getKeyword() {
        return keyword;
    }

    public String getPage() {
        return page;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }
}
