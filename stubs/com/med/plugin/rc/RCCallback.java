// Stand-in for the ad SDK's click-rate control plugin: its warnings to the app.
package com.med.plugin.rc;

public interface RCCallback {
    void onWarnCtr(String cause, String key);

    void onForbiddenCtr(String cause, String key);

    void onEnable();
}
