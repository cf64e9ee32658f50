// Stand-in for the risk-control SDK (Turing-like, renamed into app.net): the default risk listener.
package app.net;

import android.app.Application;

public class DefaultRiskListener implements RiskListener {
    public final Application application;

    public DefaultRiskListener(Application application) {
        this.application = application;
    }
}
