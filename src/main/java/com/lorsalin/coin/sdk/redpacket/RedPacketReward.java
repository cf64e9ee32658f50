/*
 * Gson writes these field names as keys; success stays false until set.
 */
package com.lorsalin.coin.sdk.redpacket;

/**
 * A red-packet reward: the amount just given and the new red-packet total (cents). It is also sent
 * to Unity as Gson JSON.
 */
public class RedPacketReward {
    public long number;
    public long totalNumber;
    public boolean success;
}
