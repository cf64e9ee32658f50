/*
 * Packs a batch of events into the gzip-compressed UTF-8 JSON body that EventSender wraps in an
 * EventPack.
 */
package app.register;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventBuilder {
    /**
     * {"header":…, "event_v3":[…]} as gzip bytes.
     */
    public static byte[] buildBody(ArrayList<Event> events, JSONObject header) {
        JSONArray array = new JSONArray();
        for (Event event : events) {
            array.put(event.toJsonObject());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the gzip stream in try-with-resources writes the gzip trailer before out is read
        // below.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(new JSONObject().put("header", header).put("event_v3", array).toString().getBytes("UTF-8"));
        } catch (IOException | JSONException e) {
            Logger.log("build body", e);
        }
        // On a JSON or IO error, the bytes written so far (possibly none) are returned instead of
        // throwing.
        return out.toByteArray();
    }
}
