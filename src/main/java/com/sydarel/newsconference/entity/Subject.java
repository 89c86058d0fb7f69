package com.sydarel.newsconference.entity;

import java.util.List;

/**
 * One section of a subject: its title, the url of its full list and its first items.
 */
public class Subject {
    private String title;
    private String url;
    private List<News> list;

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

    public List<News> getList() {
        return list;
    }

    public void setList(List<News> list) {
        this.list = list;
    }
}
