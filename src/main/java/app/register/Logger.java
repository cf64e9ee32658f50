/*
 * Writes debug-level messages with an optional throwable to the Android log under one fixed tag.
 */
package app.register;

import android.util.Log;

public class Logger {
    public static void log(String message, Throwable t) {
        Log.d("bd_tracker", message, t);
    }
}
