/*
 * Holds one process-wide Request chosen from an MlConfig, which callers reach through get() after
 * calling initialize. initialize sets the log flag first, then prefers a supplied Request;
 * otherwise it builds a Volley or OkHttp request around the given cache, or around a new
 * StringCache made from the context. Calling initialize again replaces the stored request.
 */
package org.lorvidor.library.http;

import android.content.Context;

import org.lorvidor.library.http.core.Cache;
import org.lorvidor.library.http.core.Logcat;
import org.lorvidor.library.http.core.Request;
import org.lorvidor.library.http.core.cache.StringCache;
import org.lorvidor.library.http.module.okhttp.OKHttpRequest;
import org.lorvidor.library.http.module.volley.VolleyRequest;

public class MlHttp {

    private static Request mRequest;

    public static void initialize(Context context) {
        initialize(MlConfig.newBuilder().setContext(context).build());
    }

    public static void initialize(MlConfig config) {
        if (config == null) {
            throw new MlException("RequestConfig is required!");
        }

        setDebug(config.isDebug());

        // A supplied Request wins, and the type, cache and context are then ignored.
        if (config.getRequest() != null) {
            mRequest = config.getRequest();
            return;
        }

        Type type = config.getType();
        // Self means the caller provides the Request, so reaching here without one is an error.
        if (type == Type.Self) {
            throw new MlException("Request is required...");
        }

        Cache cache = config.getCache();
        Context ctx = config.getContext();
        if (cache == null) {
            if (ctx == null) {
                throw new MlException("Context is required...");
            }
            cache = new StringCache(ctx);
        }

        if (type == Type.Volley) {
            mRequest = new VolleyRequest(cache);
        } else {
            mRequest = new OKHttpRequest(cache);
        }
    }

    public static Request get() {
        if (mRequest == null) {
            throw new MlException("initialize MlHttp http first.");
        }
        return mRequest;
    }

    public static void setDebug(boolean debug) {
        Logcat.setDebug(debug);
    }

    public static Cache getCache() {
        if (mRequest == null) {
            throw new MlException("initialize MlHttp http first.");
        }
        // The cache is read back through the request's callback, which wraps the cache the request
        // was built with.
        return mRequest.getCallback().getCache();
    }

    public enum Type {
        OkHttp, Volley, Self
    }
}
