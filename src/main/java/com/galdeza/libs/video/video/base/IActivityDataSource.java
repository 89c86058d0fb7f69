package com.galdeza.libs.video.video.base;

/**
 * A data source that belongs to a live activity (场次); its id is sent along with the request.
 */
public interface IActivityDataSource extends IDataSource {
    String getDataActivityId();
}
