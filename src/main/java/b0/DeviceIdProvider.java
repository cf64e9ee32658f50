/*
 * Concatenates seven Build fields and hashes them with UUID.nameUUIDFromBytes, an MD5-based
 * version 3 UUID. The same build properties therefore always yield the same id.
 */
package b0;

import android.os.Build;

import java.util.UUID;

/**
 * The hardware id (hsId): a name-based UUID of the device's build properties.
 */
public class DeviceIdProvider {
    public static String fetchId() {
        String hardware = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(hardware.getBytes()).toString();
    }
}
