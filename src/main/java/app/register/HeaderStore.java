package app.register;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Holds the header and preferences the dispatcher reads version_code from. isInitialized gates
 * worker start.
 */
public class HeaderStore {
    public Context context;
    public RuntimeConfig config;
    /**
     * volatile so a header replaced on one thread is seen by readers on other threads.
     */
    @NonNull
    public volatile JSONObject header;
    public SharedPreferences prefs;


    @Nullable
    public JSONObject getHeader() {
        throw null;
    }

    public final void setHeader(JSONObject header) {
        throw null;
    }

    public String getDeviceId() {
        throw null;
    }


    public boolean isInitialized() {
        throw null;
    }
    public int getVersionCode() {
        throw null;
    }

    public void setSessionId(String sessionId) {
        throw null;
    }

    public void setSsid(String ssid) {
        throw null;
    }

    public boolean isNewUser(String nullable) {
        throw null;
    }

    public final boolean putValue(String key, Object value) {
        throw null;
    }

    public String getUserUniqueId() {
        throw null;
    }

    public int getUpdateVersion() {
        throw null;
    }


}
