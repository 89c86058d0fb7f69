/*
 * Turns the settings a builder collects into one OkHttp request, runs it asynchronously and hands
 * the outcome to a Callback on the main thread. post() or get() only records settings. build()
 * picks the method, encodes the params and resolves the address into a RequestCall. execute()
 * enqueues that call, and OkHttp's worker thread sends each outcome through sendError or
 * sendResponse: a redirect, an HTTP failure, a parse failure or a parsed result. Apart from
 * CLIENT, no state is shared between requests.
 */
package com.galdeza.libs.util.data.okhttpUtil;

import android.os.Handler;
import android.os.Looper;

import com.galdeza.libs.util.data.okhttpUtil.callback.Callback;
import com.sydarel.newsconference.toolbox.http.HttpHelper;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous requests over one OkHttpClient:
 * {@code OkHttpUtils.post().url(url).params(map).addFile(name, fileName, file).build().execute(callback)}.
 * A post with files is sent as multipart/form-data, otherwise as a form; get() sends the params in
 * the query. Null param values are left out. With followRedirects(false) a redirect answer is not
 * followed and its Location header is the result. Addresses go through the app's
 * server setting ({@link HttpHelper#url}).
 */
public class OkHttpUtils {
    /**
     * A single client for all requests, so they share its connection pool and dispatcher;
     * execute() derives a no-redirect client from it when asked.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static RequestBuilder post() {
        return new RequestBuilder("POST");
    }

    public static RequestBuilder get() {
        return new RequestBuilder("GET");
    }

    public static class RequestBuilder {
        private final String method;
        private String url;
        /**
         * Insertion order is kept, so query and form fields go out in the order added; a repeated
         * key keeps the last value given.
         */
        private final Map<String, String> params = new LinkedHashMap<>();
        private final List<FileInput> files = new ArrayList<>();
        private boolean followRedirects = true;

        RequestBuilder(String method) {
            this.method = method;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder params(Map<String, String> params) {
            // The entries are copied, so later changes to the caller's map don't reach the
            // request; the map itself must not be null.
            this.params.putAll(params);
            return this;
        }

        public RequestBuilder addFile(String name, String fileName, File file) {
            files.add(new FileInput(name, fileName, file));
            return this;
        }

        public RequestBuilder followRedirects(boolean followRedirects) {
            this.followRedirects = followRedirects;
            return this;
        }

        public RequestCall build() {
            Request.Builder request = new Request.Builder();
            // For GET the files are ignored and the params become the query, e.g. {page=2, q=null}
            // adds only "page=2"; HttpUrl.get throws IllegalArgumentException if the resolved
            // address is not an http or https URL.
            if ("GET".equals(method)) {
                HttpUrl.Builder query = HttpUrl.get(HttpHelper.url(url)).newBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (param.getValue() != null) {
                        query.addQueryParameter(param.getKey(), param.getValue());
                    }
                }
                return new RequestCall(request.url(query.build()).get().build(), followRedirects);
            }
            RequestBody body;
            // Without files an empty form body is still built, because OkHttp's post() needs a
            // non-null body.
            if (files.isEmpty()) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (param.getValue() != null) {
                        form.add(param.getKey(), param.getValue());
                    }
                }
                body = form.build();
            } else {
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (param.getValue() != null) {
                        multipart.addFormDataPart(param.getKey(), param.getValue());
                    }
                }
                for (FileInput input : files) {
                    // The type is guessed from the file name's extension, e.g. "a.png" gives
                    // image/png; an unknown extension falls back to application/octet-stream.
                    String type = URLConnection.guessContentTypeFromName(input.fileName);
                    MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                    // The file is read while the body is written during sending, so it must still
                    // exist then.
                    multipart.addFormDataPart(input.name, input.fileName, RequestBody.create(mediaType, input.file));
                }
                body = multipart.build();
            }
            return new RequestCall(request.url(HttpHelper.url(url)).post(body).build(), followRedirects);
        }
    }

    private static class FileInput {
        final String name;
        final String fileName;
        final File file;

        FileInput(String name, String fileName, File file) {
            this.name = name;
            this.fileName = fileName;
            this.file = file;
        }
    }

    public static class RequestCall {
        private final Request request;
        private final boolean followRedirects;

        RequestCall(Request request, boolean followRedirects) {
            this.request = request;
            this.followRedirects = followRedirects;
        }

        public <T> void execute(final Callback<T> callback) {
            // The derived client shares CLIENT's pool but follows neither plain nor HTTP-to-HTTPS
            // redirects, so a 3xx reaches onResponse unchanged.
            OkHttpClient client = followRedirects ? CLIENT
                    : CLIENT.newBuilder().followRedirects(false).followSslRedirects(false).build();
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    sendError(call, e, callback);
                }

                @Override
                @SuppressWarnings("unchecked")
                public void onResponse(Call call, Response response) {
                    try {
                        // The Location header, null if absent, is cast unchecked to T and
                        // parseNetworkResponse is skipped, so the callback must be typed for
                        // String here.
                        if (!followRedirects && response.isRedirect()) {
                            sendResponse((T) response.header("Location"), null, callback);
                            return;
                        }
                        // With redirects followed, a non-2xx status goes to onError, e.g. 404
                        // gives "request failed, response's code is: 404".
                        if (!response.isSuccessful()) {
                            sendError(call, new IOException("request failed, response's code is: " + response.code()), callback);
                            return;
                        }
                        T result;
                        // A parse error goes to onResponse as a null result with the exception,
                        // not to onError, so callers must check the exception.
                        try {
                            result = callback.parseNetworkResponse(response);
                        } catch (Exception e) {
                            sendResponse(null, e, callback);
                            return;
                        }
                        sendResponse(result, null, callback);
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }

    /**
     * Both senders post to the main looper, so callbacks run on the UI thread in the order they
     * were posted.
     */
    private static <T> void sendError(final Call call, final Exception e, final Callback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
            }
        });
    }

    private static <T> void sendResponse(final T response, final Exception e, final Callback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response, e);
            }
        });
    }
}
