/*
 * Holds two ClazzTypeResponse blocks from one payload. One is read from the key fullcol and
 * exposed as allType, and the other is read from ininav and exposed as defaultType.
 */
package com.sydarel.newsconference.newhttp.bean;

import com.google.gson.annotations.SerializedName;
import com.sydarel.newsconference.newhttp.bean.base.BaseResponse;

public class ClazzTypeAllResponse extends BaseResponse {

    @SerializedName(value = "fullcol")
    private ClazzTypeResponse allType;

    /**
     * Either block is null if its key is missing from the JSON.
     */
    @SerializedName(value = "ininav")
    private ClazzTypeResponse defaultType;

    public ClazzTypeResponse getAllType() {
        return allType;
    }

    public ClazzTypeResponse getDefaultType() {
        return defaultType;
    }

    public void setAllType(ClazzTypeResponse allType) {
        this.allType = allType;
    }

    public void setDefaultType(ClazzTypeResponse defaultType) {
        this.defaultType = defaultType;
    }
}
