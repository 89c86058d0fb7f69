/*
 * Response body whose column list, in the ColumnResponseEntity shape, is read from the JSON key
 * "blockList" and exposed as data.
 */
package com.sydarel.newsconference.entity.http.resp;

import com.alibaba.fastjson.annotation.JSONField;
import com.sydarel.newsconference.entity.http.ResponseEntity;

public class ColumnSwitchResponseEntity extends ResponseEntity {

    @JSONField(name = "blockList")
    private ColumnResponseEntity      data;


    public ColumnResponseEntity getData() {
        return data;
    }

    public void setData(ColumnResponseEntity data) {
        this.data = data;
    }
}
