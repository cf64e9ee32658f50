// Stand-in for the report SDK's configuration (report.ReportConfig): holds what the app sets.
package report;

import android.content.Context;

public class ReportConfig {
    public final Context context;
    public final String channel;
    public final String deviceId;
    public final boolean autoTrack;
    public final boolean channelReady;
    public final ReportListener listener;
    public final boolean debug;

    private ReportConfig(Builder b) {
        context = b.context;
        channel = b.channel;
        deviceId = b.deviceId;
        autoTrack = b.autoTrack;
        channelReady = b.channelReady;
        listener = b.listener;
        debug = b.debug;
    }

    public static class Builder {
        private final Context context;
        private String channel;
        private String deviceId;
        private boolean autoTrack;
        private boolean channelReady;
        private ReportListener listener;
        private boolean debug;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setAutoTrack(boolean autoTrack) {
            this.autoTrack = autoTrack;
            return this;
        }

        public Builder setChannelReady(boolean channelReady) {
            this.channelReady = channelReady;
            return this;
        }

        public Builder setListener(ReportListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public ReportConfig build() {
            return new ReportConfig(this);
        }
    }
}
