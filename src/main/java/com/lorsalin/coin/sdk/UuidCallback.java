/*
 * Bridges each onResult call from the engine to a static field and an optional wrapped callback.
 */
package com.lorsalin.coin.sdk;

import androidx.annotation.Nullable;

/**
 * Receives the risk-control engine's device UUID, keeps it as DeviceIdentity.atId and hands it on
 * to the optional callback.
 */
public class UuidCallback implements DeviceIdentity.TokenCallback, com.sdk.engine.RiskControlEngine.UUIDListener {
    private final DeviceIdentity.TokenCallback callback;

    public UuidCallback(@Nullable DeviceIdentity.TokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(String uuid) {
        // The static field is set first, so the wrapped callback already sees the new atId. With a
        // null callback the uuid is only stored.
        DeviceIdentity.atId = uuid;
        if (callback != null) {
            callback.onResult(uuid);
        }
    }
}
