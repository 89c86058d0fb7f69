package com.galdeza.libs.video.model;

import com.galdeza.libs.util.model.BaseData;
import com.galdeza.libs.video.video.base.IDataSource;

/**
 * The answer of the vod info request (DataLoader.loadVodInfo): an on-demand video, which is also a
 * data source of type "vod" that a player can be given.
 */
public class VodInfo extends BaseData implements IDataSource {

    private String vid;//点播编号

    @Override
    public String getDataSourceId() {
        return vid;
    }

    @Override
    public String getDataSourceRate() {
        return "2";
    }

    @Override
    public String getDataSourceType() {
        return "vod";
    }
}
