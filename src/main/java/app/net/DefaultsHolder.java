/*
 * Exposes a constant zero; class loading also runs one Decoder call.
 */
package app.net;

public final class DefaultsHolder {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        new String(Decoder.decodeBytes(""));
    }
}
