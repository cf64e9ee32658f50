/*
 * On expiry, destroys the WebView and reports error 3003 through it, unless the owning WebBridge
 * has already finished or been destroyed; ticks do nothing.
 */
package app.net;

import android.os.CountDownTimer;
import android.webkit.WebView;

public class WebViewTimeout extends CountDownTimer {

    public WebViewTimeout(WebBridge webBridge, long millisInFuture, long countDownInterval, WebView webView) {
        super(millisInFuture, countDownInterval);
        this.owner = webBridge;
        this.webView = webView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        if (!owner.finished && !owner.destroyed) {
            Logger.log(WebBridge.decode(""));
            if (webView != null) {
                // The cast requires a BridgeWebView; any other WebView is destroyed and then
                // throws ClassCastException.
                webView.destroy();
                ((BridgeWebView) webView).onError(3003, ErrorCodes.getMessage(3003));
            }
        }
    }


    public final WebBridge owner;
    public final WebView webView;
}
