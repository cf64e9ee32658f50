/*
 * Two process-wide static slots holding PageEvent values, null until assigned.
 */
package app.register;

public class LaunchCache {
    public static PageEvent lastLaunch;
    public static PageEvent lastFailedLaunch;
}
