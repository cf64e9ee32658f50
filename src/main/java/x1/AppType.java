/*
 * New constants belong at the end; inserting one elsewhere shifts stored ordinals onto other
 * types.
 */
package x1;

/**
 * Stored in prefs by ordinal, so the order is fixed.
 */
public enum AppType {
    UNKNOWN, N, Y, NO_LOGIN
}
