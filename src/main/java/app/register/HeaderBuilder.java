/*
 * Makes a deep copy of a header by printing and reparsing it. A null header, or one that fails to
 * reparse, gives null.
 */
package app.register;

import org.json.JSONException;
import org.json.JSONObject;

public class HeaderBuilder {
    /**
     * A copy of the header, so later changes to the stored one do not reach a request in flight.
     */
    public static JSONObject build(JSONObject header) {
        try {
            return header == null ? null : new JSONObject(header.toString());
        } catch (JSONException e) {
            return null;
        }
    }
}
