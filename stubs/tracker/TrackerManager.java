// Stand-in for the ad tracking SDK: its start-up.
package tracker;

import android.app.Application;
import android.util.Log;

public class TrackerManager {
    private static final TrackerManager INSTANCE = new TrackerManager();

    public static TrackerManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        Log.d("AdTracker", "init " + application.getPackageName());
    }
}
