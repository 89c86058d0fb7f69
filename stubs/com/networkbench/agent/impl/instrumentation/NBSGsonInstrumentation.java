/*
 * Stand-in for the Tingyun APM agent (com.networkbench), which no registry serves: the app's tracing
 * calls land here and record nothing.
 */
package com.networkbench.agent.impl.instrumentation;

import com.google.gson.Gson;

public class NBSGsonInstrumentation {
    public static <T> T fromJson(Gson gson, String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
