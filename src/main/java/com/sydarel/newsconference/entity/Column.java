package com.sydarel.newsconference.entity;

/**
 * A column (channel): its title and the url key its programme list is fetched by.
 */
public class Column {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
