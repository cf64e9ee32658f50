/*
 * Uppercase hex digits indexed by nibble value 0 to 15, used by Verifier.sign.
 */
package app.net;

public class HexTable {
    public static final char[] DIGITS = "0123456789ABCDEF".toCharArray();
}
