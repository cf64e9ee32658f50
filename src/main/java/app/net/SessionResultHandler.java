/*
 * The Callback form that receives a numeric code with its message, as BridgeWebView.onError sends
 * them.
 */
package app.net;

public interface SessionResultHandler extends Session.Callback {
    void onResult(int code, String message);
}
