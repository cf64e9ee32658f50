/*
 * Background job that fetches configuration through ConfigManager with retries and then wakes
 * threads waiting on manager.loading, whatever the result. A flag stored under key "403" selects
 * the fetch mode; after a run with it on, false is stored so later runs pass false.
 */
package app.net;

import android.content.Context;
import android.text.TextUtils;

public class ConfigFetchTask implements Runnable {
    public final ConfigManager manager;
    public final Context context;
    public final int sceneId;
    public ConfigFetchTask(ConfigManager manager, Context context, boolean enabled, int sceneId) {
        this.manager = manager;
        this.context = context;
        this.sceneId = sceneId;
    }

     @Override
    public void run() {
        boolean enabled = true;
        String value = manager.store.get(context, "403");
        try {
            // an empty value keeps the default `true`
            if(!TextUtils.isEmpty(value)) {
                // Boolean.valueOf returns true only for "true" ignoring case; any other non-empty
                // text turns the flag off.
                enabled = Boolean.valueOf(value);
            }
        }catch (Throwable e) {
        }

        int i = 0;
        // Stops on code 0 or -30014; any other code retries, up to config.maxRetries fetches in
        // all, and a maxRetries of 0 or less means no fetch at all.
        while(i < manager.config.maxRetries) {
            FetchResult result = manager.fetch(context, true, enabled, sceneId);
            manager.handleResult(result, true);
            if(result.code == 0 || result.code == -30014) {
                break;
            }else {
                ++i;
            }
        }

        if (enabled) {
            manager.store.put(context, "403", "" + false, true);
        }

        // Clearing the flag and notifyAll happen under the same monitor, so a waiter that checks
        // the flag while holding it cannot miss the wakeup.
        synchronized (manager.loading) {
            manager.loading.set(false);
            manager.loading.notifyAll();
        }
    }
}
