/*
 * Append new constants only at the end, or stored ordinals map to the wrong type.
 */
package x1;

/**
 * Stored in prefs by ordinal, so the order is fixed.
 */
public enum ChannelType {
    UNKNOWN, Y
}
