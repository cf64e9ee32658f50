// Stand-in for the risk-control SDK (Turing-like, renamed into app.net): the SDK configuration.
package app.net;

import android.content.Context;

import java.util.Map;

public abstract class BaseTuringConfig {
    public static final StatusCheck DEFAULT_CONFIG = () -> true;
    public Context context;
    public String scene;
    public int timeoutMillis;
    public int maxRetries;
    public String userId;
    public String sessionKey;
    public String ticket;
    public Map extras;
    public int appId;
    public boolean debug;
    public String channelName;
    public String extraInfo;
    public boolean enableReport;
    public boolean enableSecurity;
    public boolean useCache;
    public boolean enableAudit;
    public TuringLogger logger;
    public boolean enabled;
    public RiskListener riskListener;
    public String token;
    public Object cacheHolder;
    public boolean extended;

    public void init() {
        this.extended = this.extras != null && !this.extras.isEmpty();
    }
}
