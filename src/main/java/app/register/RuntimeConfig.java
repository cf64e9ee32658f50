/*
 * Gathers the pipeline settings the dispatcher reads: the constructor arguments, switches from the
 * "bav_config" preferences file, an IPC config and the app config it provides, and fields for a
 * per-window request counter. Most getters return fixed values. needsUpload and isMainProcess look
 * at the live dispatcher and the running process.
 */
package app.register;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Settings of the event pipeline: channel and device id from the report SDK, the stored switches
 * and the send throttle window.
 */
public class RuntimeConfig {
    public final Application app;
    public final String channel;
    public final String deviceId;
    public int collectMode;
    public settings.IpcConfig ipcConfig;
    public SharedPreferences prefs;
    public api.AppConfig appConfig;
    public int throttleRatio;
    public long windowStart;
    public int requestCount;
    /**
     * Fields for a per-window request count. This class sets only the limit's default of 10.
     */
    public int maxRequestsPerWindow = 10;

    public RuntimeConfig(Application app, String channel, String deviceId) {
        this.app = app;
        this.channel = channel;
        this.ipcConfig = new settings.IpcConfig();
        this.prefs = app.getSharedPreferences("bav_config", Context.MODE_PRIVATE);
        // Without a device id from the app, one is made on first use and kept.
        if (android.text.TextUtils.isEmpty(deviceId)) {
            // The random UUID is only the fallback default. An id stored on an earlier launch is
            // returned instead, and writing it back leaves it unchanged.
            deviceId = this.prefs.getString("device_id", java.util.UUID.randomUUID().toString());
            this.prefs.edit().putString("device_id", deviceId).apply();
        }
        this.deviceId = deviceId;
        this.appConfig = this.ipcConfig.getAppConfig();
    }

    public boolean checkEnabled() {
        // Collection stays off until something writes true under "bav_log_collect".
        return this.prefs.getBoolean("bav_log_collect", false);
    }

    /**
     * Events wait in the pending list until the worker exists.
     */
    public boolean needsUpload(ArrayList<Event> events) {
        EventDispatcher dispatcher = EventDispatcher.instance;
        // The answer depends only on the dispatcher instance and its worker handler, whatever
        // events are passed.
        return dispatcher != null && dispatcher.workerHandler != null;
    }

    public boolean isMainProcess() {
        // Application.getProcessName exists from API 28. On older devices the process is assumed
        // to be the main one.
        String process = android.os.Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
        return process == null || process.equals(this.app.getPackageName());
    }

    public ArrayList<Event> filterRealTime(ArrayList<Event> events) {
        // Returns a new list with the same events, so the caller can change it without touching
        // the input.
        return new ArrayList<>(events);
    }

    public long getSessionInterval() {
        // Fixed values: a 30 s session interval here and a 60 s send interval below.
        return 30000L;
    }

    public String getChannel() {
        return this.channel;
    }

    public void updateAbConfig(JSONObject abConfig) {
        // Storing null through SharedPreferences.Editor.putString removes the key.
        this.prefs.edit().putString("ab_config", abConfig == null ? null : abConfig.toString()).apply();
    }

    public long getSendInterval() {
        return 60000L;
    }
}
