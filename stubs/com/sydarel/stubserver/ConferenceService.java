/*
 * Stand-in for the conference server of the app's version N (host api.conference.example), part of
 * the stub server: the live conference's info, its about and notice documents, replays by year in
 * pages, transcripts by year and by id, headlines (Chinese and English) by year and by id,
 * notifications in pages, the version info, and pictures. Everything is computed from
 * data/conference.json.
 */
package com.sydarel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public class ConferenceService implements StubServer.Service {

    public static final String HOST = "api.conference.example";

    private final JsonObject mData;

    public ConferenceService() throws IOException {
        mData = JsonParser.parseString(StubServer.data("conference.json")).getAsJsonObject();
    }

    @Override
    public void handle(String path, Map<String, String> params, HttpExchange exchange) throws IOException {
        if (path.startsWith("/images/")) {
            StubServer.send(exchange, 200, "image/png", StubServer.dataBytes("image.png"));
            return;
        }
        JsonElement reply = reply(path, params);
        if (reply == null) {
            StubServer.send(exchange, 404, "{\"code\":404}");
        } else {
            StubServer.send(exchange, 200, reply.toString());
        }
    }

    private JsonElement reply(String path, Map<String, String> params) {
        String year = params.getOrDefault("year", "");
        String id = params.getOrDefault("id", "");
        switch (path) {
            case "/live/info":
                return mData.get("live");
            case "/live/about":
                return mData.get("about");
            case "/live/notice":
                return mData.get("notices");
            case "/replays":
                return page(byYear("replays", "liveStartDateTime", year), params);
            case "/livedocs":
                return without(byYear("livedocs", "Date", year), "Content");
            case "/livedoc":
                return one(byId("livedocs", id));
            case "/headlines":
                return without(byYear("headlines", "PublishDateTime", year), "Content");
            case "/headlines/en":
                return without(byYear("headlinesEn", "PublishDateTime", year), "Content");
            case "/headline":
                JsonObject headline = byId("headlines", id);
                return one(headline != null ? headline : byId("headlinesEn", id));
            case "/notifications":
                return page(mData.getAsJsonArray("notifications"), params);
            case "/version":
                return mData.get("version");
            default:
                return null;
        }
    }

    /** The entries of a list whose date field starts with the year. */
    private JsonArray byYear(String list, String dateField, String year) {
        JsonArray found = new JsonArray();
        for (JsonElement item : mData.getAsJsonArray(list)) {
            if (!year.isEmpty() && item.getAsJsonObject().get(dateField).getAsString().startsWith(year)) {
                found.add(item);
            }
        }
        return found;
    }

    private JsonObject byId(String list, String id) {
        for (JsonElement item : mData.getAsJsonArray(list)) {
            if (item.getAsJsonObject().get("ID").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The entry as a one-document list, or null (404) when there is none. */
    private static JsonArray one(JsonObject item) {
        if (item == null) {
            return null;
        }
        JsonArray list = new JsonArray();
        list.add(item);
        return list;
    }

    private static JsonArray without(JsonArray items, String field) {
        JsonArray copy = new JsonArray();
        for (JsonElement item : items) {
            JsonObject entry = item.getAsJsonObject().deepCopy();
            entry.remove(field);
            copy.add(entry);
        }
        return copy;
    }

    /** Page "page" (from 1) of "size" entries (defaults 1 and 10). */
    private static JsonArray page(JsonArray items, Map<String, String> params) {
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        int size = Integer.parseInt(params.getOrDefault("size", "10"));
        JsonArray found = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(items.size(), page * size); i++) {
            found.add(items.get(i));
        }
        return found;
    }
}
