/*
 * Response body listing the choices offered for filtering, each as an ItemEntity of Column.
 * fastjson binds videos to "spzl", articles to "wz", times to "timeList" and conferences to
 * "conference". The four lists are separate objects, and any key missing from the JSON leaves its
 * field null.
 */
package com.sydarel.newsconference.entity.http.resp;

import com.alibaba.fastjson.annotation.JSONField;
import com.sydarel.newsconference.entity.Column;
import com.sydarel.newsconference.entity.http.ItemEntity;
import com.sydarel.newsconference.entity.http.ResponseEntity;

public class FiltersResponseEntity extends ResponseEntity {

    /**
     * The key "spzl" is also the first segment of FilterRequestEntity's default channelID.
     */
    @JSONField(name = "spzl")
    private ItemEntity<Column>     videos;
    @JSONField(name = "wz")
    private ItemEntity<Column>     articles;
    @JSONField(name = "timeList")
    private ItemEntity<Column>     times;
    @JSONField(name = "conference")
    private ItemEntity<Column>     conferences;


    public ItemEntity<Column> getVideos() {
        return videos;
    }

    public void setVideos(ItemEntity<Column> videos) {
        this.videos = videos;
    }

    public ItemEntity<Column> getArticles() {
        return articles;
    }

    public void setArticles(ItemEntity<Column> articles) {
        this.articles = articles;
    }

    public ItemEntity<Column> getTimes() {
        return times;
    }

    public void setTimes(ItemEntity<Column> times) {
        this.times = times;
    }

    public ItemEntity<Column> getConferences() {
        return conferences;
    }

    public void setConferences(ItemEntity<Column> conferences) {
        this.conferences = conferences;
    }
}
