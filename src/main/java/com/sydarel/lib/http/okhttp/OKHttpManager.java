/*
 * Implements HttpManager over one shared OkHttpClient, reached through a singleton that is created
 * on first use. GET uses params.toString() as its URL, while POST sends the params as a form body
 * to params.getUrl(). Both enqueue the call to run asynchronously. When OkHttp calls back, the
 * outcome is posted to the main looper, so Response callbacks always run on the UI thread. A
 * response without a success status becomes a failure whose message is the code plus "错误"; for
 * example, a 404 reports "404 错误".
 */
package com.sydarel.lib.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonSyntaxException;
import com.sydarel.lib.http.HttpManager;
import org.lorvidor.library.http.core.Params;
import com.sydarel.lib.http.Response;
import com.sydarel.lib.http.okhttp.https.TrustAllCerts;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * OKHttp Manager
 */

public class OKHttpManager implements HttpManager {
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static OKHttpManager mInstance;

    private final OkHttpClient mOkHttpClient;//use only one client to enqueue
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread OkHttp
     * calls back on.
     */
    private final Handler mHandler;

    private OKHttpManager() {
        mOkHttpClient = getUnsafeOkHttpClient();
        mHandler = new Handler(Looper.getMainLooper());
    }

    private void _doGet(Params params, final Response response) {
        //Create GET request
        Request request = new Request.Builder()
                .url(params.toString())
                .get()
                .build();

        enqueue(request, response);
    }

    private void _doPost(Params params, final Response response) {
        RequestBody requestBody = toRequestBody(params);

        //Create POST request
        Request request = new Request.Builder()
                .url(params.getUrl())
                .post(requestBody)
                .build();

        enqueue(request, response);
    }

    private static SSLSocketFactory createSSLSocketFactory() {

        SSLSocketFactory ssfFactory = null;

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[] { new TrustAllCerts() }, new SecureRandom());

            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }

        return ssfFactory;
    }

    /**
     * These callbacks run on an OkHttp thread. They hand off to the outer onFailure and
     * onResponse, which post to mHandler.
     */
    private void enqueue(Request request, final Response callback) {

        //Send request to server
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                OKHttpManager.this.onFailure(call, e, callback);
            }

            @Override
            public void onResponse(Call call, final okhttp3.Response response) throws IOException {
                if (response.isSuccessful()) {
                    OKHttpManager.this.onResponse(call, response, callback);
                } else {
                    int code = response.code();
                    // The body is never read on this path, so it is closed here to release the
                    // connection.
                    response.body().close();
                    RuntimeException exception = new RuntimeException(code + " 错误");

                    OKHttpManager.this.onFailure(call, exception, callback);
                }
            }
        });
    }

    private OkHttpClient getClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(3000, TimeUnit.SECONDS);


        builder.sslSocketFactory(createSSLSocketFactory());
        builder.hostnameVerifier(new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {

                return true;
            }
        });

        return builder.build();
    }

    /**
     * Synchronized so that concurrent first calls create only one manager and one client.
     */
    public static synchronized OKHttpManager getInstance() {
        if (mInstance == null) {
            mInstance = new OKHttpManager();
        }

        return mInstance;
    }

    /**
     * A plain OkHttpClient keeps OkHttp's defaults, including certificate and hostname checks.
     */
    private static OkHttpClient getUnsafeOkHttpClient() {
        // Default certificate and hostname verification
        return new OkHttpClient();
    }

    /**
     * Skips the report when there is no callback. The exception's message, which may be null, is
     * passed as is to error.
     */
    private void onFailure(final Call call, final Exception e, final Response response) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    response.error(e.getMessage());
                }
            }
        });
    }

    private void onResponse(final Call call, final okhttp3.Response response, final Response callback)
            throws IOException {

        // string() reads the whole body, and closes it, on the OkHttp thread, so only the finished
        // text crosses to the main thread.
        final String json = response.body().string();

        //Deal with the response in the UI thread
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if (callback != null) {
                    // Both branches call success. Only the non-String branch catches a
                    // JsonSyntaxException that escapes it.
                    if (callback.getClazz() == String.class) {
                        callback.success(json);
                    } else {
                        // A JsonSyntaxException thrown from a subclass's success is turned into
                        // error with the exception's message.
                        try {
                            callback.success(json);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            callback.error(e.getMessage());
                        }

                    }
                }
            }
        });
    }

    /**
     * Each map entry becomes one form field. A null map gives an empty form body instead of
     * failing.
     */
    private RequestBody toRequestBody(Params params) {
        FormBody.Builder requestBody = new FormBody.Builder();
        if (params.getParams() != null) {
            Map<String, String> map = params.getParams();

            for (Map.Entry<String, String> entry : map.entrySet()) {
                requestBody.add(entry.getKey(), entry.getValue());
            }
        }

        return requestBody.build();
    }

    @Override
    public void doGet(Params params, Response response) {
        _doGet(params, response);
    }

    @Override
    public void doPost(Params params, Response response) {
        _doPost(params, response);
    }

    /**
     * Returns the same client that carries every request this manager sends.
     */
    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }
}
