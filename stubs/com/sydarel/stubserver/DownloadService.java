/*
 * Stand-in for the app's download host (downloads.example), part of the stub server: GET /apk/<name>
 * answers the APK that the version info (data/news.json "version" -> apkName) names, from the file of
 * that name in data/; any other name gets 404.
 */
package com.sydarel.stubserver;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public class DownloadService implements StubServer.Service {

    public static final String HOST = "downloads.example";

    private final String mApkName;

    DownloadService() throws IOException {
        mApkName = JsonParser.parseString(StubServer.data("news.json")).getAsJsonObject()
                .getAsJsonObject("version").get("apkName").getAsString();
    }

    @Override
    public void handle(String path, Map<String, String> params, HttpExchange exchange) throws IOException {
        if (!path.equals("/apk/" + mApkName)) {
            StubServer.send(exchange, 404, "no such file " + path);
            return;
        }
        StubServer.send(exchange, 200, "application/vnd.android.package-archive", StubServer.dataBytes(mApkName));
    }
}
