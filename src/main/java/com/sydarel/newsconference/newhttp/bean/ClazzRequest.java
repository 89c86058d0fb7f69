/*
 * Request parameters for one page of a category listing. It extends the base request with string
 * paging fields and a category id, and it also defines an enum of category path strings.
 */
package com.sydarel.newsconference.newhttp.bean;

import com.sydarel.newsconference.newhttp.bean.base.BaseRequest;

public class ClazzRequest extends BaseRequest {

    /**
     * Paging values are kept as strings. A new request asks for page 1 with 10 entries until the
     * setters change them, while categoryId stays null until it is set.
     */
    private String page = "1";
    private String pageSize = "10";
    private String categoryId;

    public String getCategoryId() {
        return categoryId;
    }

    public String getPage() {
        return page;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Each constant holds a relative path string, and getUrl returns it.
     */
    public enum Category {
        DJZW("spzl/djzw/"),
        ZGSFZ("spzl/zgsfz/"),
        GXZF("spzl/gxzf/"),
        GXJD("spzl/gxjd/"),
        JLZG("spzl/jlzg/"),
        FBHHG("spzl/fbhhf/"),
        TWZB("spzl/twzb/"),
        GXTT("wz/gxtt/"),
        WQTW("wz/wqtw/"),
        GZDT("wz/gzdt/"),
        DFDT("wz/dfdt/"),
        SCIO("wz/scio/"),
        FBH("fbh/");

        private String url;

        Category(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Enum constants are single shared instances, so a call here changes the path that every
         * caller sees for that constant for the rest of the process.
         */
        public void setUrl(String url) {
            this.url = url;
        }
    }

}
