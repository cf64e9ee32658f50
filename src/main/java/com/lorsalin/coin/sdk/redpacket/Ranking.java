/*
 * Gson writes these public field names as the JSON keys, so renaming a field changes the output.
 */
package com.lorsalin.coin.sdk.redpacket;

/**
 * One row of the coin ranking, sent to Unity as Gson JSON.
 */
public class Ranking {
    public int rank;
    public long uid;
    public String nickName;
    public String avatar;
    public long coin;
}
