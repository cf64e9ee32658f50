/*
 * Runs a captcha page in a WebView activity and passes its result to one static callback. The
 * caller sets callback before starting CaptchaActivity. The page's script calls the Bridge, and
 * back presses and bridge calls all end in deliver, which hands the result over and clears the
 * callback.
 */
package com.lorsalin.coin.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.net.AdUrlProvider;

/**
 * The captcha shown before a reward report when the server asks for it (CoinSdk.requestReward).
 * callback receives the page's token, or an error code; it answers once.
 */
public class Captcha {
    public static final String PAGE_URL = "https://api.example/api/v1/captcha";
    /** Error code of a captcha closed by the user. */
    public static final String CANCELLED = "1001";

    /**
     * Only one request can be pending: a new assignment replaces an unanswered one, and deliver
     * sets it back to null.
     */
    public static CaptchaCallback callback;

    static void deliver(String token, String errCode) {
        CaptchaCallback cb = callback;
        // Cleared before the call, so a second deliver (for example, back pressed after a token)
        // finds null and returns.
        callback = null;
        if (cb == null) {
            return;
        }
        // A non-null token takes precedence. Only when it is null is errCode sent, even if that
        // code is null too.
        if (token != null) {
            cb.onToken(token);
        } else {
            cb.onError(errCode);
        }
    }

    /**
     * Shows the captcha page in a WebView. The page calls captcha.onToken(token) or
     * captcha.onError(code).
     */
    public static class CaptchaActivity extends Activity {

        @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            WebView webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            // Exposed to page scripts as the global object captcha. Only methods marked
            // @JavascriptInterface are callable through it.
            webView.addJavascriptInterface(new Bridge(), "captcha");
            setContentView(webView);
            // The page address goes through AdUrlProvider.resolve before loading.
            webView.loadUrl(AdUrlProvider.resolve(PAGE_URL));
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
            // The activity is finished in super.onBackPressed. The cancel code is delivered
            // afterwards, unless an earlier result already cleared callback.
            deliver(null, CANCELLED);
        }

        private void finishWith(String token, String errCode) {
            // Bridge methods run on a WebView background thread, so delivery and finish are moved
            // to the UI thread.
            runOnUiThread(() -> {
                deliver(token, errCode);
                finish();
            });
        }

        public class Bridge {
            @JavascriptInterface
            public void onToken(String token) {
                finishWith(token, null);
            }

            @JavascriptInterface
            public void onError(String errCode) {
                finishWith(null, errCode);
            }
        }
    }
}
