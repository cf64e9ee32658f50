/*
 * Constants for the encoded filter patterns, PATTERN_0 to PATTERN_20, which are read through
 * decode; decode hands any string back as given.
 */
package app.net;

/**
 * The encoded filter patterns. Their text is hidden; decode returns its input unchanged.
 */
public class StringTables {
    /**
     * These are compile-time constants, so code that reads them gets the values inlined.
     */
    public static final String PATTERN_0 = "";
    public static final String PATTERN_1 = "";
    public static final String PATTERN_2 = "";
    public static final String PATTERN_3 = "";
    public static final String PATTERN_4 = "";
    public static final String PATTERN_5 = "";
    public static final String PATTERN_6 = "";
    public static final String PATTERN_7 = "";
    public static final String PATTERN_8 = "";
    public static final String PATTERN_9 = "";
    public static final String PATTERN_10 = "";
    public static final String PATTERN_11 = "";
    public static final String PATTERN_12 = "";
    public static final String PATTERN_13 = "";
    public static final String PATTERN_14 = "";
    public static final String PATTERN_15 = "";
    public static final String PATTERN_16 = "";
    public static final String PATTERN_17 = "";
    public static final String PATTERN_18 = "";
    public static final String PATTERN_19 = "";
    public static final String PATTERN_20 = "";

    /**
     * Accepts any string, not just these constants; a null input returns null.
     */
    public static String decode(String encoded) {
        return encoded;
    }
}
