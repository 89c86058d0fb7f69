/*
 * Holds the parameters of a filter request (keywords, MAC, speaker, media, time, paging) and lets
 * Android pass it between components as a Parcelable. fastjson sends channelID under "cmsColumnId"
 * and keyWords under "keywords"; the other fields keep their own names. The Parcel constructor has
 * to read the fields in exactly the order writeToParcel writes them. getAppid and setAppid
 * override the RequestEntity versions, so they work on this class's own appid field.
 */
package com.sydarel.newsconference.entity.http.req;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.sydarel.newsconference.entity.http.RequestEntity;

public class FilterRequestEntity extends RequestEntity implements Parcelable {

    /**
     * Android uses CREATOR to rebuild instances from a Parcel: createFromParcel hands off to the
     * protected Parcel constructor, and newArray only allocates a typed array of the requested
     * size.
     */
    public static final Parcelable.Creator<FilterRequestEntity> CREATOR = new Parcelable.Creator<FilterRequestEntity>() {
                                                                            @Override
                                                                            public FilterRequestEntity createFromParcel(Parcel source) {
                                                                                return new FilterRequestEntity(source);
                                                                            }

                                                                            @Override
                                                                            public FilterRequestEntity[] newArray(int size) {
                                                                                return new FilterRequestEntity[size];
                                                                            }
                                                                        };
    /**
     * Default value, kept until setAppid or the Parcel constructor replaces it.
     */
    private String                     appid      = "YOUR_APP_ID";
    @JSONField(name = "cmsColumnId")
    private String                     channelID  = "spzl/djzw/";
    @JSONField(name = "keywords")
    private String                     keyWords;                                                   // 关键字
    private String                     mac;                                                        // 滤镜MAC
    private String                     speaker;                                                    // 发言人
    private String                     media;                                                      // 媒体标识
    private String                     time;                                                       // 时间ID号
    /**
     * Starts at 0, the int default. setPage stores any int as given.
     */
    private int                        page;                                                       // 当前页数
    /**
     * Ten rows per page unless setPageSize changes it.
     */
    private int                        pageSize   = 10;                                            // 每页显示条数


    /**
     * Keeps the field defaults: appid and channelID preset, page 0, pageSize 10, and the remaining
     * strings null.
     */
    public FilterRequestEntity() {
    }

    /**
     * Reads seven strings and then two ints, in the same order writeToParcel writes them.
     * Reordering either side alone shifts every value into the wrong field. A null string that was
     * written comes back as null.
     */
    protected FilterRequestEntity(Parcel in) {
        this.appid = in.readString();
        this.channelID = in.readString();
        this.keyWords = in.readString();
        this.mac = in.readString();
        this.speaker = in.readString();
        this.media = in.readString();
        this.time = in.readString();
        this.page = in.readInt();
        this.pageSize = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appid);
        dest.writeString(this.channelID);
        dest.writeString(this.keyWords);
        dest.writeString(this.mac);
        dest.writeString(this.speaker);
        dest.writeString(this.media);
        dest.writeString(this.time);
        dest.writeInt(this.page);
        dest.writeInt(this.pageSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getAppid() {
        return appid;
    }

    @Override
    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
