/*
 * Response body holding two independent lists of News, each wrapped in an ItemEntity. fastjson
 * fills items from the JSON key "gxzstj" and itemsEn from "gxzsnews".
 */
package com.sydarel.newsconference.entity.http.resp;

import com.alibaba.fastjson.annotation.JSONField;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.entity.http.ItemEntity;
import com.sydarel.newsconference.entity.http.ResponseEntity;

public class AudioResponseEntity extends ResponseEntity {

    @JSONField(name = "gxzstj")
    private ItemEntity<News>          items;
    /**
     * If a response lacks this key, fastjson leaves the field null, so getItemsEn can return null
     * while getItems is filled.
     */
    @JSONField(name = "gxzsnews")
    private ItemEntity<News>          itemsEn;

    public ItemEntity<News> getItems() {
        return items;
    }

    public void setItems(ItemEntity<News> items) {
        this.items = items;
    }

    public ItemEntity<News> getItemsEn() {
        return itemsEn;
    }

    public void setItemsEn(ItemEntity<News> itemsEn) {
        this.itemsEn = itemsEn;
    }

}
