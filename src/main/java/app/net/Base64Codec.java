/*
 * Holds the standard Base64 alphabet, indexed 0 to 63, and the CRLF separator. lineSeparator
 * builds a new array on every call, so callers may change it freely.
 */
package app.net;

public class Base64Codec {
    public static final byte[] ENCODE_TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

    public static byte[] lineSeparator() {
        return new byte[]{'\r', '\n'};
    }
}
