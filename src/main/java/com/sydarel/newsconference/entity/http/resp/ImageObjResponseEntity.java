/*
 * Response body whose single ImageObj payload has no JSONField name, so fastjson maps it by the
 * property name data.
 */
package com.sydarel.newsconference.entity.http.resp;

import com.sydarel.newsconference.entity.ImageObj;
import com.sydarel.newsconference.entity.http.ResponseEntity;

public class ImageObjResponseEntity extends ResponseEntity {

    private ImageObj                  data;

    public ImageObj getData() {
        return data;
    }

    public void setData(ImageObj data) {
        this.data = data;
    }

}
