/*
 * Two volatile flags, so a write made on one thread is seen by the others.
 */
package app.net;

/**
 * Controller of the captcha page.
 */
public class WebBridge {
    public volatile boolean finished;
    public volatile boolean destroyed;

    /**
     * Hidden text: decodes nothing and returns its input.
     */
    public static String decode(String encoded) {
        return encoded;
    }
}
