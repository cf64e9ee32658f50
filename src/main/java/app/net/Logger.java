/*
 * Sends logcat info output only while the static enabled flag is set, and the class initialiser
 * sets it to false. The single-argument log uses a tag decoded at class load.
 */
package app.net;

import android.util.Base64;
import android.util.Log;

/**
 * Writes info messages to logcat when enabled.
 */
public class Logger {

    public static boolean enabled;
    public static final String tag;

    public static void log(String message) {
        if(enabled) {
            Log.i(tag, message);
        }
    }

    public static void log(String tag, String message) {
        if(enabled) {
            Log.i(tag, message);
        }
    }

    static {
        String decoded = null;
        try {
            byte[] bytes = Base64.decode("", 0);

            int length = bytes.length;
            byte[] keyBytes = "".getBytes();
            int keylen = keyBytes.length;
            for (int i = 0; i < length; ++i) {
                bytes[i] ^= keyBytes[i % keylen];
            }

            decoded = new String(bytes, "");
        } catch (Exception e) {
        }

        // Assigned after the try so the final field is set exactly once; if decoding throws, the
        // tag stays null instead of failing class initialisation.
        tag = decoded;
        enabled = false;
    }

}
