/*
 * Gson target for a paged category listing. It holds a total count, previous and next cursors, and
 * the list of News entries read from the JSON key programs.
 */
package com.sydarel.newsconference.newhttp.bean;

import com.google.gson.annotations.SerializedName;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.newhttp.bean.base.BaseResponse;

import java.util.List;

public class ClazzResponse extends BaseResponse {

    /**
     * The count and cursors are strings here, unlike the int fields of HotResponse, so callers
     * parse them before doing any arithmetic.
     */
    @SerializedName(value = "totalNumber")
    private String totalNumber;
    @SerializedName(value = "previousCursor")
    private String previousCursor;
    @SerializedName(value = "nextCursor")
    private String nextCursor;
    /**
     * Gson leaves this null when the payload has no programs key, so check it before iterating.
     */
    @SerializedName(value ="programs")
    private List<News> data;


    public List<News> getData() {
        return data;
    }

    public String getNextCursor() {
        return nextCursor;
    }

    public String getPreviousCursor() {
        return previousCursor;
    }

    public String getTotalNumber() {
        return totalNumber;
    }


    public void setData(List<News> data) {
        this.data = data;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }

    public void setPreviousCursor(String previousCursor) {
        this.previousCursor = previousCursor;
    }

    public void setTotalNumber(String totalNumber) {
        this.totalNumber = totalNumber;
    }

}
