/*
 * Request for a block's list, with blockType preset to channelList. blockUUID has no default, so
 * it stays null unless the caller sets it.
 */
package com.sydarel.newsconference.newhttp.bean;

import com.sydarel.newsconference.newhttp.bean.base.BaseRequest;

public class ClazzTypeRequest extends BaseRequest {

    private String blockType = "channelList";
    private String blockUUID;

    public String getBlockType() {
        return blockType;
    }

    public String getBlockUUID() {
        return blockUUID;
    }

    public void setBlockType(String blockType) {
        this.blockType = blockType;
    }

    public void setBlockUUID(String blockUUID) {
        this.blockUUID = blockUUID;
    }

}
