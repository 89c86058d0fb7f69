package com.sydarel.newsconference.bean;

import java.io.Serializable;

/**
 * The older API's live: its status (0 none, 1 live, 3 preview, 4 replay), the stream flag ("0" = the
 * live stream plays), its texts and addresses. Serializable, as the screens pass it on in an extra.
 */
public class LiveInfo implements Serializable {

    private int status;
    private String flag;
    private String title;
    private String summary;
    private String imageUrl;
    private String liveUrl;
    private String videoUrl;
    private String startTime;

    public int getIntStatus() {
        return status;
    }

    public String getLiveFlag() {
        return flag;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getStartTime() {
        return startTime;
    }
}
