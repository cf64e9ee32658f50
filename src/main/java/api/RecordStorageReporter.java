/*
 * Callback that Tracker keeps in a static field; report receives a JSON header object.
 */
package api;

import org.json.JSONObject;

public interface RecordStorageReporter {
    void report(JSONObject header);
}
