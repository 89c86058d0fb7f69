/*
 * Describes one request: a url, optional string parameters, and an optional file with its form key
 * and type. Callers fill a Builder, which drops entries with an empty key or value and can add a
 * signature computed from the parameters collected so far; build() rejects an empty url. toString
 * and toUrl both render the url with its parameters, the first by joining the raw text and the
 * second by encoding through Uri.Builder.
 */
package org.lorvidor.library.http.core;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.lorvidor.library.http.MlException;

public class Params {

    private Map<String, String> params;
    private String url;
    private File file;
    private String fileKey;
    private FileType type;

    private Params(Params.Builder builder) {
        params = builder.params;
        url = builder.url;
        file = builder.file;
        fileKey = builder.fileKey;
        type = builder.type;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }

    public String getFileKey() {
        return fileKey;
    }

    public FileType getFileType() {
        return type;
    }

    @Override
    public String toString() {
        // With no parameters the url is returned unchanged, with no trailing question mark.
        if (params == null || params.size() <= 0) {
            return url;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(url).append("?");

        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // Every pair ends with an ampersand, so dropping the last character removes the final one;
        // url a with params {x=1} gives a?x=1. Pair order follows HashMap iteration, not insertion
        // order.
        return builder.substring(0, builder.length() - 1);
    }

    public String toUrl() {
        if (params == null || params.size() <= 0) {
            return url;
        }

        // appendQueryParameter encodes keys and values, so the value a b becomes a%20b, and any
        // query already present in the url is kept ahead of the new pairs.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.toString();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private Map<String, String> params;
        private String url;
        private File file;
        private String fileKey;
        private FileType type;

        private Builder() {
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder file(File file, FileType type) {
            // The form key defaults to the literal text file.
            return file(file, "file", type);
        }

        public Builder file(File file, String fileKey, FileType type) {
            this.file = file;
            this.fileKey = fileKey;
            this.type = type;
            return this;
        }

        public Builder add(String key, Object value) {
            if (!TextUtils.isEmpty(key) && value != null) {
                // Non-string values are stored as their string form, so 5 becomes the text 5; the
                // string overload still drops the entry if that text is empty.
                return add(key, value + "");
            }
            return this;
        }

        public Builder add(String key, String value) {
            // Empty keys or values are skipped without error, and a repeated key overwrites the
            // earlier value. The map is created lazily, so params stays null when nothing was
            // added.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                if (params == null) {
                    params = new HashMap<>();
                }
                params.put(key, value);
                return this;
            }
            return this;
        }

        public Builder sign(String key, SignCallback callback) {
            // The callback sees only the parameters added before this call, and gets null when
            // none were added; its result is stored under key, so an empty signature is dropped.
            return add(key, callback.getSign(params));
        }

        public Params build() {
            if (TextUtils.isEmpty(url)) {
                throw new MlException("url is null.");
            }
            return new Params(this);
        }

        public Params build(String key, SignCallback callback) {
            if (TextUtils.isEmpty(url)) {
                throw new MlException("url is null.");
            }
            // The signature is added after the url check and after every earlier add, so the
            // callback receives all parameters collected before build.
            return new Params(sign(key, callback));
        }
    }

    public interface SignCallback {

        String getSign(Map<String, String> params);
    }

    public enum FileType {
        Image("image/");

        private String type;

        FileType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
