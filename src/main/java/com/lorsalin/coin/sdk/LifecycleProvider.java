/*
 * Counts ad shows in static memory, so the numbers reset when the process restarts. onAdShown and
 * buildStatsMap take the same class lock.
 */
package com.lorsalin.coin.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad-show statistics of this process, added to every ad report.
 */
public class LifecycleProvider {
    private static int adShowCount;
    private static long lastAdShowTime;

    static synchronized void onAdShown() {
        adShowCount++;
        lastAdShowTime = System.currentTimeMillis();
    }

    public static synchronized Map<String, Object> buildStatsMap() {
        // Returns a new map with boxed snapshots on each call; both values are 0 until the first
        // show.
        Map<String, Object> map = new HashMap<>();
        map.put("adShowCount", adShowCount);
        map.put("lastAdShowTime", lastAdShowTime);
        return map;
    }
}
