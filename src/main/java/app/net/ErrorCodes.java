/*
 * Maps captcha result codes to messages. 1001 and 3003 have fixed texts, and any other code
 * becomes "error " followed by the number; for example, 42 gives "error 42".
 */
package app.net;

/**
 * Messages of the captcha dialog's result codes.
 */
public class ErrorCodes {
    public static String getMessage(int code) {
        switch (code) {
            case 1001:
                return "user cancel";
            case 3003:
                return "load timeout";
            default:
                return "error " + code;
        }
    }
}
