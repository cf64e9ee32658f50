// Stand-in for the risk-control SDK (Turing-like, renamed into app.net): the listener the app hands to the SDK.
package app.net;

public interface RiskListener {
}
