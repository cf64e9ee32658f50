/*
 * A Runnable that applies the stored scale to the holder's WebView, read at run time, and skips
 * when that WebView is null.
 */
package app.net;

import android.webkit.WebView;

public class InitialScaleTask implements Runnable {
    public final Session holder;
    public final int scale;

    public InitialScaleTask(Session holder, int scale) {
        this.holder = holder;
        this.scale = scale;
    }

    @Override
    public void run() {
        WebView webView = this.holder.webView;
        if (webView != null) {
            webView.setInitialScale(this.scale);
        }

    }
}
