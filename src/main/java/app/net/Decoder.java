/*
 * Returns the input's bytes in the platform default charset; a null input throws.
 */
package app.net;

/**
 * Hidden-string decoder: decodes nothing and returns the bytes of its input.
 */
public class Decoder {
    public static byte[] decodeBytes(String encoded) {
        return encoded.getBytes();
    }
}
