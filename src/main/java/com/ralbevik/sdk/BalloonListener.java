/*
 * Both values arrive together in one call, already formatted as strings.
 */
package com.ralbevik.sdk;

/**
 * Balloon balance changes: balloon and coin totals in units of 10000, as text.
 */
public interface BalloonListener {
    void onBalloonBalanceChanged(String balloonPer10000, String coinPer10000);
}
