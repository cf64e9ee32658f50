/*
 * Callers pass their string literals through decodeString and get them back as written; null in
 * gives null out.
 */
package cn.zenbedex.android.core.util;

/**
 * Hidden-string decoder of the identifier library. It decodes nothing: the text comes back as
 * it is given.
 */
public class StringDecoder {

    public static String decodeString(String text) {
        return text;
    }
}
