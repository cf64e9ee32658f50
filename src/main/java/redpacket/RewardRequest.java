/*
 * One public field, which the caller sets and RedPacketApi.getReward reads once.
 */
package redpacket;

/**
 * Body of a red-packet reward request: the task code, e.g. "NF0001" after a rewarded video.
 */
public class RewardRequest {
    public String code;
}
