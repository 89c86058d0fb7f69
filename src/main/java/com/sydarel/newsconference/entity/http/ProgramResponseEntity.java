/*
 * Generic response wrapper whose one payload of type N is read from and written to the JSON key
 * "program".
 */
package com.sydarel.newsconference.entity.http;

import com.alibaba.fastjson.annotation.JSONField;

public class ProgramResponseEntity<N> extends ResponseEntity {

    @JSONField(name = "program")
    private N                  data;

    public N getData() {
        return data;
    }

    public void setData(N data) {
        this.data = data;
    }

}
