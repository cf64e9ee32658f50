/*
 * Plain data holder with public fields; all values default to null or 0.
 */
package com.lorsalin.coin.sdk.redpacket;

/**
 * One broadcast line: who withdrew how much (cents) and when.
 */
public class Broadcast {
    public String nickName;
    public long amount;
    public String time;
}
