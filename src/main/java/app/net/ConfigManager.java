/*
 * Holds the context and config for the risk SDK's remote config. fetch always returns code -1, and
 * handleResult saves the code under last_code when save is true.
 */
package app.net;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Remote config of the risk SDK. No config host is named in this build, so a fetch answers -1
 * and the last code is kept in the store.
 */
public class ConfigManager {
    public final ConfigStore store = new ConfigStore();
    public final AtomicBoolean loading = new AtomicBoolean();
    public BaseTuringConfig config;
    public Context context;

    public ConfigManager(Context context, BaseTuringConfig config) {
        this.context = context;
        this.config = config;
    }

    public FetchResult fetch(Context context, boolean force, boolean enabled, int sceneId) {
        return new FetchResult(-1);
    }

    public void handleResult(FetchResult result, boolean save) {
        if (save) {
            // The code is stored as text, for example -1 as "-1". Because commit is false, the
            // write is applied asynchronously.
            store.put(context, "last_code", String.valueOf(result.code), false);
        }
    }
}
