// Stand-in for the risk-control SDK (Turing-like, renamed into app.net): whether the SDK can answer now.
package app.net;

public interface StatusCheck {
    boolean isAvailable();
}
