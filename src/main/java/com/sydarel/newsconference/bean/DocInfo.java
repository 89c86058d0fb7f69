package com.sydarel.newsconference.bean;

import com.google.gson.a.c;

/**
 * Every field, including both date-time fields, is kept as a plain String. No parsing or
 * formatting happens here, so callers must handle any format.
 */
public class DocInfo {

    @c(a = "Tittle")
    private String title;
    @c(a = "PublishDateTime")
    private String publishDateTime;
    @c(a = "Author")
    private String author;
    @c(a = "Createdatetime")
    private String createdatetime;
    @c(a = "ID")
    private String id;
    @c(a = "Content")
    private String content;

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedatetime() {
        return createdatetime;
    }

    public String getId() {
        return id;
    }

    public String getPublishDateTime() {
        return publishDateTime;
    }

    public String getTitle() {
        return title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedatetime(String createdatetime) {
        this.createdatetime = createdatetime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPublishDateTime(String publishDateTime) {
        this.publishDateTime = publishDateTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
