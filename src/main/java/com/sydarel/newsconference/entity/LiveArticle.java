package com.sydarel.newsconference.entity;

/**
 * One text update of a live (its HTML) and when it was posted.
 */
public class LiveArticle {
    private String content;
    private String date;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
