/*
 * Reads and writes strings in the private turing_config preferences file, which is looked up
 * through the given context on every call.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigStore {
    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("turing_config", Context.MODE_PRIVATE);
    }

    public String get(Context context, String key) {
        // A missing key reads as the empty string rather than null.
        return prefs(context).getString(key, "");
    }

    public void put(Context context, String key, String value, boolean commit) {
        SharedPreferences.Editor editor = prefs(context).edit().putString(key, value);
        // commit writes synchronously and blocks the caller; apply queues the write in the
        // background.
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
