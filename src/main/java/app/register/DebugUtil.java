/*
 * A volatile switch for debug output, and a dump that logs an event type together with the JSON
 * array's text.
 */
package app.register;

import org.json.JSONArray;

public class DebugUtil {
    public static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void dump(String type, JSONArray events) {
        Logger.log(type + " " + events, null);
    }
}
