/*
 * Shows a web page full screen, with a title bar and a progress bar; the title and URL come from
 * intent extras set by start. The WebView is created in code, placed in the layout's container and
 * moved through the activity's pause, resume and destroy calls. Back navigation steps through the
 * page's history before closing the activity. The two client objects keep the progress bar in step
 * with page loads.
 */
package com.ralbevik.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

public class WebViewActivity extends FragmentActivity {
    private WebView mWebView;
    private ProgressBar mProgressBar;

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        if (!(context instanceof Activity)) {
            //如果传入的context不是Activity,就给intent添加FLAG_ACTIVITY_NEW_TASK的Flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages visited inside the WebView and closes the activity only
        // when there is no history left.
        if (mWebView.canGoBack())
            mWebView.goBack();
        else
            super.onBackPressed();
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setStatusBarColor(Color.WHITE);

        setContentView(R.layout.q);
        // The toolbar button goes through onBackPressed, so it also steps back through web
        // history.
        findViewById(R.id.n).setOnClickListener(v -> {
            onBackPressed();
        });
        mProgressBar = findViewById(R.id.A0);

        mWebView = new WebView(this);
        FrameLayout rootContainer = findViewById(R.id.v);
        rootContainer.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load fetch from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUseWideViewPort(true);

        mWebView.setWebViewClient(webViewClient);

        mWebView.setWebChromeClient(webChromeClient);

        TextView titleTv = findViewById(R.id.k0);
        titleTv.setText(getIntent().getStringExtra("title"));
        String url = getIntent().getStringExtra("url");
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        mWebView = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    /**
     * The client reads mProgressBar only when callbacks run, which is after onCreate has set it.
     */
    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new page makes the bar visible again and resets it to 0, undoing an earlier
            // hide.
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(0);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Every link is loaded inside this same WebView instead of being handed to another
            // app.
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default handling cancels the load when the certificate is rejected.
            super.onReceivedSslError(view, handler, error);
        }

        // This String overload serves older platform versions that do not call the request-based
        // overload.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };

    /**
     * The bar tracks load progress and is hidden once progress reaches 90, which can come before
     * onPageFinished.
     */
    private final WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            mProgressBar.setProgress(newProgress);
            //此处判断progress为90可调整程序显示效果
            if (newProgress >= 90) {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    };

}
