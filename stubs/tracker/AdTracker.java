// Stand-in for the ad tracking SDK: records ad shows (to the log; there is no tracking server).
package tracker;

import android.util.Log;

import trackparams.TrackerParams;

public class AdTracker {
    private static final AdTracker INSTANCE = new AdTracker();

    public static AdTracker getInstance() {
        return INSTANCE;
    }

    public void trackShow(TrackerParams params, String id, String aid, String slotId) {
        Log.d("AdTracker", "show " + params.packageName + " " + id + " " + aid + " " + slotId);
    }
}
