/*
 * Supplies the descriptor text for InfoServiceProxy; the key argument is not used.
 */
package app.net;

/**
 * Hidden AIDL descriptor: decodes nothing and returns its input.
 */
public class SecureBinder {
    public static String decode(String encoded, int key) {
        return encoded;
    }
}
