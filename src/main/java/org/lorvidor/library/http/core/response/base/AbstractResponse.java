/*
 * Base for response handlers: success rejects empty bodies, runs the subclass parser and reports
 * either a result or an error code and message to the Listener. It also carries a cache flag and a
 * cached string that callers set and read. Every path needs a listener, and a missing one raises
 * MlException.
 */
package org.lorvidor.library.http.core.response.base;

import android.text.TextUtils;

import org.lorvidor.library.http.MlException;
import org.lorvidor.library.http.core.Error;
import org.lorvidor.library.http.core.Response;

public abstract class AbstractResponse<RD> implements Response<RD> {

    protected Listener<RD> mListener;

    /**
     * False unless passed to the two-argument constructor; changed afterwards only through
     * setIsCache.
     */
    protected boolean mIsCache;
    protected String mCache;


    public AbstractResponse(Listener<RD> listener) {
        this(false, listener);
    }

    public AbstractResponse(boolean isCache, Listener<RD> listener) {
        mListener = listener;
        mIsCache = isCache;
    }

    @Override
    public String getCache() {
        return mCache;
    }

    @Override
    public void setCache(String data) {
        this.mCache = data;
    }

    @Override
    public boolean isCache() {
        return mIsCache;
    }

    @Override
    public void setIsCache(boolean isCache) {
        mIsCache = isCache;
    }

    @Override
    public void success(String data) {

        if (mListener != null) {

            RD result = null;

            boolean isEmpty = TextUtils.isEmpty(data);
            // Empty or null bodies are rejected here, so parseData never receives an empty string
            // from this method.
            if (TextUtils.isEmpty(data)) {
                error(Error.NULL.code, Error.NULL.message);
            } else {
                try {
                    result = parseData(data);
                } catch (Exception e) {
                    // Calls the listener directly, since mListener is known non-null here; the
                    // return keeps the null-result check below from also firing.
                    mListener.onError(Error.PARSE.code, Error.PARSE.message);
                    return;
                }
                if (result == null) {
                    error(Error.NULL.code, Error.NULL.message);
                } else {
                    // Always passes false for isCache on this path.
                    mListener.onResponse(false, result);
                }
            }
        } else {
            throw new MlException("the listener is null! ");
        }
    }

    @Override
    public abstract RD parseData(String data) throws Exception;

    @Override
    public void error(int code, String message) {
        if (mListener != null) {
            mListener.onError(code, message);
        } else {
            throw new MlException("the listener is null! ");
        }
    }

}
