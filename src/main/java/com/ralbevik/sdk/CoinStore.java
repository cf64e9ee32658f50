/*
 * Static helpers over the default Prefs of the SDK's app context; each call fetches that Prefs
 * again.
 */
package com.ralbevik.sdk;

import util.Prefs;

/**
 * Local reward bookkeeping kept on the phone: the last known coin total, the summed base price
 * (eCPM) of shown reward videos and how many reward videos were shown.
 */
public class CoinStore {
    private static Prefs prefs() {
        return Prefs.getDefault(GameRewardManager.getInstance().getAppContext());
    }

    public static void saveCoinTotal(long total) {
        prefs().putLong("coin_total", total);
    }

    public static void addBasePrice(double basePrice) {
        Prefs sp = prefs();
        // The running sum is kept as text and reparsed on each call. For example, a stored "1.5"
        // plus 2.25 stores "3.75", and a first call adds to "0".
        sp.putString("base_price_total", String.valueOf(Double.parseDouble(sp.getString("base_price_total", "0")) + basePrice));
    }

    public static void countRewardVideoShow() {
        Prefs sp = prefs();
        // Starts from 0 when nothing is stored, so the first show stores 1.
        sp.putInt("reward_video_shows", sp.getInt("reward_video_shows", 0) + 1);
    }
}
