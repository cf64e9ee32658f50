// Stand-in for the risk-control SDK (Turing-like, renamed into app.net): start, certificate check and the config in force.
package app.net;

import java.util.concurrent.atomic.AtomicBoolean;

public class TuringSdk {
    public static volatile BaseTuringConfig config;
    public static final AtomicBoolean initializing = new AtomicBoolean();
    public static final AtomicBoolean initialized = new AtomicBoolean();
    public static final AtomicBoolean loaded = new AtomicBoolean();
    public static final Object lock = new Object();

    public static void applyConfig(BaseTuringConfig newConfig) {
        config = newConfig;
    }

    /** 0 when the config names an app context, -1 otherwise. */
    public static int verifyCert(BaseTuringConfig checked) {
        return checked.context != null ? 0 : -1;
    }

    public static int start(BaseTuringConfig started) {
        loaded.set(true);
        return started.enabled ? 0 : -1;
    }
}
