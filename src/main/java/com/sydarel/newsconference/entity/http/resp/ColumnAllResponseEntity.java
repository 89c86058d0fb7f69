/*
 * Response body carrying two column lists with the same ColumnResponseEntity shape: normal is
 * bound to the JSON key "ininav" and full to "fullcol". A key missing from the JSON leaves its
 * field null.
 */
package com.sydarel.newsconference.entity.http.resp;

import com.alibaba.fastjson.annotation.JSONField;
import com.sydarel.newsconference.entity.http.ResponseEntity;

public class ColumnAllResponseEntity extends ResponseEntity {

    @JSONField(name = "ininav")
    private ColumnResponseEntity      normal;
    @JSONField(name = "fullcol")
    private ColumnResponseEntity      full;


    public ColumnResponseEntity getNormal() {
        return normal;
    }

    public void setNormal(ColumnResponseEntity normal) {
        this.normal = normal;
    }

    public ColumnResponseEntity getFull() {
        return full;
    }

    public void setFull(ColumnResponseEntity full) {
        this.full = full;
    }
}
