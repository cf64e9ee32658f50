// Stand-in for the ad SDK's click-rate control plugin: holds the app's callback (the stand-in never warns).
package com.med.plugin.rc;

public class RC {
    private static RCCallback callback;

    public static void setCallback(RCCallback rcCallback) {
        callback = rcCallback;
    }
}
