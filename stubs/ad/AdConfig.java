// Stand-in for the ad SDK: the settings handed to AdBlockList.init.
package ad;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class AdConfig {
    public String appId;
    public String appName;
    public String channel;
    public boolean preloadEnabled;
    public boolean muted;
    public boolean logEnabled;
    public boolean asyncInit;
    public final List<String> preloadPosIds = new ArrayList<>();

    public static class Builder {
        private final AdConfig config = new AdConfig();

        public Builder(Application application) {
        }

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder setChannel(String channel) {
            config.channel = channel;
            return this;
        }

        public Builder setPreloadEnabled(boolean enabled) {
            config.preloadEnabled = enabled;
            return this;
        }

        public Builder setMuted(boolean muted) {
            config.muted = muted;
            return this;
        }

        public Builder setLogEnabled(boolean enabled) {
            config.logEnabled = enabled;
            return this;
        }

        public Builder setAsyncInit(boolean async) {
            config.asyncInit = async;
            return this;
        }

        public Builder addPreloadPosId(String posId) {
            config.preloadPosIds.add(posId);
            return this;
        }

        public AdConfig build() {
            return config;
        }
    }
}
