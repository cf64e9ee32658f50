/*
 * Returns the real-time upload uris from the dispatcher's app config; header and realTime do not
 * change the result.
 */
package app.register;

import org.json.JSONObject;

public class SenderConfigHelper {
    public static String[] buildRealTimeUris(EventDispatcher dispatcher, JSONObject header, boolean realTime) {
        return dispatcher.getAppConfig().getRealTimeUris();
    }
}
