/*
 * Stand-in for version H's news API (host api.pressroom.example, newhttp/NewsApi), part of the stub
 * server: the launcher image, the version, the channels (defaults and the rest), paged channel lists
 * (with the headline banner), the home overview, related items, the voice page's blocks, likes, the
 * live and documents, the search filters and the filter search, and the text message of a phone code.
 * Items, columns and the version (the APK the download host serves) come from data/news.json (the main
 * version's data, answered here in version H's shapes and names); what only version H has (default
 * channels, extra channels, home sections) from data/home.json. Replies carry code "0" and the message
 * "成功"; an unknown item answers code "1" and the reason.
 */
package com.sydarel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import static com.sydarel.stubserver.NewsService.column;
import static com.sydarel.stubserver.NewsService.contains;
import static com.sydarel.stubserver.NewsService.startsWith;

public class HomeService implements StubServer.Service {

    public static final String HOST = "api.pressroom.example";

    /** news.json's names of an item's fields and version H's (the rest keep their names). */
    private static final String[][] RENAMED = {{"articleId", "gxbArticleId"}, {"date", "createDate"},
            {"imageUrl", "img"}, {"summary", "desc"}};

    private final JsonObject mNews;
    private final JsonObject mHome;
    /** Addresses in the data ("/images/...") are the news service's. */
    private final String mBase;
    private final Map<String, Integer> mLikes = new HashMap<>();
    /** The last code sent to each phone by text message (what its owner would receive). */
    private static final Map<String, String> OUTBOX = new ConcurrentHashMap<>();

    HomeService(String base) throws IOException {
        mNews = JsonParser.parseString(StubServer.data("news.json")).getAsJsonObject();
        mHome = JsonParser.parseString(StubServer.data("home.json")).getAsJsonObject();
        mBase = base + "/" + NewsService.HOST;
    }

    /** The code last texted to the phone, or null. */
    public static String sentText(String phone) {
        return OUTBOX.get(phone);
    }

    @Override
    public synchronized void handle(String path, Map<String, String> params, HttpExchange exchange) throws IOException {
        JsonElement reply = reply(path.substring(1), params);
        if (reply == null) {
            StubServer.send(exchange, 404, "{\"code\":\"404\"}");
        } else {
            StubServer.send(exchange, 200, NewsService.absolute(reply, mBase).toString());
        }
    }

    private JsonElement reply(String path, Map<String, String> params) {
        switch (path) {
            case "splash":
                JsonObject image = new JsonObject();
                image.add("url", mNews.get("launcher"));
                return ok("data", image);
            case "version":
                return mNews.get("version");
            case "channels":
                return channels();
            case "list":
                JsonObject list = page(item -> column(item, params.get("url")), params);
                list.addProperty("totalNumber", list.get("totalNumber").getAsString());
                return list;
            case "hot":
                return hot(params);
            case "home":
                return home();
            case "related":
                JsonObject of = item(params.get("id"));
                return of == null ? error("没有这条内容") : page(other -> column(other, text(of, "cmsColumnId")) && other != of, params);
            case "index":
                return index(params.get("pageUUID"));
            case "like":
                return like(params.get("id"));
            case "live":
                return mNews.get("live");
            case "doc":
                return doc(params.get("id"));
            case "filters":
                return filters();
            case "filter":
                JsonObject found = page(item -> contains(item, params.get("keywords"))
                        && startsWith(item, "date", params.get("time"))
                        && column(item, params.get("conference")), params);
                found.addProperty("totalNumber", found.get("totalNumber").getAsString());
                return found;
            case "sms":
                return text(params.get("phone"), params.get("code"));
            default:
                return null;
        }
    }

    /** The default channels (ininav) and all the others (fullcol): news.json's columns and home.json's. */
    private JsonObject channels() {
        JsonArray all = new JsonArray();
        all.addAll(mNews.getAsJsonArray("columns"));
        all.addAll(mHome.getAsJsonArray("channels"));
        JsonArray defaults = new JsonArray();
        JsonArray others = new JsonArray();
        for (JsonElement channel : all) {
            boolean isDefault = mHome.getAsJsonArray("defaultChannels").contains(channel.getAsJsonObject().get("url"));
            (isDefault ? defaults : others).add(channel);
        }
        JsonObject reply = ok("ininav", programs(null, defaults));
        reply.add("fullcol", programs(null, others));
        return reply;
    }

    /** A channel's page (total as a number) with, on page 1, its headline banner (ttName). */
    private JsonObject hot(Map<String, String> params) {
        String url = params.get("url");
        JsonObject reply = page(item -> column(item, url), params);
        if ("1".equals(params.getOrDefault("page", "1"))) {
            JsonArray banner = new JsonArray();
            for (JsonElement element : mNews.getAsJsonArray("items")) {
                if (column(element.getAsJsonObject(), url) && element.getAsJsonObject().has("inBanner")) {
                    banner.add(item(element.getAsJsonObject()));
                }
            }
            if (banner.size() > 0) {
                reply.add("ttName", programs(title(url), banner));
            }
        }
        return reply;
    }

    /** The home overview: each of home.json's sections with the first items of its column. */
    private JsonObject home() {
        JsonObject reply = ok(new JsonObject());
        for (Map.Entry<String, JsonElement> section : mHome.getAsJsonObject("home").entrySet()) {
            JsonObject spec = section.getValue().getAsJsonObject();
            String url = text(spec, "url");
            boolean banner = spec.has("banner");
            JsonArray items = new JsonArray();
            for (JsonElement element : mNews.getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject();
                if (items.size() < spec.get("size").getAsInt() && column(item, url) && (!banner || item.has("inBanner"))) {
                    items.add(item(item));
                }
            }
            reply.add(section.getKey(), programs(title(url), items));
        }
        return reply;
    }

