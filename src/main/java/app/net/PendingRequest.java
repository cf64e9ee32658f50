/*
 * Mutable holder pairing a request URL and body with an InitListener.
 */
package app.net;

public class PendingRequest {
    public String url;
    public String body;
    public InitListener config;
}
