/*
 * Rewrites a request URL's host prefix when an override server is configured, then appends the
 * common device parameters.
 */
package app.net;

import android.text.TextUtils;

import com.lorsalin.coin.sdk.CoinSdk;

import net.valnelor.RequestParams;

/**
 * Turns an address the code names into the request URL: the hosts api.example, res.example and
 * feed.sdk.example go to the server named by the system property "balls.server" when it is set,
 * and the common device parameters are appended.
 */
public class AdUrlProvider {
    private static final String HOSTS = "^(https://api\\.example|https://res\\.example|https://feed\\.sdk\\.example)";

    public static String resolve(String url) {
        String server = System.getProperty("balls.server");
        if (!TextUtils.isEmpty(server)) {
            url = url.replaceFirst(HOSTS, server);
        }
        // This reads CoinSdk's stored context, so CoinSdk must be set up before any URL is
        // resolved.
        return RequestParams.appendParams(CoinSdk.getInstance().getContext(), url);
    }
}
