// Stand-in for the risk-control SDK (Turing-like, renamed into app.net): the logger the app hands to the SDK.
package app.net;

public interface TuringLogger extends StatusCheck {
}
