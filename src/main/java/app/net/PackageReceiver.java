/*
 * Turns each package-added broadcast into a "pkg_added" event whose pkg parameter is the package
 * name.
 */
package app.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports each package installed while the app runs.
 */
public class PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without a data uri carries no package name, so it is ignored.
        if (intent.getData() == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // For a package: uri, the scheme-specific part is the bare name; for example, package:a.b
        // gives "a.b".
        params.put("pkg", intent.getData().getSchemeSpecificPart());
        EventTracker.track("pkg_added", params);
    }
}
