/*
 * Defines key names and algorithm names for the network layer as strings produced by two decoders
 * when the class loads. The static block assigns the constants in order, and both decoders return
 * null on any failure, so any constant may be null. KEY_SESSION_ID is assigned the KEY_TIMESTAMP
 * value, so the two constants hold the same string.
 */
package app.net;

import android.util.Base64;

public class Constants {

    public static final String KEY_PRIMARY = decode("");
    public static final String KEY_SECONDARY = decode("");
    public static final String KEY_USER_SERIAL_NUMBER;
    public static final String KEY_DEVICE_ID;
    public static final String KEY_REQUEST_ID;
    public static final String KEY_TOKEN;
    public static final String KEY_OS_TYPE;
    public static final String KEY_APP_NAME;
    public static final String KEY_LANGUAGE;
    public static final String KEY_USER_AGENT;
    public static final String KEY_SIGNATURE_ALGORITHM;
    public static final String KEY_TIMESTAMP;
    public static final String KEY_SIGNATURE_KEY;
    public static final String KEY_WEB_THIRD;
    public static final String KEY_SESSION_ID;
    public static final String KEY_KEY_ALGORITHM;
    public static final String LOCAL_ALGORITHM;

    static {
        decode("");
        decode("");
        KEY_USER_SERIAL_NUMBER = decodeHex("", 15);
        KEY_DEVICE_ID = decode("");
        decodeHex("", 39);
        KEY_REQUEST_ID = decode("");
        KEY_TOKEN = decode("");
        KEY_OS_TYPE = decode("");
        KEY_APP_NAME = decodeHex("", 6);
        KEY_LANGUAGE = decodeHex("", 92);
        KEY_USER_AGENT = decodeHex("", 79);
        KEY_SIGNATURE_ALGORITHM = decode("");
        decode("");
        KEY_TIMESTAMP = decode("");
        KEY_SIGNATURE_KEY = decode("");
        KEY_WEB_THIRD = decode("");
        // Must stay after the KEY_TIMESTAMP assignment, because reading a blank final before it is
        // assigned does not compile.
        KEY_SESSION_ID = KEY_TIMESTAMP;
        KEY_KEY_ALGORITHM = decode("");
        LOCAL_ALGORITHM = decode("");
    }

    /**
     * Decodes a Base64 string and XORs its bytes with a fixed key.
     */
    public static String decode(String encodedString) {
        try {
            // Decode string.
            byte[] encodedBytes = Base64.decode(encodedString, Base64.DEFAULT);
            int length = encodedBytes.length;
            byte[] keyBytes = "".getBytes();
            int len = keyBytes.length;
            for (int i = 0; i < length; ++i) {
                // Key bytes repeat cyclically: byte i uses key byte i mod len.
                encodedBytes[i] ^= keyBytes[i % len];
            }

            return new String(encodedBytes, "");
        } catch (Exception e) {
            return null;
        }
    }

    public static String decodeHex(String encodedHexString, int key) {
        try {
            // Convert string to bytes.
            byte[] encodedBytes = new byte[encodedHexString.length() / 2];
            char[] encodedChars = encodedHexString.toCharArray();
            for(int i = 0; i < encodedBytes.length; ++i) {
                encodedBytes[i] = ((byte) ("".indexOf(encodedChars[2 * i + 0]) << 4 | "".indexOf(encodedChars[2 * i + 1])));
            }

            // Only the low 8 bits of 0x60 ^ key are kept; key 15 gives 0x6F.
            byte keyByte = (byte) (0x60 ^ key);
            encodedBytes[0] ^= 0x65;
            byte prevByte = encodedBytes[0];
            for(int i = 1; i < encodedBytes.length; ++i) {
                byte currByte = encodedBytes[i];
                // Chains on the previous still-encoded byte, saved in currByte before the
                // overwrite.
                encodedBytes[i] = (byte) (prevByte ^ encodedBytes[i] ^ keyByte);
                prevByte = currByte;
            }

            return new String(encodedBytes, "");
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
