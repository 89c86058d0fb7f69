package com.galdeza.libs.video.model;

/**
 * The answer of the live info request (DataLoader.loadLiveInfo): the live activity's data, which
 * is also a data source of type "live" that a player can be given.
 */
public class LiveInfo extends LiveInfoData {
}
