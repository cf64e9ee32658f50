// Stand-in for the device-fingerprint SDK (renamed into app.net): init with a partner code (in PendingRequest.url); answers a fingerprint id derived from the partner
// code and the device's ANDROID_ID.
package app.net;

import android.app.Application;
import android.provider.Settings;

import java.util.UUID;

public class DeviceInitializer {
    public static final String DEFAULT_BODY = "{}";

    public static void init(Application application, PendingRequest request) {
        String androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (request.config != null) {
            request.config.onDeviceId(UUID.nameUUIDFromBytes((request.url + ":" + androidId).getBytes()).toString());
        }
    }
}
