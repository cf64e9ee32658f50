/*
 * Process-wide volatile flag, so a write on one thread is seen by readers on other threads.
 */
package app.net;

public class InitFlags {
    public static volatile boolean initialized;
}
