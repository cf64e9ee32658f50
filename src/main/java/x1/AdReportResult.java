/*
 * Parses a reply by running the JSONObject's text through Gson; keys missing from the reply leave
 * fields at 0 or false.
 */
package x1;

import com.google.gson.Gson;

import org.json.JSONObject;

public class AdReportResult {
    public long coin;
    public long balloon;
    public boolean continueChanged;
    public int continueCount;
    public int continueViewLeft;
    public int directViewLeft;

    public static AdReportResult fromJson(JSONObject json) {
        return new Gson().fromJson(json.toString(), AdReportResult.class);
    }
}
