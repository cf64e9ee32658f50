/*
 * Pairs the captcha page's WebView with the Callback that receives its result; both fields are
 * null until assigned.
 */
package app.net;

import android.webkit.WebView;

/**
 * State of the captcha dialog: its page and the callback that gets the result.
 */
public class Session {
    public Callback callback;
    public WebView webView;

    public interface Callback {
    }
}
