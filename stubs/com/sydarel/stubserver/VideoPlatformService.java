/*
 * Stand-in for the video platform (api.video-platform.example, and test.open.video-platform.example
 * when the galdeza Config.debug is set), which com/galdeza/libs/video/data/network/VideoApi and
 * com/galdeza/libs/util/auth/AuthUtil call. Apps, live activities, on-demand videos and the edge
 * hosts come from data/video.json.
 * - /app_auth/auth4App (appId, packageName): a registered app asking with its own package is
 *   authorised for its "expiresIn" seconds; the other calls refuse an app id that is not registered.
 * - /live_epg/getLiveActivityPlayInfo4App (activityId) and /vod_epg/getVodInfo4App (vId): the
 *   activity or video with {"errorCode":"0"}, or errorCode and errorMessage of the refusal.
 * - /live_ips/liveplayByAPP (channelId: a channel or an activity id) and /vod_ips/vodplayByAPP
 *   (vId): the play URL on edge number retry (mod the edge count), at the rate asked for if the
 *   video has it, else its highest; HLS when isHLS is "1". Live answers a redirect to the stream,
 *   vod the URL as text; a video that is unknown or not live now gets 404, an unknown app 403.
 */
package com.sydarel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class VideoPlatformService implements StubServer.Service {

    public static final String HOST = "api.video-platform.example";
    public static final String TEST_HOST = "test.open.video-platform.example";

    public static final String OK = "0";
    public static final String NOT_AUTHORISED = "40101";
    public static final String NOT_FOUND = "40404";

    /** activityStatus of an activity that is live now. */
    private static final int LIVE = 1;

    private final JsonObject mData;

    VideoPlatformService() throws IOException {
        mData = JsonParser.parseString(StubServer.data("video.json")).getAsJsonObject();
    }

    @Override
    public void handle(String path, Map<String, String> params, HttpExchange exchange) throws IOException {
        // The release host serves under /open/api2, the test host under /openapi/api2.
        String call = path.replaceFirst("^/(open/api2|openapi/api2)/", "");
        String appId = params.get("appId");
        if ("app_auth/auth4App".equals(call)) {
            StubServer.send(exchange, 200, auth(appId, params.get("packageName")).toString());
            return;
        }
        boolean authorised = find("apps", "appId", appId) != null;
        switch (call) {
            case "live_epg/getLiveActivityPlayInfo4App":
                StubServer.send(exchange, 200, (authorised ? info(find("lives", "activityId", params.get("activityId")))
                        : refuse(NOT_AUTHORISED, "应用未授权")).toString());
                break;
            case "vod_epg/getVodInfo4App":
                StubServer.send(exchange, 200, (authorised ? info(find("vods", "vid", params.get("vId")))
                        : refuse(NOT_AUTHORISED, "应用未授权")).toString());
                break;
            case "live_ips/liveplayByAPP":
            case "vod_ips/vodplayByAPP":
                if (!authorised) {
                    StubServer.send(exchange, 403, "app not authorised");
                    return;
                }
                playUrl(call.startsWith("live"), params, exchange);
                break;
            default:
                StubServer.send(exchange, 404, "no such call " + call);
        }
    }

    private JsonObject auth(String appId, String packageName) {
        JsonObject app = find("apps", "appId", appId);
        if (app == null || !app.get("packageName").getAsString().equals(packageName)) {
            return refuse(NOT_AUTHORISED, "应用未注册");
        }
        JsonObject answer = refuse(OK, "成功");
        answer.add("expiresIn", app.get("expiresIn"));
        return answer;
    }

    private static JsonObject info(JsonObject item) {
        if (item == null) {
            return refuse(NOT_FOUND, "视频不存在");
        }
        JsonObject answer = item.deepCopy();
        answer.addProperty("errorCode", OK);
        answer.addProperty("errorMessage", "成功");
        return answer;
    }

    private void playUrl(boolean live, Map<String, String> params, HttpExchange exchange) throws IOException {
        JsonObject item;
        String stream;
        if (live) {
            String id = params.get("channelId");
            item = find("lives", "channelId", id);
            if (item == null) {
                item = find("lives", "activityId", id);
            }
            if (item == null || item.get("activityStatus").getAsInt() != LIVE) {
                StubServer.send(exchange, 404, item == null ? "no such channel " + id : "not live: " + id);
                return;
            }
            stream = item.get("channelId").getAsString() + "_" + rate(item, params.get("rate"));
        } else {
            item = find("vods", "vid", params.get("vId"));
            if (item == null) {
                StubServer.send(exchange, 404, "no such video " + params.get("vId"));
                return;
            }
            stream = item.get("vid").getAsString() + "/" + rate(item, params.get("rate"));
        }
        JsonArray edges = mData.getAsJsonArray("edges");
        int retry = params.get("retry") == null || params.get("retry").isEmpty() ? 0 : Integer.parseInt(params.get("retry"));
        String edge = edges.get(retry % edges.size()).getAsString();
        boolean hls = "1".equals(params.get("isHLS"));
        if (live) {
            String url = hls ? "http://" + edge + "/live/" + stream + "/index.m3u8" : "rtmp://" + edge + "/live/" + stream;
            exchange.getResponseHeaders().set("Location", url);
            StubServer.send(exchange, 302, "");
        } else {
            StubServer.send(exchange, 200, "text/plain; charset=utf-8",
                    ("http://" + edge + "/vod/" + stream + (hls ? "/index.m3u8" : ".mp4")).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The rate asked for when the video has it, else its highest. */
    private static String rate(JsonObject item, String asked) {
        String best = null;
        for (String rate : item.get("rates").getAsString().split(",")) {
            if (rate.equals(asked)) {
                return rate;
            }
            if (best == null || Integer.parseInt(rate) > Integer.parseInt(best)) {
                best = rate;
            }
        }
        return best;
    }

    private JsonObject find(String list, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement element : mData.getAsJsonArray(list)) {
            JsonObject item = element.getAsJsonObject();
            if (value.equals(item.get(key).getAsString())) {
                return item;
            }
        }
        return null;
    }

    private static JsonObject refuse(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", code);
        answer.addProperty("errorMessage", message);
        return answer;
    }
}
