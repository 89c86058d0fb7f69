/*
 * An image reference that holds only its url, behind a getter and setter.
 */
package com.sydarel.newsconference.entity;

public class ImageObj {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
