/*
 * Copies a parameter map into a Bundle of strings and sends it through Tracker.onEvent.
 */
package app.net;

import android.os.Bundle;

import java.util.Map;

import api.Tracker;

/**
 * SDK events (such as "csj_load_err") go into the app's event pipeline.
 */
public class EventTracker {
    public static void track(String event, Map<String, Object> params) {
        Bundle bundle = new Bundle();
        // A null map throws here; an empty map sends the event with no parameters.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // String.valueOf turns a null value into "null" and any other object into its
            // toString, so every value reaches the event as a string.
            bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        Tracker.onEvent(event, bundle);
    }
}
