// Stand-in for the risk-control engine SDK's id source (com.sdk.engine.IDParams): the app supplies the OAID.
package com.sdk.engine;

public abstract class IDParams {
    public String getOaid() {
        return null;
    }
}
