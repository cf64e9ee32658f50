/*
 * Sends upload bodies by HTTP POST and classifies response codes. send tries the uris in order,
 * and shouldBackOff tells the caller whether a code points to a failing server or network.
 */
package app.register;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NetUtil {
    /**
     * Adds the header under "header" in place. A failing put is only logged.
     */
    public static void appendHeader(JSONObject event, JSONObject header) {
        try {
            event.put("header", header);
        } catch (Exception e) {
            Logger.log("append header", e);
        }
    }

    /**
     * Posts the gzip body to each uri in turn until one answers 200. Returns that code, the last
     * failure code (-1 for no answer), or 0 when there is no uri.
     */
    public static int send(String[] uris, byte[] body, RuntimeConfig config) {
        int code = 0;
        // Example: with uris a and b, where a answers 503 and b answers 200, the result is 200. If
        // b threw instead, the result would be -1 even though a answered.
        for (String uri : uris) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Each attempt may wait up to 15 s to connect and 15 s to read, so two uris can
                // take about a minute in the worst case.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The body must already be gzip-compressed, as EventBuilder.buildBody makes it;
                // this header tells the server so.
                connection.setRequestProperty("Content-Encoding", "gzip");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                code = connection.getResponseCode();
                connection.disconnect();
            } catch (Exception e) {
                Logger.log("send " + uri, e);
                code = -1;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                break;
            }
        }
        return code;
    }

    /**
     * Example: -1 from a failed send and 503 both mean back off; 0, 200 and 404 do not.
     */
    public static boolean shouldBackOff(int code) {
        return code < 0 || code >= 500;
    }
}
