/*
 * Gson target for a paged list of News read from programs, together with an Items banner group
 * read from ttName.
 */
package com.sydarel.newsconference.newhttp.bean;

import com.google.gson.annotations.SerializedName;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.newhttp.bean.base.BaseResponse;

import java.util.List;

public class HotResponse extends BaseResponse {

    /**
     * The count and cursors are ints that default to 0 when their keys are missing. A JSON value
     * that cannot be read as an int makes Gson throw during parsing.
     */
    private int totalNumber;
    private int previousCursor;
    private int nextCursor;
    @SerializedName(value ="programs")
    private List<News> data;
    /**
     * Typed as an Items group rather than a plain list, unlike the banner list in PageResponse.
     */
    @SerializedName(value = "ttName")
    private Items banner;

    public Items getBanner() {
        return banner;
    }

    public List<News> getData() {
        return data;
    }

    public int getNextCursor() {
        return nextCursor;
    }

    public int getPreviousCursor() {
        return previousCursor;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public void setBanner(Items banner) {
        this.banner = banner;
    }

    public void setData(List<News> data) {
        this.data = data;
    }

    public void setNextCursor(int nextCursor) {
        this.nextCursor = nextCursor;
    }

    public void setPreviousCursor(int previousCursor) {
        this.previousCursor = previousCursor;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

}
