/*
 * Gson target for a page layout. It holds columns from topicList and items from maxList as Items
 * groups, plus blockList and banner as plain News lists.
 */
package com.sydarel.newsconference.newhttp.bean;

import com.google.gson.annotations.SerializedName;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.newhttp.bean.base.BaseResponse;

import java.util.List;

public class PageResponse extends BaseResponse{

    @SerializedName(value = "topicList")
    private Items columns;
    /**
     * Has no annotation, so Gson reads it from a key named banner as a bare list instead of an
     * Items wrapper.
     */
    private List<News> banner;
    @SerializedName(value = "maxList")
    private Items items;
    @SerializedName(value = "blockList")
    private List<News> block;

    public List<News> getBanner() {
        return banner;
    }

    public List<News> getBlock() {
        return block;
    }

    public Items getColumns() {
        return columns;
    }

    public Items getItems() {
        return items;
    }

    public void setBanner(List<News> banner) {
        this.banner = banner;
    }

    public void setBlock(List<News> block) {
        this.block = block;
    }

    public void setColumns(Items columns) {
        this.columns = columns;
    }

    public void setItems(Items items) {
        this.items = items;
    }

}
