/*
 * Turns a Bundle of event parameters into JSON and queues it on EventDispatcher as an EventV3.
 * flush posts to the dispatcher's handler only once a dispatcher exists. The static reporter slot
 * is set by callers and read back through the getter.
 */
package api;

import android.os.Bundle;

import app.register.EventDispatcher;
import app.register.EventV3;

import org.json.JSONObject;

/**
 * Entry of the event pipeline: events go to EventDispatcher.addEvent, flush asks for the forced
 * flush (message 14).
 */
public class Tracker {
    public static RecordStorageReporter recordStorageReporter;

    public static void onEvent(String name, Bundle params) {
        JSONObject json = new JSONObject();
        // A null Bundle still sends the event, with an empty parameter object.
        if (params != null) {
            for (String key : params.keySet()) {
                try {
                    // JSONObject.wrap converts maps, collections and arrays into JSON types. An
                    // entry that cannot be put is dropped, so one bad value does not lose the
                    // whole event.
                    json.put(key, JSONObject.wrap(params.get(key)));
                } catch (Exception ignored) {
                }
            }
        }
        EventDispatcher.addEvent(new EventV3(name, json));
    }

    public static void flush() {
        EventDispatcher dispatcher = EventDispatcher.instance;
        // Before the dispatcher is created, flush does nothing instead of failing.
        if (dispatcher != null) {
            dispatcher.dispatchHandler.sendEmptyMessage(14);
        }
    }

    public static RecordStorageReporter getRecordStorageReporter() {
        return recordStorageReporter;
    }
}
