// Stand-in for the report SDK (com.milavia.report.sdk): keeps every event call it is given in
// `events` and hands each to the app's event pipeline (api.Tracker -> app.register.EventDispatcher),
// which init starts. flush asks the pipeline for its forced flush. isIbu answers from the device
// region (outside China).
package com.milavia.report.sdk;

import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import api.Tracker;
import app.register.DebugUtil;
import app.register.EventDispatcher;
import app.register.RuntimeConfig;
import report.ReportConfig;

public class ReportManager {
    public enum Currency { CNY }

    private static final ReportManager INSTANCE = new ReportManager();
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public volatile String userToken = "";
    public ReportConfig config;

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, ReportConfig config) {
        this.config = config;
        DebugUtil.enabled = config.debug;
        if (EventDispatcher.instance == null || EventDispatcher.instance.app != application) {
            new EventDispatcher(application, new RuntimeConfig(application, config.channel, config.deviceId));
        }
        if (config.listener != null) {
            config.listener.onInitSuccess();
        }
    }

    public void report(String event) {
        reportEvent(event);
    }

    public void logEvent(String event) {
        reportEvent(event);
    }

    public void reportEvent(String event) {
        events.add(event);
        Tracker.onEvent(event, null);
    }

    public void logValueEvent(String event, double value, Currency currency, Map<String, Object> extra) {
        events.add(event);
        Bundle params = new Bundle();
        params.putDouble("value", value);
        params.putString("currency", currency.name());
        Tracker.onEvent(event, params);
    }

    public void setUserToken(String token) {
        this.userToken = token;
    }

    public void flush() {
        Tracker.flush();
    }

    public boolean isIbu() {
        return !"CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }
}
