// Stand-in for the risk-control SDK (Turing-like, renamed into app.net): a device-token answer: code 0 and the token, or an error code.
package app.net;

public class TokenResult {
    public final int code;
    public String token;

    public TokenResult(int code) {
        this.code = code;
    }
}
