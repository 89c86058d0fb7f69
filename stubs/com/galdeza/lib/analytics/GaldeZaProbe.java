/*
 * Stand-in for the galdeza analytics probe (com.galdeza.lib.analytics), whose library is not in
 * this tree: with no analytics service to send to, events go to the log, and timed events with
 * their duration.
 */
package com.galdeza.lib.analytics;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;

public class GaldeZaProbe {
    private static final String TAG = "GaldeZaProbe";
    private static final HashMap<String, Long> BEGUN = new HashMap<>();

    private GaldeZaProbe() {
    }

    public static void onEvent(String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    /** Starts timing eventId; onEventEnd with the same id logs the time taken. */
    public static synchronized void onEventBegin(String eventId) {
        BEGUN.put(eventId, SystemClock.elapsedRealtime());
    }

    public static synchronized void onEventEnd(String eventId) {
        Long begin = BEGUN.remove(eventId);
        if (begin == null) {
            Log.d(TAG, "event end without begin " + eventId);
            return;
        }
        Log.d(TAG, "event " + eventId + " took " + (SystemClock.elapsedRealtime() - begin) + " ms");
    }
}
