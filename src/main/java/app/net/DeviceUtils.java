/*
 * Static probes of device state: su binaries on known paths, a VPN transport on the active
 * network, a loadable class, the accessibility setting and a granted permission. It also has an
 * MD5 hex helper. The probes answer false instead of throwing when their service or class is
 * missing, and md5 answers "" on failure.
 */
package app.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.provider.Settings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Device checks and hashing for the common request parameters and the ad state snapshot.
 */
public class DeviceUtils {
    /** Cached by RequestParams; null until first looked up. */
    public static String versionName;
    /**
     * Cached alongside versionName by the same caller.
     */
    public static String versionCode;

    /**
     * The paths are checked in order, and the first one that exists ends the search.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};

    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            // Only the file's existence is checked, not whether it can be executed.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVpnActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // Only the current default network is examined.
        Network network = cm.getActiveNetwork();
        // If there is no active network or it has no capabilities, the check counts as no VPN.
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    /**
     * True when a hooking framework (Xposed) is loaded in this process.
     */
    public static boolean isHookedDevice(Context context) {
        try {
            // initialize is false, so the class is only looked up through the app's class loader
            // and its static initializers never run.
            Class.forName("de.robv.android.xposed.XposedBridge", false, context.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isAccessibilityEnabled(Context context) {
        // A missing setting defaults to 0, which reads as disabled; only exactly 1 counts as
        // enabled.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1;
    }

    public static boolean hasPermission(Context context, String permission) {
        // checkSelfPermission reports on this app's own process, not on the caller of an IPC.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Lowercase hex md5 of the UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            // %02x on a Byte formats the unsigned value, so each of the 16 digest bytes becomes
            // exactly two lowercase digits, 32 in all; for example, byte -1 gives "ff".
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including a null text, yields "".
            return "";
        }
    }
}
