/*
 * Gson target for the home payload, with eight Items groups of News, each bound to its own JSON
 * key. Field names differ from the keys, so renaming a field leaves parsing unchanged, but editing
 * a SerializedName value changes which key is read.
 */
package com.sydarel.newsconference.newhttp.bean;

import com.google.gson.annotations.SerializedName;
import com.sydarel.newsconference.newhttp.bean.base.BaseResponse;

public class HomeResponse extends BaseResponse {

    /**
     * The field named response holds the djzwList group, which is a News group like the others and
     * not a wrapper for the whole payload.
     */
    @SerializedName(value = "djzwList")
    private Items response;
    @SerializedName(value = "bwList")
    private Items ministry;
    @SerializedName(value = "dfList")
    private Items locate;
    @SerializedName(value = "zcjdList")
    private Items policy;
    @SerializedName(value = "hyjjList")
    private Items topic;
    /**
     * Any group whose key is absent is left null by Gson, so each getter may return null.
     */
    @SerializedName(value = "bannerList")
    private Items banner;
    @SerializedName(value = "newsList")
    private Items news;
    @SerializedName(value = "nameList")
    private Items names;

    public Items getBanner() {
        return banner;
    }

    public Items getLocate() {
        return locate;
    }

    public Items getMinistry() {
        return ministry;
    }

    public Items getNames() {
        return names;
    }

    public Items getNews() {
        return news;
    }

    public Items getPolicy() {
        return policy;
    }

    public Items getResponse() {
        return response;
    }

    public Items getTopic() {
        return topic;
    }

    public void setBanner(Items banner) {
        this.banner = banner;
    }

    public void setLocate(Items locate) {
        this.locate = locate;
    }

    public void setMinistry(Items ministry) {
        this.ministry = ministry;
    }

    public void setNames(Items names) {
        this.names = names;
    }

    public void setNews(Items news) {
        this.news = news;
    }

    public void setPolicy(Items policy) {
        this.policy = policy;
    }

    public void setResponse(Items response) {
        this.response = response;
    }

    public void setTopic(Items topic) {
        this.topic = topic;
    }

}
