/*
 * Keeps one shared record, across all views, of the last accepted click.
 */
package helper;

import android.os.SystemClock;
import android.view.View;

/**
 * Drops repeated clicks: a click on the same view within INTERVAL_MS of its last accepted click
 * is a fast click.
 */
public class ClickGuard {
    public static final long INTERVAL_MS = 1000;
    private static int lastViewId = View.NO_ID;
    private static long lastClickTime;

    public static boolean isFastClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // Only accepted clicks reset the clock. For clicks on one view at 0, 600 and 1200 ms, the
        // 600 ms click is dropped and the 1200 ms click is accepted, because 1200 - 0 reaches
        // 1000.
        if (view.getId() == lastViewId && now - lastClickTime < INTERVAL_MS) {
            return true;
        }
        lastViewId = view.getId();
        lastClickTime = now;
        return false;
    }
}
