package com.sydarel.newconference.net.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydarel.newconference.domain.HeadlineInfo;
import com.sydarel.newconference.domain.LiveDoc;
import com.sydarel.newconference.domain.LiveDocItem;
import com.sydarel.newconference.domain.LiveInfo;
import com.sydarel.newconference.domain.NewsInfo;
import com.sydarel.newconference.domain.Notify;
import com.sydarel.newconference.domain.VersionInfo;
import com.sydarel.newconference.net.DataCallback;
import com.sydarel.newsconference.toolbox.http.HttpHelper;

import org.lorvidor.library.http.module.volley.ISingleton;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The conference server's API over Volley, on the request queue ServiceStarter starts. Replies are
 * JSON in the domain shapes, parsed with Gson off the main thread and handed over on it; a failed
 * request or an unreadable reply goes to the error listener. Addresses go through the server
 * setting (HttpHelper.url).
 */
public class ApiClient {

    private static final String SERVER = "http://api.conference.example/";
    private static final ApiClient INSTANCE = new ApiClient();
    private final Gson gson = new Gson();

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    public void requestLiveInfo(Response.Listener<LiveInfo> listener, Response.ErrorListener error) {
        send("live/info", LiveInfo.class, listener, error);
    }

    public void requestVersion(Response.Listener<VersionInfo> listener, Response.ErrorListener error) {
        send("version", VersionInfo.class, listener, error);
    }

    /** The documents about the current live conference. */
    public void requestLiveAbout(DataCallback<LiveDoc> callback, Response.ErrorListener error) {
        list("live/about", LiveDoc.class, callback, error);
    }

    /** The notices (the first is the current one). */
    public void requestNotiInfo(DataCallback<LiveDoc> callback, Response.ErrorListener error) {
        list("live/notice", LiveDoc.class, callback, error);
    }

    /** One page (from 1) of the replays of a year. */
    public void loadNewsPage(DataCallback<NewsInfo> callback, Response.ErrorListener error, int page, int pageSize, int year) {
        list("replays?year=" + year + "&page=" + page + "&size=" + pageSize, NewsInfo.class, callback, error);
    }

    public void requestLiveDocItems(DataCallback<LiveDocItem> callback, Response.ErrorListener error, String year) {
        list("livedocs?year=" + year, LiveDocItem.class, callback, error);
    }

    public void loadLiveDoc(DataCallback<LiveDoc> callback, Response.ErrorListener error, String docId) {
        list("livedoc?id=" + docId, LiveDoc.class, callback, error);
    }

    public void loadHeadlines(DataCallback<HeadlineInfo> callback, Response.ErrorListener error, String year) {
        list("headlines?year=" + year, HeadlineInfo.class, callback, error);
    }

    public void loadHeadlinesEn(DataCallback<HeadlineInfo> callback, Response.ErrorListener error, String year) {
        list("headlines/en?year=" + year, HeadlineInfo.class, callback, error);
    }

    /** A headline (Chinese or English) with its content, as a one-document list. */
    public void loadHeadlineDetail(DataCallback<LiveDoc> callback, Response.ErrorListener error, String id) {
        list("headline?id=" + id, LiveDoc.class, callback, error);
    }

    /** One page (from 1) of the notifications. */
    public void requestNotifications(DataCallback<Notify> callback, Response.ErrorListener error, int page, int pageSize) {
        list("notifications?page=" + page + "&size=" + pageSize, Notify.class, callback, error);
    }

    private <T> void list(String path, Class<T> type, final DataCallback<T> callback, Response.ErrorListener error) {
        this.<List<T>>send(path, TypeToken.getParameterized(List.class, type).getType(), callback::onDataLoaded, error);
    }

    private <T> void send(String path, final Type type, final Response.Listener<T> listener, Response.ErrorListener error) {
        ISingleton.getInstance().addToRequestQueue(new Request<T>(Request.Method.GET, HttpHelper.url(SERVER + path), error) {
            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    return Response.success(gson.<T>fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(T response) {
                listener.onResponse(response);
            }
        });
    }
}
