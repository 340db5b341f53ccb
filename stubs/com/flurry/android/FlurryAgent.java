/*
 * Stand-in for the Flurry analytics SDK, which no registry here serves. It sends nothing
 * anywhere: with logging enabled it only writes the calls to the log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
        log("init");
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        log(eventId + " " + parameters);
    }

    private static void log(String message) {
        if (logEnabled) Log.d("FlurryAgent", message);
    }
}
