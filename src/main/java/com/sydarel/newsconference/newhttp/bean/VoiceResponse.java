/*
 * Gson target holding two Items groups of News, read from gxzstj into items and from gxzsnews into
 * itemsEn. Either group is null when its key is absent.
 */
package com.sydarel.newsconference.newhttp.bean;

import com.google.gson.annotations.SerializedName;
import com.sydarel.newsconference.newhttp.bean.base.BaseResponse;

public class VoiceResponse extends BaseResponse {

    @SerializedName(value = "gxzstj")
    private Items items;

    @SerializedName(value = "gxzsnews")
    private Items itemsEn;

    public Items getItems() {
        return items;
    }

    public Items getItemsEn() {
        return itemsEn;
    }

    public void setItems(Items items) {
        this.items = items;
    }

    public void setItemsEn(Items itemsEn) {
        this.itemsEn = itemsEn;
    }
}
