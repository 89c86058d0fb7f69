package com.sydarel.newsconference.entity.http.resp;

import com.sydarel.newsconference.entity.http.ResponseEntity;

import java.util.List;

/**
 * The names a filter list offers (departments, spokesmen or media).
 */
public class FilterTypeResponseEntity extends ResponseEntity {
    private List<String> data;

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
