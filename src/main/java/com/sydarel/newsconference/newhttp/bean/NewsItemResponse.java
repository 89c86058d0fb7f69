/*
 * Gson target for one News item read from the key program.
 */
package com.sydarel.newsconference.newhttp.bean;

import com.google.gson.annotations.SerializedName;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.newhttp.bean.base.BaseResponse;

public class NewsItemResponse extends BaseResponse {

    @SerializedName(value = "program")
    private News data;

    public News getData() {
        return data;
    }

    public void setData(News data) {
        this.data = data;
    }

    /**
     * Prints the News item's own toString output along with the error and code fields inherited
     * from BaseResponse.
     */
    @Override
    public String toString() {
        return "NewsItemResponse{" +
                "data=" + data +
                ", error='" + error + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
