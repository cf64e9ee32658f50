/*
 * Signs content by taking MD5 over the content followed by the key as UTF-8, written as 32
 * uppercase hex digits. check compares signatures without regard to case.
 */
package app.net;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File signatures: the MD5 hex of the content followed by the key.
 */
public class Verifier {
    public static String signKey = "";

    public static boolean check(String expected, String actual) {
        // A null expected value never matches. The case-insensitive compare lets the uppercase
        // output of sign match lowercase hex from elsewhere.
        return expected != null && expected.equalsIgnoreCase(actual);
    }

    public static String sign(String content, String key) throws UnsupportedEncodingException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((content + key).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The high nibble is written before the low one, and the mask drops sign
                // extension; for example, byte -1 (0xff) gives "FF".
                hex.append(HexTable.DIGITS[(b >> 4) & 0xf]).append(HexTable.DIGITS[b & 0xf]);
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
