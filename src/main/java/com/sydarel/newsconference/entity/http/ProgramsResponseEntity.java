package com.sydarel.newsconference.entity.http;

import java.util.List;

/**
 * A page of items of type N, with the column's banner block when it has one.
 */
public class ProgramsResponseEntity<N> extends ResponseEntity {

    private List<N> data;
    private ItemEntity<N> banner;

    public List<N> getData() {
        return data;
    }

    public void setData(List<N> data) {
        this.data = data;
    }

    public ItemEntity<N> getBanner() {
        return banner;
    }

    public void setBanner(ItemEntity<N> banner) {
        this.banner = banner;
    }
}
