/*
 * Both totals arrive in every call, so a listener does not learn which one changed.
 */
package com.ralbevik.sdk;

/**
 * Balance changes: the red-packet and coin totals, raw and in hundredths as text.
 */
public interface BalanceListener {
    void onBalanceChanged(long redPacketTotal, long coinTotal);

    void onBalanceChangedRatio100(String redPacketYuan, String coinYuan);
}
