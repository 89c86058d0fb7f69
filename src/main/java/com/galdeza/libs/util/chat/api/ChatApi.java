/*
 * Builds the request parameters for two chat server endpoints and sends them as asynchronous POSTs
 * through HttpUtils, passing the DataEntity response to the caller's callback. Both calls include
 * the app ID from Config, and the server base address depends on Config.debug.
 */
package com.galdeza.libs.util.chat.api;

import com.galdeza.libs.util.Config;
import com.galdeza.libs.util.HttpUtils;
import com.galdeza.libs.util.chat.model.CNUserInfo;
import com.galdeza.libs.util.chat.model.DataEntity;
import com.galdeza.libs.util.data.okhttpUtil.callback.GenericsCallback;

import java.util.HashMap;
import java.util.Map;

public class ChatApi {

    /**
     * Resolved once when the class loads, so changing Config.debug later does not switch hosts.
     */
    private static final String baseUrl = (Config.debug ? "http://test.open.example/openapi/api2" : "https://api.example/open/api2");

    private static final String tokenUrl = baseUrl + "/im_chat/getToken";

    private static final String checkOnlineUrl = baseUrl + "/im_chat/user/checkOnline";

    /**
     * 获取ChatToken
     */
    public static void getToken(CNUserInfo userInfo, GenericsCallback<DataEntity> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", Config.getAppId());
        params.put("sid", userInfo.getUserId());
        params.put("nickName", userInfo.getUserName());
        params.put("faceUrl", userInfo.getHeadUrl());
        // Returns at once; the token arrives later through the callback.
        HttpUtils.doPostAsyn(tokenUrl, params, callback);
    }

    /**
     * 查询用户在聊天室中的在线状态
     */
    public static void checkOnline(String chatroomId, String sid, GenericsCallback<DataEntity> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", Config.getAppId());
        params.put("chatroomId", chatroomId);
        params.put("sid", sid);
        HttpUtils.doPostAsyn(checkOnlineUrl, params, callback);
    }
}
