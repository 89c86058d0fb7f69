/*
 * Reduces each user-service reply to an integer status code and passes it to the wrapped
 * callback's onState. onResponse casts the raw response to T and hands it to handleResponse.
 * handleResponse parses the code and runs the subclass's onSuccess only when the code is 0, then
 * reports the state. Transport failures go to onError, which reports 1001 when no internet
 * connection is detected and 40005 otherwise.
 */
package com.galdeza.libs.user.api;

import android.util.Log;

import com.galdeza.libs.user.model.ErrorMessage;
import com.galdeza.libs.util.Config;
import com.galdeza.libs.util.NetUtil;
import com.galdeza.libs.util.data.network.Callback;
import com.galdeza.libs.util.data.network.DataGenericsCallback;
import okhttp3.Call;

public abstract class UserResponseCallback<T extends ErrorMessage> extends DataGenericsCallback {
    protected UserResponseCallback(Callback callback) {
        super(callback);
    }

    @Override
    public void onResponse(Object response, Exception e) {
        handleResponse((T) response, e);
    }

    protected Object[] extraArgs;

    protected UserResponseCallback(Callback callback, Object... extraArgs) {
        super(callback);
        this.extraArgs = extraArgs;
    }

    // 1002: the response carries no parseable error code
    private int parseErrorCode(T response) {
        try {
            // A null response, or a non-numeric code such as "abc", throws here and yields 1002.
            return Integer.parseInt(response.getErrorCode());
        } catch (Exception e) {
            return 1002;
        }
    }

    @Override
    public void onError(Call call, Exception e) {
        if (callback != null) {
            if (!NetUtil.isConnectInternet(Config.getContext())) {
                callback.onState(1001, "网络连接失败", null);
            } else {
                callback.onState(40005, "其他错误", null);
            }
        }
        if (e != null) {
            Log.e("UserSDK", "", e);
        }
    }

    public void handleResponse(T response, Exception e) {
        int errorCode = parseErrorCode(response);
        // onSuccess runs before onState, so the subclass handles the data before the wrapped
        // callback is told the state.
        if (errorCode == 0) {
            onSuccess(response);
        }
        if (callback != null) {
            // With code 1002 the fixed message is used, so a null response is never dereferenced
            // on this line.
            callback.onState(errorCode, errorCode == 1002 ? "服务器响应结果有误" : response.getErrorMessage(), response);
        }
        // A null response logs the exception's text instead of a server message.
        Log.d("UserSDK", response == null ? String.valueOf(e) : response.getErrorMessage());
    }

    public abstract void onSuccess(T response);
}
