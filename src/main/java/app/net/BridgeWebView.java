/*
 * A WebView that forwards an error code and message to the handler field; until a handler is set,
 * errors are dropped.
 */
package app.net;

import android.content.Context;
import android.webkit.WebView;

/**
 * The captcha page's WebView; errors go to the session's result handler.
 */
public class BridgeWebView extends WebView {
    public SessionResultHandler handler;

    public BridgeWebView(Context context) {
        super(context);
    }

    public void onError(int code, String message) {
        if (handler != null) {
            handler.onResult(code, message);
        }
    }
}
