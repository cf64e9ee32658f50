package app.net;

/**
 * Appends two parts to a builder and returns the whole text.
 */
public class TextFormatter {

    public static String concat(StringBuilder builder, String middle, String end) {
        return builder.append(middle).append(end).toString();
    }
}
