/*
 * Gets identifiers from a package-based service, passing this app's own package name with each
 * request. isSupported only asks the PackageManager whether a particular package is installed, so
 * it can be true before any binding happens. createIntent names an explicit component with no
 * action for the base class to bind to, and onServiceConnected stores the resulting
 * IPackageService and then notifies the inherited callback. The three id getters return null until
 * that service is stored and whenever a remote call throws.
 */
package cn.zenbedex.android.identifier.connection.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.IInterface;

import androidx.annotation.Nullable;

import aidl.IPackageService;
import aidl.PackageBinderHelper;
import aidl.PackageServiceProxy;
import cn.zenbedex.android.identifier.connection.BaseIdConnection;
import cn.zenbedex.android.identifier.connection.ConnectionConfig;

public class PackageIdConnection extends BaseIdConnection {
    /**
     * Kept separately because the getters need its package name and isSupported needs its
     * PackageManager.
     */
    private Context context;
    /**
     * Null until onServiceConnected receives a non-null binder.
     */
    private IPackageService packageService;
    public PackageIdConnection(Context context, ConnectionConfig config) {
        super(context, config);
        this.context = context;
    }

    // Decodes a hex string whose bytes are XOR-chained with the given key.
    private static String decode(String encoded, int key) {
        try {
            // Hex pairs become bytes; "0a" gives 0 << 4 | 10, the byte 0x0a, and a lone last
            // character is dropped.
            int length = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                int high = "0123456789abcdef".indexOf(chars[pos]) << 4;
                bytes[i] = (byte) ("0123456789abcdef".indexOf(chars[pos + 1]) | high);
            }
            // Key 8 gives the mask 0x08 ^ 0x1e = 0x16 for all bytes after the first.
            byte mask = (byte) (key ^ 0x1e);
            bytes[0] ^= 0x25;
            byte previous = bytes[0];
            for (int i = 1; i < length; i++) {
                // The chain feeds each decoded byte into the next, so order matters.
                bytes[i] = (byte) (previous ^ bytes[i] ^ mask);
                previous = bytes[i];
            }
            return new String(bytes, "");
        } catch (Exception e) {
            // Failures are printed and replaced by an empty string.
            e.printStackTrace();
            return "";
        }
    }

    @Nullable
    @Override
    public String getIdentifier() {
        // Both the bound service and the context must be present, otherwise no request is sent.
        if (null == packageService || null == context) {
            return null;
        }

        try {
            // The service is keyed by the caller's package, so each app gets its own value.
            return packageService.getPackageId(context.getPackageName());
        } catch (Throwable ignore) {
            return null;
        }
    }

    @Override
    public boolean isSupported() {
        if (null == context) {
            return false;
        }
        try {
            // getPackageInfo throws when the package is absent; that exception, like any other,
            // maps to false below.
            PackageInfo info = this.context.getPackageManager().getPackageInfo(decode("", 99), 0);
            return info != null;
        }catch (Throwable ignore) {
            return false;
        }
    }

    @Nullable
    @Override
    public String getSecondaryId() {
        if (null == packageService || null == context) {
            return null;
        }

        try {
            // Same guard and package-name key as getIdentifier, asking the service for a token
            // instead.
            return packageService.getPackageToken(context.getPackageName());
        } catch (Throwable ignore) {
            return null;
        }
    }

    @Override
    public String getServiceName() {
        return decode("", 8);
    }

    @Nullable
    @Override
    public String getVendorId() {

        if (null == packageService || null == context) {
            return null;
        }

        try {
            // Any remote failure yields null, matching the other getters.
            return packageService.getPackageSecret(context.getPackageName());
        } catch (Throwable ignore) {
            return null;
        }
    }

    @Override
    public Intent createIntent() {
        // No action is set; binding relies only on the explicit component.
        Intent implicitIntent = new Intent();
        implicitIntent.setComponent(new ComponentName(decode("", 70), decode("", 23)));
        return implicitIntent;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        IPackageService service;
        if (binder == null) {
            service = null;
        } else {
            // A same-process object is used directly; otherwise the binder is wrapped in a proxy.
            IInterface local = binder.queryLocalInterface(PackageBinderHelper.decode("", 14));
            service = local != null && local instanceof IPackageService ? (IPackageService) local : new PackageServiceProxy(binder);
        }
        // Stored before notifying so the callback sees a usable service.
        this.packageService = service;
        callback.notifyServiceConnected(this);
    }
}
