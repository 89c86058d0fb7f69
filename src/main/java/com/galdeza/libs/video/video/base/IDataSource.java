package com.galdeza.libs.video.video.base;

/**
 * A video of the video platform, played by id: type "live" (a channel) or "vod" (an on-demand
 * video), and the rate (bit rate level) wanted.
 */
public interface IDataSource {
    String getDataSourceId();

    String getDataSourceRate();

    String getDataSourceType();
}
