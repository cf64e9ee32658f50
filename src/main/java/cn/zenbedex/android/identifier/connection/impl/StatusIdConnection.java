/*
 * Reads a session token and an app id from a status service reached by binding. createIntent
 * builds an intent from an action limited to one package, leaving the system to resolve the exact
 * service. onServiceConnected turns the binder into an IStatusService, stores it and notifies the
 * inherited callback, after which the getters and isSupported forward to it. Before connection, or
 * when a remote call throws, they return null or false; getSecondaryId always returns null.
 */
package cn.zenbedex.android.identifier.connection.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;

import androidx.annotation.Nullable;

import app.net.IStatusService;
import aidl.StatusBinderHelper;
import aidl.StatusServiceProxy;
import cn.zenbedex.android.identifier.connection.BaseIdConnection;
import cn.zenbedex.android.identifier.connection.ConnectionConfig;

public class StatusIdConnection extends BaseIdConnection {

    /**
     * Null until a non-null binder is received; the getters and isSupported depend on it.
     */
    private IStatusService statusService;

    public StatusIdConnection(Context context, ConnectionConfig config) {
        super(context, config);
    }

    // Decodes a hex string whose bytes are XOR-chained with the given key.
    private static String decode(String encoded, int key) {
        try {
            // Two characters per byte; "1c" gives 1 << 4 | 12 = 0x1c.
            int length = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                int high = "0123456789abcdef".indexOf(chars[pos]) << 4;
                bytes[i] = (byte) ("0123456789abcdef".indexOf(chars[pos + 1]) | high);
            }
            // Key 27 gives the mask 0x1b ^ 0x54 = 0x4f for bytes after the first.
            byte mask = (byte) (key ^ 0x54);
            bytes[0] ^= 0x5d;
            byte previous = bytes[0];
            for (int i = 1; i < length; i++) {
                // Chained on the previous decoded byte, so bytes are handled strictly in order.
                bytes[i] = (byte) (previous ^ bytes[i] ^ mask);
                previous = bytes[i];
            }
            return new String(bytes, "");
        } catch (Exception e) {
            // Any exception ends in a printed trace and an empty string.
            e.printStackTrace();
            return "";
        }
    }

    @Nullable
    @Override
    public String getIdentifier() {
        if (null != this.statusService) {
            try {
                // Exceptions from the remote call fall through to the null return.
                return statusService.getSessionToken();
            }catch (Throwable ignore) {
            }
        }
        return null;
    }

    @Override
    public boolean isSupported() {
        if (null != this.statusService) {
            try {
                // True only if a service is connected and reports itself active.
                return statusService.isActive();
            }catch (Throwable ignore) {
            }
        }
        return false;
    }

    @Nullable
    @Override
    public String getSecondaryId() {
        // This service offers no secondary value, so nothing is queried.
        return null;
    }

    @Override
    public String getServiceName() {
        return decode("", 27);
    }

    @Nullable
    @Override
    public String getVendorId() {
        if (null != this.statusService) {
            try {
                // Exceptions here also end in null.
                return this.statusService.getAppId();
            }catch (Throwable ignore) {
            }
        }
        return null;
    }

    @Override
    public Intent createIntent() {
        Intent implicitIntent = new Intent(decode("", 1));
        // setPackage restricts resolution of the action to one package instead of naming a
        // component.
        implicitIntent.setPackage(decode("", 5));
        return implicitIntent;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        IStatusService service;
        if (binder == null) {
            service = null;
        } else {
            // Uses a same-process object directly, else wraps the binder in a proxy.
            IInterface local = binder.queryLocalInterface(StatusBinderHelper.decode("", 7));
            service = local != null && local instanceof IStatusService ? (IStatusService) local : new StatusServiceProxy(binder);
        }
        // Assigned before the callback so listeners read a live service.
        this.statusService = service;
        callback.notifyServiceConnected(this);
    }
}
