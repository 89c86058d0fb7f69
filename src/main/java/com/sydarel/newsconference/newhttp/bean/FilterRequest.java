/*
 * Filter query parameters: keywords, media, time, speaker, a channel id and paging. Unlike the
 * other request beans, it does not extend BaseRequest, so it carries its own plat, version, appid
 * and mac fields. It implements Serializable so the whole object can be serialized by Java
 * serialization.
 */
package com.sydarel.newsconference.newhttp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FilterRequest implements Serializable {

    /**
     * page has no initializer, so it starts at 0, whereas ClazzRequest starts at 1.
     */
    private int page;
    @SerializedName(value = "keywords")
    private String keyWords;
    private String media;
    private String time;
    private String speaker;
    /**
     * These client fields are preset and go out with every request unless a setter replaces them.
     */
    private String plat = "a";
    private String version = "5.0";
    private String appid = "YOUR_APP_ID";
    /**
     * Sent under the key cmsColumnId. Its default equals the path held by
     * ClazzRequest.Category.DJZW, so a Category url passed to setChannelID selects a different
     * channel.
     */
    @SerializedName(value = "cmsColumnId")
    private String channelID = "spzl/djzw/";
    /**
     * Starts at 10 entries per page, the same default as ClazzRequest.
     */
    private int pageSize = 10;

    /**
     * Has no default, so it is null until setMac is called.
     */
    private String mac;

    public String getAppid() {
        return appid;
    }

    public String getChannelID() {
        return channelID;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public String getMac() {
        return mac;
    }

    public String getMedia() {
        return media;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getPlat() {
        return plat;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getTime() {
        return time;
    }

    public String getVersion() {
        return version;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPlat(String plat) {
        this.plat = plat;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
