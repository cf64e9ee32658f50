/*
 * Listener given to the OAID SDK together with the application. onOaid first stores the id in
 * CoinSdk, then starts the risk engine with it. The application is kept from construction because
 * the callback arrives later without a context.
 */
package app.net;

import android.app.Application;

import com.lorsalin.coin.sdk.CoinSdk;
import com.lorsalin.coin.sdk.DeviceIdentity;

/**
 * Receives the OAID from the OAID SDK: keeps it in CoinSdk and starts the risk-control engine
 * with it (the engine's init counts down DeviceIdentity.initLatch, which the login waits for).
 */
public class OaidCallback implements com.milavia.openid.sdk.FunOpenIDSdk.OaidListener {
    private final Application application;

    public OaidCallback(Application application) {
        this.application = application;
    }

    public void onOaid(String oaid) {
        CoinSdk.getInstance().setOaid(oaid);
        DeviceIdentity.initRiskEngine(application, oaid);
    }
}
