// Stand-in for the ad tracking SDK: the parameters sent with a tracked event.
package trackparams;

import android.content.Context;

public class TrackerParams {
    public final String packageName;

    private TrackerParams(String packageName) {
        this.packageName = packageName;
    }

    public static TrackerParams create(Context context) {
        return new TrackerParams(context.getPackageName());
    }
}
