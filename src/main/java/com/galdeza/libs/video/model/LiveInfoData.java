/*
 * Holds the fields of a live activity as plain getters and setters on top of BaseData. It also
 * exposes the activity as an IDataSource, so it can be played as a live source identified by its
 * activity id. Rate lists arrive as one comma-separated string and are split on each read. Extra
 * views carry their own channel id and rates in the nested LiveExtViewsInfo.
 */
package com.galdeza.libs.video.model;

import com.galdeza.libs.util.model.BaseData;
import com.galdeza.libs.video.video.base.IDataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LiveInfoData extends BaseData implements IDataSource{

    private String activityId;//场次编号
    private int activityStatus;//直播状态
    private String activityName; //场次名字
    private String coverImgUrl; //封面图地址
    private int isHorizontalScreen; // 1表示横屏.其他竖屏。
    private String channelId;//频道编号

    private String startTime;//开始时间

    private String endTime; // 结束时间

    private String createTime;//创建时间

    private String extensions;//扩展字段

    private String activityCategory;//场次类型
    /**
     * Kept as the raw comma-separated string; getRates splits it on every call.
     */
    private String rates;//码率

    private List<LiveExtViewsInfo> extViews;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public int getActivityStatus() {
        return activityStatus;
    }

    public void setActivityStatus(int activityStatus) {
        this.activityStatus = activityStatus;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public int getIsHorizontalScreen() {
        return isHorizontalScreen;
    }

    public void setIsHorizontalScreen(int isHorizontalScreen) {
        this.isHorizontalScreen = isHorizontalScreen;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getExtensions() {
        return extensions;
    }

    public void setExtensions(String extensions) {
        this.extensions = extensions;
    }

    public String getActivityCategory() {
        return activityCategory;
    }

    public void setActivityCategory(String activityCategory) {
        this.activityCategory = activityCategory;
    }

    public List<String> getRates(){
        // Null gives a new empty list; otherwise the string is split on commas, so "1,2,3" becomes
        // [1, 2, 3]. An empty string yields a one-element list holding "". A non-null result is
        // fixed-size, so add or remove throws.
        return rates==null?new ArrayList<String>(): Arrays.asList(rates.split(","));
    }

    public void setRates(String rates) {
        this.rates = rates;
    }

    public List<LiveExtViewsInfo> getExtViews() {
        return extViews;
    }

    public void setExtViews(List<LiveExtViewsInfo> extViews) {
        this.extViews = extViews;
    }

    /**
     * Dumps every field, with rates shown as the raw string rather than the split list.
     */
    @Override
    public String toString() {
        return "LiveInfo{" +
                "activityId='" + activityId + '\'' +
                ", activityStatus=" + activityStatus +
                ", activityName='" + activityName + '\'' +
                ", coverImgUrl='" + coverImgUrl + '\'' +
                ", isHorizontalScreen=" + isHorizontalScreen +
                ", channelId='" + channelId + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", createTime='" + createTime + '\'' +
                ", extensions='" + extensions + '\'' +
                ", activityCategory='" + activityCategory + '\'' +
                ", rates='" + rates + '\'' +
                ", extViews=" + extViews +
                '}';
    }

    @Override
    public String getDataSourceId() {
        // The activity id, not the channel id, identifies this source.
        return activityId;
    }

    @Override
    public String getDataSourceRate() {
        // The rate is fixed at "2" whatever rates holds, the same value DataLoader uses for an
        // empty rate.
        return "2";
    }

    @Override
    public String getDataSourceType() {
        // Always reports type "live", the string loadPlayUrl accepts for live playback.
        return "live";
    }

    /**
     * A non-static inner class, so each instance is bound to an enclosing LiveInfoData, and
     * creating one needs that outer instance.
     */
    public class LiveExtViewsInfo{
        private String channelId;
        protected String rates;

        public LiveExtViewsInfo(){}

        public LiveExtViewsInfo(String channelId,String rates){
            this.channelId = channelId;
            this.rates = rates;
        }

        public String getChannelID() {
            return channelId;
        }

        public void setChannelID(String channelId) {
            this.channelId = channelId;
        }

        public List<String> getRates() {
            // Same split rule as the outer getRates: null gives an empty list and "1,2" gives [1,
            // 2].
            return rates==null?new ArrayList<String>(): Arrays.asList(rates.split(","));
        }

        public void setRates(String rates) {
            this.rates = rates;
        }
    }

}
