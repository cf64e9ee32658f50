package app.net;

/**
 * Offers trivial equality helpers for longs and ints; its static block builds 256-entry
 * high-nibble and low-nibble digit tables in local arrays.
 */
public final class HexUtils {
    static {
        byte[] hexDigits = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70};
        byte[] highDigits = new byte[256];
        byte[] lowDigits = new byte[256];
        for (int i = 0; i < 256; i++) {
            // i >>> 4 picks the high nibble and i & 0xf the low one, so for 0xA7 the entries come
            // from hexDigits[10] and hexDigits[7].
            highDigits[i] = hexDigits[i >>> 4];
            lowDigits[i] = hexDigits[i & 0xf];
        }
    }

    public static boolean longsEqual(long l, long r) {
        return l == r;
    }

    public static boolean intsEqual(int l, int r) {
        return l == r;
    }
}
