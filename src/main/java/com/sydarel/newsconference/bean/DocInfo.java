/*
 * Plain Gson model for one document record; every field is a String copied from its JSON key
 * as-is, so dates are not parsed and absent keys leave null.
 */
package com.sydarel.newsconference.bean;

import com.google.gson.annotations.SerializedName;

public class DocInfo {

    /**
     * The JSON key is spelled "Tittle" as it stands; the annotation must match the server's key
     * exactly, or title stays null.
     */
    @SerializedName("Tittle")
    private String title;
    @SerializedName("PublishDateTime")
    private String publishDateTime;
    @SerializedName("Author")
    private String author;
    @SerializedName("Createdatetime")
    private String createdatetime;
    @SerializedName("ID")
    private String id;
    @SerializedName("Content")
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
