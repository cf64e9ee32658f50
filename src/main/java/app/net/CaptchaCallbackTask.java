/*
 * A Runnable that hands a captcha token to the session's callback at most once. It prepares the
 * session, commits a flag to its ipcSession, and sets tokenDelivered before calling onToken, so
 * any later run does nothing.
 */
package app.net;

import com.lorsalin.coin.sdk.CaptchaCallback;

public class CaptchaCallbackTask implements Runnable {
    public final CaptchaHost activity;
    public final String token;

    public CaptchaCallbackTask(CaptchaHost activity, String token) {
        this.activity = activity;
        this.token = token;
    }

    @Override
    public void run() {
        this.activity.session.prepare();
        CaptchaSession session = this.activity.session;
        if (session.captchaCallback != null && !session.tokenDelivered) {
            this.activity.session.ipcSession.put(11, CaptchaSession.encodeBroadcast("", 65), Boolean.TRUE).commit();
            this.activity.session.tokenDelivered = true;
            ((CaptchaCallback) this.activity.session.captchaCallback).onToken(this.token);
        }
    }
}
