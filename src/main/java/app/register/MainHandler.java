/*
 * Owns a handler on the main looper whose callback logs each message code.
 */
package app.register;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread handler of the dispatcher; message 106 asks for the remote settings, which only come
 * with a settings uri.
 */
public class MainHandler {
    public final Handler handler = new Handler(Looper.getMainLooper(), message -> {
        Logger.log("settings " + message.what, null);
        // Returning true marks the message handled, so Handler.handleMessage is not called.
        return true;
    });
}
