/*
 * One process-wide flag, volatile so a write from one thread is seen by others.
 */
package app.register;

public class AppFlags {
    public static volatile boolean workerStarted;
}
