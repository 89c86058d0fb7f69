/*
 * Gson-filled, Serializable item of a news feed. Several fields take different JSON key names
 * through SerializedName. getMode turns the string type into one of the int TYPE_ codes, using
 * showType and whether an image URL is present. The mode field is returned when type is empty or
 * unrecognized. It starts as TYPE_TEXT and can be replaced through setMode.
 */
package com.sydarel.newsconference.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class News implements Serializable {

    /**
     * Values matched against the JSON type field in getMode; MODE_AUDIO has no case there, so
     * "audio" falls through to the stored mode.
     */
    public static final String MODE_LIVE = "live";
    public static final String MODE_VIDEO = "program";
    public static final String MODE_ARTICLE = "article";
    public static final String MODE_ALBUM = "album";
    public static final String MODE_VIDEO_ARTICLE = "videoArticle";
    public static final String MODE_SUBJECT = "subject";
    public static final String MODE_LINK = "LK";
    public static final String MODE_AUDIO = "audio";

    public static final int PLAY_TYPE_UUID = 0x01;

    /**
     * Only TYPE_LIVE, VIDEO, VIDEO_SMALL, IMAGE, TEXT, ALBUM, VIDEO_ARTICLE, SUBJECT, LINK,
     * ARTICLE_SMALL and ARTICLE_THREE come out of getMode; the other codes can be obtained only by
     * storing them with setMode.
     */
    public static final int TYPE_LIVE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_VIDEO_SMALL = 21;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_TEXT = 4;

    public static final int TYPE_ALBUM = 5;
    public static final int TYPE_LIVE_PREVIEW = 6;
    public static final int TYPE_VIDEO_ARTICLE = 7;
    public static final int TYPE_AUDIO = 8;
    public static final int TYPE_SUBJECT = 9;
    public static final int TYPE_LINK = 10;
    public static final int TYPE_PAGER = 11;
    public static final int TYPE_COLUMN = 12;
    public static final int TYPE_INFO = 13;
    public static final int TYPE_BOTTOM = 14;
    public static final int TYPE_DJZW = 15;

    public static final int TYPE_ARTICLE_SMALL = 31;
    public static final int TYPE_ARTICLE_THREE = 32;

    /**
     * showType codes read by getModeArticle; the video branch of getMode compares the same "0" as
     * a literal.
     */
    private static final String SHOW_TYPE_NORMAL = "0";
    private static final String SHOW_TYPE_SMALL = "1";
    private static final String SHOW_TYPE_THREE = "2";

    /**
     * The server's key names differ from several field names (gxbArticleId, createDate, picType,
     * img, desc, gxbVideoId); the SerializedName values must match the JSON exactly.
     */
    @SerializedName("gxbArticleId")
    private String articleId;

    private String author;

    private String cmsColumnId;

    private String cmsColumnName;

    private String cmsContentId;

    @SerializedName("createDate")
    private String date;

    @SerializedName("picType")
    private String imageType;

    @SerializedName("img")
    private String imageUrl;

    private String imgBig;

    private String imgOther1;

    private String imgSmall;

    private String pageUrl;

    /**
     * Unlike the String fields, playType defaults to 0 when absent from the JSON.
     */
    private int playType;
    private String showType;

    private String subTitle;

    private String subjecttag;

    @SerializedName("desc")
    private String summary;

    private String tags;

    private String title;

    @SerializedName("type")
    private String type;

    private String uploadVideoUrl;

    private String uuid;

    @SerializedName("gxbVideoId")
    private String videoId;

    private String videoType;

    private String videoUrl;

    private String vipFlag;

    /**
     * Fallback for getMode, used when type is null, empty or not one of the handled MODE_ values.
     */
    private int mode = TYPE_TEXT;

    public int getMode() {
        // A null or empty type skips the mapping and returns mode, TYPE_TEXT unless setMode
        // changed it.
        if (TextUtils.isEmpty(this.type)) {
            return this.mode;
        }

        switch (this.type) {
            case MODE_ARTICLE:
                return getModeArticle();
            case MODE_VIDEO:
                // Only showType exactly "0" gives the full-size TYPE_VIDEO (2); for example, "1",
                // null or "" give TYPE_VIDEO_SMALL (21).
                if (!TextUtils.isEmpty(showType) && "0".equals(showType)) {
                    return TYPE_VIDEO;
                } else {
                    return TYPE_VIDEO_SMALL;
                }
            case MODE_LIVE:
                return TYPE_LIVE;
            case MODE_ALBUM:
                return TYPE_ALBUM;
            case MODE_SUBJECT:
                return TYPE_SUBJECT;
            case MODE_LINK:
                return TYPE_LINK;
            case MODE_VIDEO_ARTICLE:
                return TYPE_VIDEO_ARTICLE;
        }

        // Reached for a non-empty type with no case above, for example "audio".
        return this.mode;
    }

    /**
     * Without an image URL the result is TYPE_TEXT (4) whatever showType holds. With one, "0"
     * gives TYPE_IMAGE (3), "2" gives TYPE_ARTICLE_THREE (32), and "1", null, "" or any other
     * value give TYPE_ARTICLE_SMALL (31).
     */
    private int getModeArticle() {
        if (!TextUtils.isEmpty(imageUrl)) {
            if (TextUtils.isEmpty(showType)) {
                return TYPE_ARTICLE_SMALL;
            }
            switch (showType) {
                case SHOW_TYPE_NORMAL:
                    return TYPE_IMAGE;
                case SHOW_TYPE_THREE:
                    return TYPE_ARTICLE_THREE;
                case SHOW_TYPE_SMALL:
                default:
                    return TYPE_ARTICLE_SMALL;
            }
        } else {
            return TYPE_TEXT;
        }
    }

    public String getArticleId() {
        return articleId;
    }

    public String getAuthor() {
        return author;
    }

    public String getCmsColumnId() {
        return cmsColumnId;
    }

    public String getCmsColumnName() {
        return cmsColumnName;
    }

    public String getCmsContentId() {
        return cmsContentId;
    }

    public String getDate() {
        return date;
    }

    public String getImageType() {
        return imageType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImgBig() {
        return imgBig;
    }

    public String getImgOther1() {
        return imgOther1;
    }

    public String getImgSmall() {
        return imgSmall;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public int getPlayType() {
        return playType;
    }

    public String getShowType() {
        return showType;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getSubjecttag() {
        return subjecttag;
    }

    public String getSummary() {
        return summary;
    }

    public String getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUploadVideoUrl() {
        return uploadVideoUrl;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVipFlag() {
        return vipFlag;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCmsColumnId(String cmsColumnId) {
        this.cmsColumnId = cmsColumnId;
    }

    public void setCmsColumnName(String cmsColumnName) {
        this.cmsColumnName = cmsColumnName;
    }

    public void setCmsContentId(String cmsContentId) {
        this.cmsContentId = cmsContentId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImgBig(String imgBig) {
        this.imgBig = imgBig;
    }

    public void setImgOther1(String imgOther1) {
        this.imgOther1 = imgOther1;
    }

    public void setImgSmall(String imgSmall) {
        this.imgSmall = imgSmall;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setSubjecttag(String subjecttag) {
        this.subjecttag = subjecttag;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUploadVideoUrl(String uploadVideoUrl) {
        this.uploadVideoUrl = uploadVideoUrl;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVipFlag(String vipFlag) {
        this.vipFlag = vipFlag;
    }

    /**
     * Prints the stored mode field, not the value computed by getMode, so the two can differ
     * whenever type is set.
     */
    @Override
    public String toString() {
        return "News{" +
                "title='" + title + '\'' +
                ", summary='" + summary + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", uploadVideoUrl='" + uploadVideoUrl + '\'' +
                ", imageType='" + imageType + '\'' +
                ", articleId='" + articleId + '\'' +
                ", videoId='" + videoId + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", vipFlag='" + vipFlag + '\'' +
                ", type='" + type + '\'' +
                ", date='" + date + '\'' +
                ", author='" + author + '\'' +
                ", cmsColumnId='" + cmsColumnId + '\'' +
                ", cmsContentId='" + cmsContentId + '\'' +
                ", cmsColumnName='" + cmsColumnName + '\'' +
                ", pageUrl='" + pageUrl + '\'' +
                ", videoType='" + videoType + '\'' +
                ", tags='" + tags + '\'' +
                ", showType='" + showType + '\'' +
                ", imgSmall='" + imgSmall + '\'' +
                ", imgBig='" + imgBig + '\'' +
                ", imgOther1='" + imgOther1 + '\'' +
                ", subjecttag='" + subjecttag + '\'' +
                ", playType=" + playType +
                ", uuid='" + uuid + '\'' +
                ", mode=" + mode +
                '}';
    }

}