    /** A voice page's block, under its key (gxzstj, gxzsnews): the first items of its column. */
    private JsonObject index(String pageUUID) {
        JsonObject album = mNews.getAsJsonObject("audioAlbums").getAsJsonObject(pageUUID == null ? "" : pageUUID);
        if (album == null) {
            return error("没有这个页面");
        }
        JsonArray items = new JsonArray();
        for (JsonElement element : mNews.getAsJsonArray("items")) {
            if (items.size() < album.get("size").getAsInt() && column(element.getAsJsonObject(), text(album, "url"))) {
                items.add(item(element.getAsJsonObject()));
            }
        }
        return ok(text(album, "key"), programs(text(album, "title"), items));
    }

    private JsonObject like(String id) {
        if (item(id) == null) {
            return error("没有这条内容");
        }
        int likes = mLikes.merge(id, 1, Integer::sum);
        JsonObject reply = ok(new JsonObject());
        reply.addProperty("error", "点赞成功（" + likes + "）");
        return reply;
    }

    /** An item's document, or without an id the live's (its notice): DocInfo's names. */
    private JsonObject doc(String id) {
        JsonObject doc = new JsonObject();
        if (id == null || id.isEmpty()) {
            JsonObject live = mNews.getAsJsonObject("live");
            doc.addProperty("ID", "live");
            doc.add("Tittle", live.get("title"));
            doc.addProperty("Content", "<p>" + text(live, "summary") + "</p><p>" + text(live, "startTime") + " - " + text(live, "endTime") + "</p>");
            doc.addProperty("Author", "");
            doc.add("PublishDateTime", live.get("startTime"));
            return doc;
        }
        JsonObject item = item(id);
        if (item == null) {
            return null;
        }
        doc.add("ID", item.get("cmsContentId"));
        doc.add("Tittle", item.get("title"));
        doc.add("Content", item.has("content") ? item.get("content") : item.get("summary"));
        doc.add("Author", item.get("author"));
        doc.add("PublishDateTime", item.get("date"));
        doc.add("Createdatetime", item.get("date"));
        return doc;
    }

    /** news.json's filter groups, each with its choices as programs. */
    private JsonObject filters() {
        JsonObject reply = ok(new JsonObject());
        for (Map.Entry<String, JsonElement> group : mNews.getAsJsonObject("filters").entrySet()) {
            JsonObject value = group.getValue().getAsJsonObject();
            reply.add(group.getKey(), programs(text(value, "title"), value.getAsJsonArray("lists")));
        }
        return reply;
    }

    /** "Sends" the code to the phone (kept for sentText); the reply in the account service's names. */
    private JsonObject text(String phone, String code) {
        JsonObject reply = new JsonObject();
        if (phone == null || phone.length() != 11 || code == null || code.isEmpty()) {
            reply.addProperty("errorCode", "40001");
            reply.addProperty("errorMessage", "手机号或验证码不正确");
            return reply;
        }
        OUTBOX.put(phone, code);
        reply.addProperty("errorCode", "0");
        reply.addProperty("errorMessage", "验证码已发送");
        return reply;
    }

    /** The matching items at the request's page (from 1, pageSize each) and their total. */
    private JsonObject page(Predicate<JsonObject> filter, Map<String, String> params) {
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        int size = Integer.parseInt(params.getOrDefault("pageSize", "10"));
        JsonArray items = new JsonArray();
        int total = 0;
        for (JsonElement element : mNews.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            if (filter.test(item)) {
                if (total >= (page - 1) * size && total < page * size) {
                    items.add(item(item));
                }
                total++;
            }
        }
        JsonObject reply = ok("programs", items);
        reply.addProperty("totalNumber", total);
        return reply;
    }

    /** An item in version H's names. */
    private static JsonObject item(JsonObject from) {
        JsonObject item = from.deepCopy();
        for (String[] names : RENAMED) {
            JsonElement value = item.remove(names[0]);
            if (value != null) {
                item.add(names[1], value);
            }
        }
        return item;
    }

    private JsonObject item(String id) {
        for (JsonElement element : mNews.getAsJsonArray("items")) {
            if (element.getAsJsonObject().get("cmsContentId").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A column's title, by its url. */
    private String title(String url) {
        JsonArray all = new JsonArray();
        all.addAll(mNews.getAsJsonArray("columns"));
        all.addAll(mHome.getAsJsonArray("channels"));
        for (JsonElement channel : all) {
            if (text(channel.getAsJsonObject(), "url").equals(url)) {
                return text(channel.getAsJsonObject(), "title");
            }
        }
        return url;
    }

    private static JsonObject programs(String title, JsonArray programs) {
        JsonObject block = new JsonObject();
        if (title != null) {
            block.addProperty("title", title);
        }
        block.add("programs", programs);
        return block;
    }

    private static String text(JsonObject object, String name) {
        return NewsService.text(object, name);
    }

    private static JsonObject ok(String name, JsonElement value) {
        JsonObject reply = ok(new JsonObject());
        reply.add(name, value);
        return reply;
    }

    /** Code "0", with the message every reply of the API carries. */
    private static JsonObject ok(JsonObject reply) {
        reply.addProperty("code", "0");
        reply.addProperty("error", "成功");
        return reply;
    }

    private static JsonObject error(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "1");
        reply.addProperty("error", message);
        return reply;
    }
}
