/*
 * Builds query parameters for the video platform's open API and starts asynchronous HTTP calls
 * through HttpUtils, one method per endpoint. Every request carries the configured app id, and
 * results go straight to the GenericsCallback the caller supplies.
 */
package com.galdeza.libs.video.data.network;

import com.galdeza.libs.util.Config;
import com.galdeza.libs.util.HttpUtils;
import com.galdeza.libs.util.data.okhttpUtil.callback.GenericsCallback;
import com.galdeza.libs.video.model.LiveInfo;
import com.galdeza.libs.video.model.VodInfo;

import java.util.HashMap;
import java.util.Map;

public class VideoApi {

    /**
     * API
     */
    private static final String baseUrl = Config.debug ? "http://test.open.video-platform.example/openapi/api2"
            : "https://api.video-platform.example/open/api2";
    /**
     * All endpoint paths hang off baseUrl, which Config.debug switches between the test and
     * production hosts when the class loads.
     */
    private static final String vodPlayUrl = baseUrl + "/vod_ips/vodplayByAPP";
    private static final String livePlayUrl = baseUrl + "/live_ips/liveplayByAPP";
    private static final String liveInfoUrl = baseUrl + "/live_epg/getLiveActivityPlayInfo4App";
    private static final String vodInfoUrl = baseUrl + "/vod_epg/getVodInfo4App";

    /***
     * 参数
     */
    private static final String PARAMS_APP_ID = "appId";
    private static final String PARAMS_CHANNEL_ID = "channelId";
    private static final String PARAMS_ACTIVITY_ID = "activityId";
    private static final String PARAMS_VID = "vId";
    private static final String PARAMS_SID = "sid";
    private static final String PARAMS_IS_HLS = "isHLS";
    private static final String PARAMS_RETRY = "retry";
    private static final String PARAMS_RATE = "rate";


    /**
     * 获取直播间信息
     *
     * @param activityId 场次ID
     */
    public static void fetchLiveInfo(String activityId, GenericsCallback<LiveInfo> callback) {
        String appId = Config.getAppId();
        Map<String, String> params = new HashMap<>();
        params.put(PARAMS_APP_ID, appId);
        params.put(PARAMS_ACTIVITY_ID, activityId);
        // Live info is fetched with GET, while vod info below uses POST.
        HttpUtils.doGetAsyn(liveInfoUrl, params, callback);
    }

    /**
     * 获取点播点播信息
     *
     * @param vId 点播ID
     */
    public static void fetchVodInfo(String vId, GenericsCallback<VodInfo> callback) {
        String appId = Config.getAppId();
        Map<String, String> params = new HashMap<>();
        params.put(PARAMS_APP_ID, appId);
        params.put(PARAMS_VID, vId);
        HttpUtils.doPostAsyn(vodInfoUrl, params, callback);
    }

    /**
     * 获取播放地址
     *
     * @param id         点播ID rtsp   播放地址ID
     * @param videoType  视频类型
     * @param activityId 场次ID
     */
    public static void fetchPlayUrl(String id, boolean isHls, String rate, String retry, String videoType, String activityId, GenericsCallback<String> callback) {
        String appId = Config.getAppId();
        String hls = isHls ? "1" : "0";
        // Only the exact string "live" selects the live path; any other type, including null, goes
        // to the vod endpoint with the id under vId.
        boolean isLive = "live".equals(videoType);
        Map<String, String> params = new HashMap<>();
        params.put(PARAMS_APP_ID, appId);
        // Example: type "vod", isHls true, rate "2" and retry "1" send appId, vId=id, activityId,
        // sid=0, isHLS=1, retry=1 and rate=2 to vodPlayUrl.
        params.put(isLive ? PARAMS_CHANNEL_ID : PARAMS_VID, id);
        params.put(PARAMS_ACTIVITY_ID, activityId);
        // sid is always sent as "0".
        params.put(PARAMS_SID, "0");
        params.put(PARAMS_IS_HLS, hls);
        params.put(PARAMS_RETRY, retry);
        params.put(PARAMS_RATE, rate);
        // The isLive flag is passed on to HttpUtils.getUrlAsyn as well as choosing the URL.
        HttpUtils.getUrlAsyn(isLive ? livePlayUrl : vodPlayUrl, isLive, params, callback);
    }

}
