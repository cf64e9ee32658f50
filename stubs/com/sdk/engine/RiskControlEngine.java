// Stand-in for the risk-control engine SDK (com.sdk.engine): init takes the OAID the app gives it;
// the device UUID is derived from that OAID and the device's ANDROID_ID, and getUUID answers it once
// init has run (earlier askers are answered at init).
package com.sdk.engine;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RiskControlEngine {
    private static String uuid;
    private static final List<UUIDListener> waiting = new ArrayList<>();

    public interface UUIDListener {
        void onResult(String uuid);
    }

    public static synchronized int init(Context context, AIDParams params) {
        String oaid = params.idParams == null ? null : params.idParams.getOaid();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        uuid = UUID.nameUUIDFromBytes((oaid + ":" + androidId).getBytes()).toString();
        for (UUIDListener listener : waiting) {
            listener.onResult(uuid);
        }
        waiting.clear();
        return 0;
    }

    public static synchronized void getUUID(UUIDListener listener) {
        if (uuid != null) {
            listener.onResult(uuid);
        } else {
            waiting.add(listener);
        }
    }
}
