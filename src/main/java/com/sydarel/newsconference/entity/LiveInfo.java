/*
 * The live is Parcelable so that one instance can travel between screens in an Intent or Bundle.
 * writeToParcel and the protected constructor are a pair. Two ints and then eight strings are
 * written and read back in one fixed order, and Android's unmarshalling reaches that constructor
 * through CREATOR.
 */
package com.sydarel.newsconference.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The press conference live: its status (0 none, 1 live, 3 preview, 4 replay), the stream flag (0 = the live
 * stream plays), texts and addresses.
 */
public class LiveInfo implements Parcelable {

    /**
     * Android calls this to rebuild a LiveInfo from a parcel and to size arrays of them, so the
     * class must keep this public static field named CREATOR.
     */
    public static final Parcelable.Creator<LiveInfo> CREATOR = new Parcelable.Creator<LiveInfo>() {
        @Override
        public LiveInfo createFromParcel(Parcel source) {
            return new LiveInfo(source);
        }

        @Override
        public LiveInfo[] newArray(int size) {
            return new LiveInfo[size];
        }
    };

    private int status;
    /**
     * An int here: 0 means the live stream plays.
     */
    private int flag;
    private String title;
    private String summary;
    private String imageUrl;
    private String liveUrl;
    private String videoUrl;
    private String shareUrl;
    private String startTime;
    private String endTime;

    /**
     * Leaves status and flag at 0, which is the status of no live, and every string null.
     */
    public LiveInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. If a field is added to, removed from or
     * reordered in only one of the two, every later value lands in the wrong field.
     */
    protected LiveInfo(Parcel in) {
        status = in.readInt();
        flag = in.readInt();
        title = in.readString();
        summary = in.readString();
        imageUrl = in.readString();
        liveUrl = in.readString();
        videoUrl = in.readString();
        shareUrl = in.readString();
        startTime = in.readString();
        endTime = in.readString();
    }

    /** The status as a number, as the players switch on it. */
    public int getIntStatus() {
        return status;
    }

    /**
     * Returns the same field as getIntStatus.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor: status, flag, then the eight
        // strings from title to endTime.
        dest.writeInt(status);
        dest.writeInt(flag);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(imageUrl);
        dest.writeString(liveUrl);
        dest.writeString(videoUrl);
        dest.writeString(shareUrl);
        dest.writeString(startTime);
        dest.writeString(endTime);
    }
}
