/*
 * Wraps a single ImageObj, read under the key data by Gson's default field naming.
 */
package com.sydarel.newsconference.newhttp.bean;

import com.sydarel.newsconference.bean.ImageObj;
import com.sydarel.newsconference.newhttp.bean.base.BaseResponse;

public class ImageObjResponse extends BaseResponse {

    private ImageObj data;

    public ImageObj getData() {
        return data;
    }

    public void setData(ImageObj data) {
        this.data = data;
    }
}
