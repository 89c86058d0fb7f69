package com.sydarel.newsconference.entity;

import java.util.List;

/**
 * The main version's programme item: the fields of {@link com.sydarel.newsconference.bean.News}
 * plus the server's action and display modes, the banner items, the content and the video flag.
 */
public class News extends com.sydarel.newsconference.bean.News {

    private static final String TYPE_BANNER = "Banner";
    private static final int DISPLAY_MODE_BANNER = 70;

    private int actionMode;
    private int displayMode;
    private List<News> banner;
    private String content;
    private String videoFlag;

    public int getActionMode() {
        return actionMode;
    }

    public void setActionMode(int actionMode) {
        this.actionMode = actionMode;
    }

    /** The card layout; the English feed's synthetic item of type "Banner" is the banner pager (70). */
    public int getDisplayMode() {
        return TYPE_BANNER.equals(getType()) ? DISPLAY_MODE_BANNER : displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * A stored favourite's mode (FavorResolver: 41 audio, 21 video, 11 image, 14 text) is its display
     * mode; its tens are the action mode (40 audio, 20 video, 10 article) by which FavoritesActivity
     * picks the holder and NewsActionProxy the screen.
     */
    @Override
    public void setMode(int mode) {
        super.setMode(mode);
        displayMode = mode;
        actionMode = mode / 10 * 10;
    }

    public List<News> getBanner() {
        return banner;
    }

    public void setBanner(List<News> banner) {
        this.banner = banner;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVideoFlag() {
        return videoFlag;
    }

    public void setVideoFlag(String videoFlag) {
        this.videoFlag = videoFlag;
    }
}
