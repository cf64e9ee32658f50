/*
 * Binds to an identifier service and reads its values across a binder. createIntent gives the base
 * class an explicit component to bind to, and onServiceConnected turns the returned binder into an
 * IInfoService, stores it, then notifies the inherited callback. The identifier, secondary id and
 * vendor id getters and isSupported all read that stored service, so until a connection arrives
 * they return null or false. Service names and actions are kept encoded and run through decode
 * each time they are needed.
 */
package cn.zenbedex.android.identifier.connection.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;

import androidx.annotation.Nullable;

import app.net.IInfoService;
import aidl.InfoServiceProxy;
import app.net.SecureBinder;
import cn.zenbedex.android.identifier.connection.BaseIdConnection;
import cn.zenbedex.android.identifier.connection.ConnectionConfig;

public class IdServiceConnection extends BaseIdConnection {

    /**
     * Null until onServiceConnected runs, and set back to null when it receives a null binder;
     * every getter checks it before calling.
     */
    private IInfoService infoService;

    public IdServiceConnection(Context context, ConnectionConfig config) {
        super(context, config);
    }

    // Decodes a hex string whose bytes are XOR-chained with the given key.
    private static String decode(String encoded, int key) {
        try {
            // Two hex characters make one byte, so an odd trailing character is ignored; for
            // example "4f" gives high 4 << 4 = 64 plus low 15, the byte 0x4f.
            int length = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                int high = "0123456789abcdef".indexOf(chars[pos]) << 4;
                bytes[i] = (byte) ("0123456789abcdef".indexOf(chars[pos + 1]) | high);
            }
            // The per-call key fixes one mask used for every byte after the first; key 31 gives
            // 0x1f ^ 0x24 = 0x3b.
            byte mask = (byte) (key ^ 0x24);
            bytes[0] ^= 0x6a;
            byte previous = bytes[0];
            for (int i = 1; i < length; i++) {
                // Each byte is unmasked using the already decoded byte before it, so the loop must
                // run from the start in order.
                bytes[i] = (byte) (previous ^ bytes[i] ^ mask);
                previous = bytes[i];
            }
            return new String(bytes, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Nullable
    @Override
    public String getIdentifier() {
        // Failures of the remote call are swallowed and fall through to the null return.
        if (null != infoService) {
            try {
                return infoService.getAppName();
            }catch (Throwable ignore) {
            }
        }
        return null;
    }

    @Override
    public boolean isSupported() {
        // Answers what the connected service reports; false when not connected or when the call
        // throws.
        if (null != infoService) {
            try {
                return infoService.isRunning();
            }catch (Throwable ignore) {
            }
        }
        return false;
    }

    @Nullable
    @Override
    public String getSecondaryId() {
        if (null != infoService) {
            try {
                return infoService.getDeviceId();
            }catch (Throwable ignore) {
            }
        }
        return null;
    }

    @Override
    public String getServiceName() {
        return decode("", 31);
    }

    @Nullable
    @Override
    public String getVendorId() {
        if (null != infoService) {
            try {
                return infoService.getToken();
            }catch (Throwable ignore) {
            }
        }
        return null;
    }

    @Override
    public Intent createIntent() {
        Intent implicitIntent = new Intent(decode("", 25));
        implicitIntent.setComponent(new ComponentName(decode("", 44), decode("", 75)));
        return implicitIntent;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        IInfoService service;
        if (binder == null) {
            service = null;
        } else {
            // queryLocalInterface hands back the service object itself when it lives in this
            // process; otherwise the raw binder is wrapped in a proxy that forwards calls across
            // processes.
            IInterface local = binder.queryLocalInterface(SecureBinder.decode("", 46));
            service = local != null && local instanceof IInfoService ? (IInfoService) local : new InfoServiceProxy(binder);
        }
        // Assigned before the callback fires so that code reacting to the notification can already
        // read the values.
        infoService = service;
        callback.notifyServiceConnected(this);
    }
}
