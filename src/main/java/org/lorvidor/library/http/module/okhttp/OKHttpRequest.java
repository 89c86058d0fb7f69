package org.lorvidor.library.http.module.okhttp;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.lorvidor.library.http.core.Cache;
import org.lorvidor.library.http.core.Params;
import org.lorvidor.library.http.core.Request;
import org.lorvidor.library.http.core.Response;

/**
 * Transport that sends Params through one shared OkHttpClient. Results go to getCallback(), which
 * caches them and posts them to the main thread.
 */
public class OKHttpRequest extends Request {

    private final OkHttpClient mOkHttpClient = new OkHttpClient();

    public OKHttpRequest(Cache cache) {
        super(cache);
    }

    /**
     * For GET, the request URL comes from params.toUrl().
     */
    @Override
    public void doGet(Params params, Response response) {
        String url = params.toUrl();
        enqueue(new okhttp3.Request.Builder().url(url).get().build(), url, response);
    }

    /**
     * For POST, the request uses params.getUrl(), and the parameters go in a form body.
     */
    @Override
    public void doPost(Params params, Response response) {
        FormBody.Builder body = new FormBody.Builder();
        if (params.getParams() != null) {
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        String url = params.getUrl();
        enqueue(new okhttp3.Request.Builder().url(url).post(body.build()).build(), url, response);
    }

    /**
     * Multipart POST to params.getUrl(): the parameters as form fields and the file under
     * params.getFileKey(), typed by its FileType and file extension (e.g. "image/" + "png").
     */
    @Override
    public void uploadFile(Params params, Response response) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params.getParams() != null) {
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        File file = params.getFile();
        if (file != null) {
            String name = file.getName();
            String type = params.getFileType() == null ? "application/octet-stream"
                    : params.getFileType().getType() + name.substring(name.lastIndexOf('.') + 1);
            body.addFormDataPart(params.getFileKey(), name, RequestBody.create(MediaType.parse(type), file));
        }
        String url = params.getUrl();
        enqueue(new okhttp3.Request.Builder().url(url).post(body.build()).build(), url, response);
    }

    /**
     * Non-2xx statuses are reported with their HTTP code, I/O failures with code -1.
     */
    private void enqueue(okhttp3.Request request, final String url, final Response response) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                getCallback().onError(response, url, -1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, okhttp3.Response resp) throws IOException {
                String body = resp.body().string();
                if (resp.isSuccessful()) {
                    getCallback().onResponse(response, url, body);
                } else {
                    getCallback().onError(response, url, resp.code(), body);
                }
            }
        });
    }
}
