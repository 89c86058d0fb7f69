/*
 * Returns the HttpManager singleton for a client type. With no argument it uses the process-wide
 * default, which is OkHttp until setType changes it.
 */
package com.sydarel.lib.http;

import com.sydarel.lib.http.okhttp.OKHttpManager;
import com.sydarel.lib.http.volley.VolleyHttpManager;

public class HttpFactory {
    public enum Type {
        OkHttp, Volley
    }

    private static final Type DEFAULT_TYPE = Type.OkHttp;

    private static Type defaultType = DEFAULT_TYPE;

    public static HttpManager create() {
        return create(defaultType);
    }

    /**
     * Every value other than Volley, OkHttp included, falls through to the OkHttp manager. A null
     * type throws NullPointerException at the switch.
     */
    public static HttpManager create(Type type) {
        HttpManager mInstance;
        switch (type) {
            case Volley:
                mInstance = VolleyHttpManager.getInstance();
                break;
            default:
                mInstance = OKHttpManager.getInstance();
        }

        return mInstance;
    }

    public static void setType(Type type) {
        HttpFactory.defaultType = type;
    }
}
