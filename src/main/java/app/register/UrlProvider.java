/*
 * Returns the dispatcher's configured send uris; header and realTime play no part.
 */
package app.register;

import org.json.JSONObject;

public class UrlProvider {
    public static String[] getSendUrls(EventDispatcher dispatcher, JSONObject header, boolean realTime) {
        return dispatcher.getAppConfig().getSendUris();
    }
}
