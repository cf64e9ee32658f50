/*
 * Supplies the descriptor text for VersionServiceProxy; the key argument is not used.
 */
package aidl;

/**
 * Hidden AIDL descriptor: decodes nothing and returns its input.
 */
public class VersionBinderHelper {
    public static String decode(String encoded, int key) {
        return encoded;
    }
}
