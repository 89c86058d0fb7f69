/*
 * Holds a playback queue of News items, the index of the current item and a page number. The
 * constructor and the list accessors store and return the caller's List reference itself, so
 * changes to that list are seen through this object. currentPosition is not checked against the
 * list's size.
 */
package com.sydarel.newsconference.bean;

import java.util.List;

public class VoicePreferences {

    private List<News> playList;

    private int currentPosition;

    private int pageNum;

    public VoicePreferences(List<News> playList, int currentPosition, int pageNum) {
        this.playList = playList;
        this.currentPosition = currentPosition;
        this.pageNum = pageNum;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getPageNum() {
        return pageNum;
    }

    public List<News> getPlayList() {
        return playList;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPlayList(List<News> playList) {
        this.playList = playList;
    }
}
