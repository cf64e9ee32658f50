/*
 * Holds the JSON header sent with events, built from device id, channel, package, version code and
 * OS, plus a separate object of stored values read from the bav_header prefs. putValue writes into
 * the live header, and setHeader(null) rebuilds the base one. A non-empty device id counts as
 * initialized, which the dispatcher polls before starting its worker.
 */
package app.register;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public class HeaderStore {
    public Context context;
    public RuntimeConfig config;
    @NonNull
    public volatile JSONObject header;
    public SharedPreferences prefs;
    public JSONObject storedValues;

    public HeaderStore(Context context, RuntimeConfig config) {
        this.context = context;
        this.config = config;
        this.prefs = context.getSharedPreferences("bav_header", Context.MODE_PRIVATE);
        try {
            // A missing entry yields an empty object, and corrupt JSON falls back to an empty one.
            this.storedValues = new JSONObject(this.prefs.getString("stored_values", "{}"));
        } catch (org.json.JSONException e) {
            this.storedValues = new JSONObject();
        }
        // Building the base header here means the header is set as soon as construction ends.
        setHeader(null);
    }

    @Nullable
    public JSONObject getHeader() {
        return header;
    }

    public final void setHeader(JSONObject header) {
        // null goes back to the base header: device, app and channel.
        if (header == null) {
            header = new JSONObject();
            try {
                // The chain stops at the first exception, such as a failed package lookup, and the
                // fields already put are kept.
                header.put("device_id", config.deviceId).put("channel", config.getChannel()).put("package", context.getPackageName())
                        .put("version_code", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode).put("os", "Android");
            } catch (Exception e) {
                Logger.log("header", e);
            }
        }
        this.header = header;
    }

    public String getDeviceId() {
        return header.optString("device_id", "");
    }


    public boolean isInitialized() {
        return !android.text.TextUtils.isEmpty(getDeviceId());
    }
    public int getVersionCode() {
        return header.optInt("version_code", 0);
    }

    public void setSessionId(String sessionId) {
        putValue("session_id", sessionId);
    }

    public void setSsid(String ssid) {
        putValue("ssid", ssid);
    }

    /**
     * The argument is unused; the result stays true until the is_first_time_launch pref is
     * non-zero.
     */
    public boolean isNewUser(String nullable) {
        return config.prefs.getInt("is_first_time_launch", 0) == 0;
    }

    /**
     * Writes into the shared header. With org.json, a null value removes the key, so
     * setSessionId(null) deletes session_id. A value that JSONObject rejects returns false.
     */
    public final boolean putValue(String key, Object value) {
        try {
            header.put(key, value);
            return true;
        } catch (org.json.JSONException e) {
            return false;
        }
    }

    public String getUserUniqueId() {
        return header.optString("user_unique_id", "");
    }

    public int getUpdateVersion() {
        // Falls back to the header's version code when no update_version is stored.
        return storedValues.optInt("update_version", getVersionCode());
    }


}
