/*
 * The app's Application subclass. It records itself in a static field, turns logging on for
 * debuggable builds, and starts the reward SDK at process start when privacy consent was already
 * stored.
 */
package com.ralbevik.balls;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.ralbevik.sdk.GameRewardManager;

import app.net.Logger;

public class AppApplication extends Application {
    /**
     * Set in onCreate, so it is null until the application object has been created.
     */
    public static AppApplication INST;

    @Override
    public void onCreate() {
        super.onCreate();
        INST = this;
        // Read by the SDKs when they start, so it is set before any of them.
        Logger.enabled = isLogEnable();
        // Consent was given on an earlier launch: no activity starts the SDK then, so it starts
        // here. On a first launch the consent dialog in UnityPlayerActivity does it.
        if (GameRewardManager.getInstance().isPrivacyAccepted(this)) {
            GameRewardManager.getInstance().init(this);
            onInit();
        }
    }

    /**
     * App-level start that waits for consent, run right after GameRewardManager.init. The app
     * itself has nothing beyond the SDK to start yet.
     */
    public void onInit() {
        Logger.log("AppApplication onInit");
    }

    /**
     * Logging is on for debuggable builds only.
     */
    public boolean isLogEnable() {
        // Example: a debug build has FLAG_DEBUGGABLE set and logs, while a release build without
        // android:debuggable leaves logging off.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
