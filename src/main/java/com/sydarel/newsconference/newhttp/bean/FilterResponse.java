/*
 * Gson target for filter results. It holds four ClazzItem groups of ClazzType entries, read from
 * the keys wz, conference, timeList and spzl.
 */
package com.sydarel.newsconference.newhttp.bean;

import com.google.gson.annotations.SerializedName;
import com.sydarel.newsconference.newhttp.bean.base.BaseResponse;

public class FilterResponse extends BaseResponse {

    /**
     * Field names differ from their JSON keys. Any group absent from the payload stays null, so
     * each getter may return null.
     */
    @SerializedName(value = "wz")
    private ClazzItem articles;
    @SerializedName(value = "conference")
    private ClazzItem conferences;
    @SerializedName(value = "timeList")
    private ClazzItem times;
    @SerializedName(value = "spzl")
    private ClazzItem videos;

    public ClazzItem getArticles() {
        return articles;
    }

    public ClazzItem getConferences() {
        return conferences;
    }

    public ClazzItem getTimes() {
        return times;
    }

    public ClazzItem getVideos() {
        return videos;
    }

    public void setArticles(ClazzItem articles) {
        this.articles = articles;
    }

    public void setConferences(ClazzItem conferences) {
        this.conferences = conferences;
    }

    public void setTimes(ClazzItem times) {
        this.times = times;
    }

    public void setVideos(ClazzItem videos) {
        this.videos = videos;
    }

}
