/*
 * Supplies the descriptor text for StatusServiceProxy; the key argument is not used.
 */
package aidl;

/**
 * Hidden AIDL descriptor: decodes nothing and returns its input.
 */
public class StatusBinderHelper {
    public static String decode(String encoded, int key) {
        return encoded;
    }
}
