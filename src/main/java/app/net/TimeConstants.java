/*
 * Computes one hour in milliseconds (3,600,000) at class load and keeps it in the mutable static
 * hourMillis.
 */
package app.net;

import java.util.concurrent.TimeUnit;

public class TimeConstants {
    public static final int VERSION;
    public static long hourMillis;

    static {
        VERSION = 0;
        hourMillis = TimeUnit.HOURS.toMillis(1);
        TimeUnit.HOURS.toMillis(4);
    }
}
