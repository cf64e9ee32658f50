// Stand-in for the OAID SDK (com.milavia.openid.sdk.FunOpenIDSdk): getOaid asks the vendor id
// services through the app's connections (cn.zenbedex...connection.impl); the first non-empty
// identifier is the OAID. When none answers (all fail, or 3 s pass), the OAID is derived from the
// device's ANDROID_ID, or from a random UUID kept in preferences when there is none. The answer
// comes on the main thread. getImei/getImeiNew/getAndroidId read the device.
package com.milavia.openid.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import cn.zenbedex.android.identifier.connection.BaseIdConnection;
import cn.zenbedex.android.identifier.connection.ConnectionConfig;
import cn.zenbedex.android.identifier.connection.impl.IdServiceConnection;
import cn.zenbedex.android.identifier.connection.impl.PackageIdConnection;
import cn.zenbedex.android.identifier.connection.impl.StatusIdConnection;
import cn.zenbedex.android.identifier.connection.impl.VersionIdConnection;

public class FunOpenIDSdk {
    public interface OaidListener {
        void onOaid(String oaid);
    }

    public static void getOaid(Context context, final OaidListener listener) {
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        final AtomicBoolean answered = new AtomicBoolean();
        final BaseIdConnection[] connections = new BaseIdConnection[4];
        final AtomicInteger left = new AtomicInteger(connections.length);
        final Runnable fallback = () -> {
            if (answered.compareAndSet(false, true)) {
                listener.onOaid(fallbackId(app));
            }
        };
        ConnectionConfig config = connection -> {
            String id = connection.getIdentifier();
            connection.unbind();
            if (!TextUtils.isEmpty(id) && answered.compareAndSet(false, true)) {
                main.post(() -> listener.onOaid(id));
            } else if (left.decrementAndGet() == 0) {
                main.post(fallback);
            }
        };
        connections[0] = new IdServiceConnection(app, config);
        connections[1] = new PackageIdConnection(app, config);
        connections[2] = new StatusIdConnection(app, config);
        connections[3] = new VersionIdConnection(app, config);
        for (BaseIdConnection connection : connections) {
            if (!connection.bind()) {
                config.notifyServiceConnected(connection);
            }
        }
        main.postDelayed(fallback, 3000L);
    }

    private static String fallbackId(Context context) {
        String androidId = getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
        }
        android.content.SharedPreferences prefs = context.getSharedPreferences("openid_sdk", Context.MODE_PRIVATE);
        String id = prefs.getString("oaid", UUID.randomUUID().toString());
        prefs.edit().putString("oaid", id).apply();
        return id;
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImeiNew(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String meid = manager == null ? null : manager.getMeid();
            return meid == null ? "" : meid;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
