/*
 * Exposes a single value, a version string, read from a bound version service. createIntent names
 * an action and package for the base class to bind with, and onServiceConnected stores the
 * resulting IVersionService and notifies the inherited callback. isSupported is derived from
 * getIdentifier, so support depends on the connection being live and the service returning text.
 * getServiceDisplayName runs two decoding stages, the local decode followed by
 * StringDecoder.decodeString. The secondary and vendor ids are always null.
 */
package cn.zenbedex.android.identifier.connection.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import aidl.IVersionService;
import aidl.VersionBinderHelper;
import aidl.VersionServiceProxy;
import cn.zenbedex.android.core.util.StringDecoder;
import cn.zenbedex.android.identifier.connection.BaseIdConnection;
import cn.zenbedex.android.identifier.connection.ConnectionConfig;

public class VersionIdConnection extends BaseIdConnection {
    private static final char[] UPPER_HEX_DIGITS = new char[]{
            '0', '1', '2', '3',
            '4', '5', '6', '7',
            '8', '9', 'A', 'B',
            'C', 'D', 'E', 'F'
    };
    private static final char[] LOWER_HEX_DIGITS = new char[]{
            '0', '1', '2', '3',
            '4', '5', '6', '7',
            '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'
    };
    /**
     * Evaluated once at class initialisation, so decode runs when the class loads rather than per
     * call.
     */
    private static final String SERVICE_NAME = decode("", 84);

    /**
     * Null until onServiceConnected gets a non-null binder; read only through getVersionService.
     */
    private IVersionService versionService;

    public VersionIdConnection(Context context, ConnectionConfig config) {
        super(context, config);
    }

    // Decodes a hex string whose bytes are XOR-chained with the given key.
    private static String decode(String encoded, int key) {
        try {
            // Hex pairs map to bytes; "7f" gives 7 << 4 | 15 = 0x7f.
            int length = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                int high = "0123456789abcdef".indexOf(chars[pos]) << 4;
                bytes[i] = (byte) ("0123456789abcdef".indexOf(chars[pos + 1]) | high);
            }
            // Key 124 gives the mask 0x7c ^ 0x6b = 0x17, shared by every byte after the first.
            byte mask = (byte) (key ^ 0x6b);
            bytes[0] ^= 0x50;
            byte previous = bytes[0];
            for (int i = 1; i < length; i++) {
                // Each output byte feeds the next, so decoding must proceed in order.
                bytes[i] = (byte) (previous ^ bytes[i] ^ mask);
                previous = bytes[i];
            }
            return new String(bytes, "");
        } catch (Exception e) {
            // Errors are printed and yield an empty string.
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String getIdentifier() {
        try {
            // Null while disconnected; any Throwable from the remote call is also turned into
            // null.
            IVersionService v = getVersionService();
            return v != null ? v.getVersion() : null;
        } catch (Throwable ignore) {
            return null;
        }
    }

    @Override
    public boolean isSupported() {
        // Null and an empty version both count as unsupported, so this is false before connection.
        return !TextUtils.isEmpty(getIdentifier());
    }

    @Override
    public String getSecondaryId() {
        // This service offers no secondary id.
        return null;
    }

    @Override
    public String getServiceName() {
        return decode("", 124);
    }

    private IVersionService getVersionService() {
        return versionService;
    }

    @Nullable
    @Override
    public String getServiceDisplayName() {
        // Two stages: the local XOR decode produces text that StringDecoder then decodes again.
        return decodeServiceName();
    }

    @Override
    public String getVendorId() {
        // No vendor id is provided here.
        return null;
    }

    @Override
    public Intent createIntent() {
        Intent implicitIntent = new Intent(decode("", 0));
        // The action is bound within the named package, and the system picks the matching service.
        implicitIntent.setPackage(decode("", 79));
        return implicitIntent;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        IVersionService service;
        if (binder == null) {
            service = null;
        } else {
            // A same-process object is cast directly; otherwise calls go through a proxy over the
            // binder.
            IInterface local = binder.queryLocalInterface(VersionBinderHelper.decode("", 59));
            service = local != null && local instanceof IVersionService ? (IVersionService) local : new VersionServiceProxy(binder);
        }
        // Set before the callback so a listener calling getIdentifier gets the new service.
        versionService = service;
        callback.notifyServiceConnected(this);
    }

    private String decodeServiceName() {
        return StringDecoder.decodeString(decode("", 97));
    }
}
