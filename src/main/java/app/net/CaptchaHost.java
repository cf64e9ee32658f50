/*
 * Owns one CaptchaSession, which is created together with the host.
 */
package app.net;

public class CaptchaHost {
    public CaptchaSession session = new CaptchaSession();
}
