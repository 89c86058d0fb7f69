/*
 * A plain holder that pairs an article's HTML body with its author's name, each read and written
 * through a getter and setter.
 */
package com.sydarel.newsconference.entity;

/**
 * An article's body (HTML) and its author.
 */
public class NewsContent {
    private String author;
    private String content;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
