/*
 * Wraps an action string in an Intent with no extras or explicit target and broadcasts it through
 * the given context.
 */
package c2;

import android.content.Context;
import android.content.Intent;

/**
 * Sends an app broadcast through Context.sendBroadcast, the transport the runtime receivers
 * (UnityPlayerActivity.GameReceiver) are registered on.
 */
public class BroadcastHelper {

    public static void send(String action, Context context) {
        context.sendBroadcast(new Intent(action));
    }
}
