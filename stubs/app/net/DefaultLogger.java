// Stand-in for the risk-control SDK (Turing-like, renamed into app.net): the default logger; available once given.
package app.net;

public class DefaultLogger implements TuringLogger {
    @Override
    public boolean isAvailable() {
        return true;
    }
}
