/*
 * When run, registers a default-network callback. Each time a network becomes available, it asks
 * the current dispatcher to run its sync task.
 */
package app.register;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Runs the sender again whenever a network becomes available.
 */
public class NetListenerTask implements Runnable {
    public final Application app;

    public NetListenerTask(Application app) {
        this.app = app;
    }

    @Override
    public void run() {
        try {
            ConnectivityManager manager = (ConnectivityManager) this.app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // registerDefaultNetworkCallback needs API level 24 and the network-state permission.
            // Any exception it throws is logged, and no callback is registered.
            manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // The dispatcher is read at each callback rather than captured. A null
                    // instance skips only that wake-up, and later ones still reach the dispatcher
                    // once it exists.
                    EventDispatcher dispatcher = EventDispatcher.instance;
                    if (dispatcher != null) {
                        dispatcher.runTask(dispatcher.syncTask);
                    }
                }
            });
        } catch (Exception e) {
            Logger.log("net listener", e);
        }
    }
}
