// Stand-in for the risk-control engine SDK's init parameters (com.sdk.engine.AIDParams).
package com.sdk.engine;

public class AIDParams {
    public IDParams idParams;

    public void setIDParams(IDParams idParams) {
        this.idParams = idParams;
    }
}
