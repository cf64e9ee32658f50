/*
 * Builds the Turing engine's configuration from a mutable Builder: builder fields are copied
 * through static accessors, the remaining fields get fixed values, and init runs last. Builder
 * defaults leave appId 0 and debug, reporting, security and audit on.
 */
package com.lorsalin.coin.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.net.BaseTuringConfig;
import app.net.RiskListener;
import app.net.TuringLogger;

public final class TuringConfig extends BaseTuringConfig {
    /**
     * Timeout is fixed at 5000 ms with 3 retries, caching off and enabled on; init runs last so it
     * sees every field already set.
     */
    public TuringConfig(Builder builder) {
        this.context = Builder.getContext(builder);
        this.scene = "";
        this.timeoutMillis = 5000;
        this.maxRetries = 3;
        this.userId = "";
        this.sessionKey = "";
        this.ticket = "";
        this.extras = Builder.getExtras(builder);
        this.appId = Builder.getAppId(builder);
        this.debug = Builder.isDebug(builder);
        this.channelName = Builder.getChannelName(builder);
        this.extraInfo = Builder.getExtraInfo(builder);
        this.enableReport = Builder.isReportEnabled(builder);
        this.enableSecurity = Builder.isSecurityEnabled(builder);
        this.useCache = false;
        this.enableAudit = Builder.isAuditEnabled(builder);
        this.logger = Builder.getLogger(builder);
        this.enabled = true;
        this.riskListener = Builder.getRiskListener(builder);
        this.token = Builder.getToken(builder);
        this.cacheHolder = null;
        init();
    }

    /**
     * Fields are public and set directly, as CoinSdk.init does for appId and riskListener.
     */
    public static final class Builder {
        public Context context;
        public int appId = 0;
        public boolean debug = true;
        public String channelName = "";
        public String extraInfo = "";
        public boolean enableReport = true;
        public boolean enableSecurity = true;
        public boolean enableAudit = true;
        public TuringLogger logger;
        public RiskListener riskListener;
        public String token = "";
        public Map<Integer, String> extras = new HashMap<>();

        public Builder(Context context, TuringLogger turingLogger) {
            // Keeps the application context, so the config does not hold on to an Activity passed
            // in.
            this.context = context.getApplicationContext();
            this.logger = turingLogger;
        }

        public static Context getContext(Builder builder) {
            return builder.context;
        }

        public static boolean isDebug(Builder builder) {
            return builder.debug;
        }

        public static String getChannelName(Builder builder) {
            return builder.channelName;
        }

        public static String getExtraInfo(Builder builder) {
            return builder.extraInfo;
        }

        public static boolean isReportEnabled(Builder builder) {
            return builder.enableReport;
        }

        public static boolean isSecurityEnabled(Builder builder) {
            return builder.enableSecurity;
        }

        public static boolean isAuditEnabled(Builder builder) {
            return builder.enableAudit;
        }

        public static TuringLogger getLogger(Builder builder) {
            return builder.logger;
        }

        public static RiskListener getRiskListener(Builder builder) {
            return builder.riskListener;
        }

        public static String getToken(Builder builder) {
            return builder.token;
        }

        /**
         * Returns the builder's own map as a raw Map, so the config shares it with the builder.
         */
        public static Map getExtras(Builder builder) {
            return builder.extras;
        }

        public static int getAppId(Builder builder) {
            return builder.appId;
        }
    }
}
