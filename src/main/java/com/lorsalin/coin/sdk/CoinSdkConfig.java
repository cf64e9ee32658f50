/*
 * Immutable set of options built through the nested Builder. Each with- method stores one value
 * and returns the builder for chaining, and build copies every value into the final fields of a
 * new config. The HTTP client config is created fresh for each builder; every other option
 * defaults to null or false.
 */
package com.lorsalin.coin.sdk;

import app.net.HttpClientConfig;

import callback.AppTypeListener;
import callback.GlobalErrorListener;
import callback.TagCallback;

/**
 * SDK settings handed to CoinSdk.init. A Builder with no setter called gives the defaults.
 */
public class CoinSdkConfig {
    public final String appId;
    public final String channel;
    public final String sessionId;
    public final boolean debug;
    public final HttpClientConfig httpClient;
    public final GlobalErrorListener globalErrorListener;
    public final AppTypeListener appTypeListener;
    public final TagCallback tagCallback;

    /**
     * Private, so a config can only come from Builder.build. The listener and httpClient objects
     * are shared with the builder, not duplicated.
     */
    private CoinSdkConfig(Builder builder) {
        appId = builder.appId;
        channel = builder.channel;
        sessionId = builder.sessionId;
        debug = builder.debug;
        httpClient = builder.httpClient;
        globalErrorListener = builder.globalErrorListener;
        appTypeListener = builder.appTypeListener;
        tagCallback = builder.tagCallback;
    }

    /**
     * A builder can be reused: each call to build gives a new config with the current values. All
     * configs from one builder share the same HttpClientConfig instance.
     */
    public static class Builder {
        private String appId;
        private String channel;
        private String sessionId;
        /**
         * Stays false unless withDebug is called.
         */
        private boolean debug;
        private HttpClientConfig httpClient = new HttpClientConfig();
        private GlobalErrorListener globalErrorListener;
        private AppTypeListener appTypeListener;
        private TagCallback tagCallback;

        /**
         * Values are stored without checks, so null or empty ids pass straight into the config.
         */
        public Builder withAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder withChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder withSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder withDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder withGlobalErrorListener(GlobalErrorListener listener) {
            this.globalErrorListener = listener;
            return this;
        }

        public Builder withAppTypeListener(AppTypeListener listener) {
            this.appTypeListener = listener;
            return this;
        }

        public Builder withTagCallback(TagCallback callback) {
            this.tagCallback = callback;
            return this;
        }

        public CoinSdkConfig build() {
            return new CoinSdkConfig(this);
        }
    }
}
