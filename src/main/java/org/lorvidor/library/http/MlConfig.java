/*
 * Read-only settings for MlHttp.initialize, assembled through the nested Builder: the caller
 * chains setters, then build() copies every builder field into a new MlConfig that exposes them
 * through getters. The builder starts with debug off, the OkHttp type and no request or cache, so
 * only the fields the caller sets differ from these defaults.
 */
package org.lorvidor.library.http;

import android.content.Context;

import org.lorvidor.library.http.core.Cache;
import org.lorvidor.library.http.core.Request;

public class MlConfig {

    private Context mContext;
    private boolean mDebug;
    private MlHttp.Type mType;
    private Request mRequest;

    private Cache mCache;

    private MlConfig(Builder builder) {
        mContext = builder.mContext;
        mDebug = builder.mDebug;
        mType = builder.mType;
        mRequest = builder.mRequest;
        mCache = builder.mCache;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public MlHttp.Type getType() {
        return mType;
    }

    public Request getRequest() {
        return mRequest;
    }

    public Cache getCache() {
        return mCache;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private Context mContext;
        private boolean mDebug;
        private MlHttp.Type mType;
        private Request mRequest;

        private Cache mCache;

        private Builder() {
            mDebug = false;
            // OkHttp is the default, so initialize creates an OKHttpRequest unless setType picks
            // Volley or Self.
            mType = MlHttp.Type.OkHttp;
            mRequest = null;
            mCache = null;
        }

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        public Builder setDebug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public Builder setType(MlHttp.Type type) {
            mType = type;
            return this;
        }

        public Builder setRequest(Request request) {
            mRequest = request;
            return this;
        }

        public Builder setCache(Cache cache) {
            mCache = cache;
            return this;
        }

        public MlConfig build() {
            // At least one of context or cache must be set, because initialize needs a context to
            // create a StringCache when no cache is given; a config that carries a Request but
            // neither of these still fails here.
            if (mContext == null && mCache == null) {
                throw new MlException("context and cache can't null at the same time!");
            }
            return new MlConfig(this);
        }
    }
}
