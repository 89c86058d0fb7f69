package com.galdeza.libs.util;

import android.util.Log;

/**
 * Usage and error reports of the galdeza libraries (session start/end, play start, play errors).
 */
public class ProbeUtil {
    /**
     * One report: event type, report version and event code, then the id and id type of the item
     * concerned and a message (each may be null).
     */
    public static void probeApp(String type, String version, String code, String id, String idType, String message) {
        Log.i("GaldeZaProbe", type + "|" + version + "|" + code + "|" + nullToEmpty(id) + "|" + nullToEmpty(idType) + "|" + nullToEmpty(message));
    }

    /** Whether a class of an optional module is in the app. */
    public static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** "module_subtype", followed by the exception's text when there is one. */
    public static String getErrorMessage(String module, String subtype, Exception e) {
        return module + "_" + subtype + (e == null ? "" : ":" + e);
    }

    /** The id type a report carries for a video type: "cid" (channel) for live, "vid" for vod. */
    public static String getVideoIdType(String videoType) {
        if ("live".equals(videoType)) {
            return "cid";
        }
        return "vod".equals(videoType) ? "vid" : "";
    }

    private static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }
}
