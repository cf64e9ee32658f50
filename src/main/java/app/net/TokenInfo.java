/*
 * Plain mutable holder for app, device and user identifiers together with a token.
 */
package app.net;

public class TokenInfo {
    public String appId;
    public String deviceId;
    public String userId;
    public String token;
}
