/*
 * A subject's reply, which adds a summary text, a title image address and a list of sections to
 * the success code that ResponseEntity carries. Each Subject in data brings its own title, the url
 * of its full list and its first items.
 */
package com.sydarel.newsconference.entity.http.resp;

import com.sydarel.newsconference.entity.Subject;
import com.sydarel.newsconference.entity.http.ResponseEntity;

import java.util.List;

/**
 * A subject: its summary and title image, and its sections.
 */
public class SubjectResponseEntity extends ResponseEntity {
    private String summary;
    private String image;
    /**
     * The sections, in the order the reply lists them.
     */
    private List<Subject> data;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<Subject> getData() {
        return data;
    }

    public void setData(List<Subject> data) {
        this.data = data;
    }
}
