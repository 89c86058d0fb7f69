/*
 * Stand-in for the app's news API (host api.newsroom.example), part of the stub server: columns, paged
 * programme lists per column url, single items, contents, related items, subjects, the live and its text
 * updates, audio tops, filters and searches, the launcher image, the version info and the web pages of
 * web-page items. Everything is
 * computed from data/news.json; paths in it that start with "/" are answered as addresses on this server.
 */
package com.sydarel.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsService implements StubServer.Service {

    public static final String HOST = "api.newsroom.example";
    static final int PAGE_SIZE = 10;

    private final JsonObject mData;
    private final String mBase;

    public NewsService(String base) throws IOException {
        mData = JsonParser.parseString(StubServer.data("news.json")).getAsJsonObject();
        for (JsonElement item : mData.getAsJsonArray("items")) {
            item.getAsJsonObject().addProperty("pageUrl", "/pages/" + text(item.getAsJsonObject(), "cmsContentId") + ".html");
        }
        mBase = base + "/" + HOST;
    }

    @Override
    public void handle(String path, Map<String, String> params, HttpExchange exchange) throws IOException {
        if (path.startsWith("/images/")) {
            StubServer.send(exchange, 200, "image/png", StubServer.dataBytes("image.png"));
            return;
        }
        if (path.startsWith("/pages/")) {
            webPage(path, exchange);
            return;
        }
        JsonElement reply = reply(path.substring(1), params);
        if (reply == null) {
            StubServer.send(exchange, 404, "{\"code\":404}");
        } else {
            StubServer.send(exchange, 200, reply.isJsonPrimitive() ? reply.getAsString() : absolute(reply, mBase).toString());
        }
    }

    private JsonElement reply(String path, Map<String, String> params) {
        switch (path) {
            case "launcher":
                JsonObject image = new JsonObject();
                image.add("url", mData.get("launcher"));
                return ok("data", image);
            case "version":
                return mData.get("version");
            case "columns":
                JsonObject normal = new JsonObject();
                normal.add("data", mData.get("columns"));
                return ok("ininav", normal);
            case "programs":
                return page(item -> column(item, params.get("url")), params, params.get("url"));
            case "program":
                JsonObject item = item(params.get("id"));
                return item == null ? null : ok("program", item);
            case "content":
                JsonObject found = item(params.get("id"));
                return found == null ? null : fields(found, "author", "content");
            case "related":
                JsonObject of = item(params.get("id"));
                return of == null ? null : page(other -> column(other, text(of, "cmsColumnId")) && other != of, params, null);
            case "subject":
                return subject(params.get("id"));
            case "live":
                return mData.get("live");
            case "liveSupport":
                return mData.get("liveSupport");
            case "liveArticles":
                return liveArticles(mData.getAsJsonObject("liveArticles").getAsJsonArray(params.getOrDefault("id", "")));
            case "audioTops":
                return audioTops(params.get("albumId"));
            case "filters":
                return ok(mData.getAsJsonObject("filters"));
            case "filterList":
                return ok("data", mData.getAsJsonObject("filterLists").get(params.get("type")));
            case "mediaFilterList":
                return ok("data", mData.getAsJsonObject("mediaLists").get(params.get("mediaArea")));
            case "search":
                return page(other -> contains(other, params.get("keywords"))
                        && startsWith(other, "date", params.get("year"))
                        && column(other, params.get("object")), params, null);
            case "searchFilter":
                return page(other -> column(other, params.get("cmsColumnId"))
                        && contains(other, params.get("keywords"))
                        && includes(other, "speaker", params.get("speaker"))
                        && includes(other, "media", params.get("media"))
                        && includes(other, "department", params.get("mac"))
                        && startsWith(other, "date", period(params.get("time"))), params, null);
            default:
                return null;
        }
    }

    /** A live's text updates so far as the app reads them: one record whose content holds them all, newest first. */
    private static JsonArray liveArticles(JsonArray updates) {
        JsonArray reply = new JsonArray();
        if (updates == null || updates.size() == 0) {
            return reply;
        }
        StringBuilder content = new StringBuilder();
        for (JsonElement update : updates) {
            content.insert(0, text(update.getAsJsonObject(), "content"));
        }
        JsonObject record = updates.get(updates.size() - 1).getAsJsonObject().deepCopy();
        record.addProperty("content", content.toString());
        reply.add(record);
        return reply;
    }

    /** The web page of the item whose pageUrl is path ("/pages/<id>.html"): its title and content. */
    private void webPage(String path, HttpExchange exchange) throws IOException {
        JsonObject item = item(path.substring("/pages/".length()).replaceFirst("\\.html$", ""));
        if (item == null) {
            StubServer.send(exchange, 404, "text/html; charset=utf-8", new byte[0]);
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + text(item, "title")
                + "</title></head><body><h1>" + text(item, "title") + "</h1>" + text(item, "content") + "</body></html>";
        StubServer.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The matching items at the request's page (1-based, PAGE_SIZE each), with the banner on page 1. */
    private JsonObject page(Predicate<JsonObject> filter, Map<String, String> params, String bannerColumn) {
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        int size = Integer.parseInt(params.getOrDefault("pageSize", String.valueOf(PAGE_SIZE)));
        JsonArray all = new JsonArray();
        JsonArray banner = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            if (filter.test(item)) {
                all.add(item);
                if (item.has("inBanner") && column(item, bannerColumn)) {
                    banner.add(item);
                }
            }
        }
        JsonObject reply = ok("data", slice(all, (page - 1) * size, size));
        if (page == 1 && bannerColumn != null && banner.size() > 0) {
            JsonObject block = new JsonObject();
            block.add("lists", banner);
            reply.add("banner", block);
        }
        return reply;
    }

    private JsonObject subject(String id) {
        JsonObject subject = mData.getAsJsonObject("subjects").getAsJsonObject(id);
        if (subject == null) {
            return null;
        }
        JsonArray sections = new JsonArray();
        for (JsonElement element : subject.getAsJsonArray("data")) {
            JsonObject section = element.getAsJsonObject().deepCopy();
            section.add("list", first(text(section, "url"), section.remove("size").getAsInt()));
            sections.add(section);
        }
        JsonObject reply = ok("data", sections);
        reply.add("summary", subject.get("summary"));
        reply.add("image", subject.get("image"));
        return reply;
    }

    private JsonObject audioTops(String albumId) {
        JsonObject album = mData.getAsJsonObject("audioAlbums").getAsJsonObject(albumId);
        if (album == null) {
            return ok(new JsonObject());
        }
        JsonObject block = new JsonObject();
        block.add("title", album.get("title"));
        block.add("lists", first(text(album, "url"), album.get("size").getAsInt()));
        return ok(text(album, "key"), block);
    }

    private JsonArray first(String columnUrl, int count) {
        JsonArray items = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("items")) {
            if (items.size() < count && column(element.getAsJsonObject(), columnUrl)) {
                items.add(element);
            }
        }
        return items;
    }

    private JsonObject item(String id) {
        for (JsonElement element : mData.getAsJsonArray("items")) {
            if (element.getAsJsonObject().get("cmsContentId").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray slice(JsonArray all, int from, int count) {
        JsonArray part = new JsonArray();
        for (int i = Math.max(from, 0); i < all.size() && part.size() < count; i++) {
            part.add(all.get(i));
        }
        return part;
    }

    private static JsonObject fields(JsonObject from, String... names) {
        JsonObject picked = new JsonObject();
        for (String name : names) {
            picked.add(name, from.get(name));
        }
        return picked;
    }

    static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** A filter value that is empty matches everything. */
    static boolean column(JsonObject item, String url) {
        return url == null || url.isEmpty() || url.equals(text(item, "cmsColumnId"));
    }

    /** A name chosen from a filter list, or part of one typed in its search box. */
    private static boolean includes(JsonObject item, String field, String value) {
        return value == null || value.isEmpty() || text(item, field).contains(value);
    }

    /** The filter's time choice ("2017年" or "2017年3月") as the start of the dates within it ("2017", "2017-03"). */
    private static String period(String time) {
        Matcher choice = Pattern.compile("(\\d{4})年(?:(\\d{1,2})月)?").matcher(time == null ? "" : time);
        if (!choice.matches()) {
            return time;
        }
        return choice.group(2) == null ? choice.group(1) : String.format("%s-%02d", choice.group(1), Integer.parseInt(choice.group(2)));
    }

    static boolean startsWith(JsonObject item, String field, String value) {
        return value == null || value.isEmpty() || text(item, field).startsWith(value);
    }

    static boolean contains(JsonObject item, String keywords) {
        return keywords == null || keywords.isEmpty() || text(item, "title").contains(keywords) || text(item, "summary").contains(keywords);
    }

    private static JsonObject ok(String name, JsonElement value) {
        JsonObject reply = ok(new JsonObject());
        reply.add(name, value);
        return reply;
    }

    private static JsonObject ok(JsonObject reply) {
        reply = reply.deepCopy();
        reply.addProperty("code", 0);
        return reply;
    }

    /** A copy in which every string that starts with "/" is an address under base (the news service's). */
    static JsonElement absolute(JsonElement element, String base) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), absolute(entry.getValue(), base));
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(absolute(item, base));
            }
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString() && element.getAsString().startsWith("/")) {
            return new JsonPrimitive(base + element.getAsString());
        }
        return element;
    }
}
