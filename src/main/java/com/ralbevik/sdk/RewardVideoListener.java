/*
 * Turns rewarded-video ad events into RewardedAdListener calls and fills one reward report record
 * along the way. onAdShow stores the show time, ids and fixed event fields and notifies tracking,
 * CoinSdk and GameRewardManager. onAdExtraInfo attaches extra fields. onRewardVerify marks the
 * reward and stamps the reward time and duration. onAdClose notifies the listener once. onShown,
 * onReset and onDismissed are empty hooks for subclasses.
 */
package com.ralbevik.sdk;

import android.util.Log;

import com.lorsalin.coin.sdk.CoinSdk;

import java.util.HashMap;
import java.util.Map;

import listener.AdInteractionListener;

import adinfo.AdExtraInfo;

import ad.AdBlockList;
import x1.AdReportRequest;
import tracker.AdTracker;
import trackparams.TrackerParams;

/**
 * 激励视频
 */
public class RewardVideoListener extends AdInteractionListener {
    private RewardedAdListener listener;
    /**
     * onAdShow, onAdExtraInfo and onRewardVerify fill this record in place, and other code reads
     * the same instance through this public field.
     */
    public AdReportRequest.RewardReportRequest adRecord = new AdReportRequest.RewardReportRequest();
    private long showTime;
    private long rewardTime;
    /**
     * Makes repeated close events reach onDismissed and the listener only once.
     */
    private boolean closed = false;
    private String slotId;
    private boolean rewarded = false;

    public RewardVideoListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    public void onShown() {

    }

    public void onReset() {

    }

    public void onDismissed() {

    }

    @Override
    public void onAdClick(String sdk, String id, String aid, String bid, String platformId) {

    }

    @Override
    public void onAdClose(String sdk, String id, String aid, double bid, boolean isTrial, String tenantId) {
        if (closed) {
            return;
        }
        closed = true;
        onDismissed();
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public void onAdShow(String sdk, String id, String aid, String slotId, String requestId) {
        AdTracker.getInstance().trackShow(TrackerParams.create(GameRewardManager.getInstance().getAppContext()), id, aid, slotId);
        // The stored slotId comes from the id argument, not the slotId parameter. onAdExtraInfo
        // later reports it under the key ads.
        this.slotId = id;
        showTime = System.currentTimeMillis();
        CoinSdk.getInstance().notifyAdShown();
        GameRewardManager.getInstance().refreshSignStatus();

        adRecord.blockState = AdBlockList.getBlockState(id);
        adRecord.aid = aid;
        adRecord.slotId = slotId;
        adRecord.transId = requestId;
        adRecord.eventCode = "VC0002";
        adRecord.adType = 4;

        if (listener != null) {
            listener.onShow();
        }
        onShown();
    }

    @Override
    public void onAdExtraInfo(String adType, AdExtraInfo extraInfo) {
        // Null extra info leaves any earlier extra map in place.
        if (extraInfo != null) {
            Map<String, Object> exObj = new HashMap<>();
            exObj.put("adn", extraInfo.adn);
            exObj.put("adp", extraInfo.adp);
            exObj.put("adc", extraInfo.adc);
            exObj.put("adt", extraInfo.adt);
            // This value is set only after onAdShow has run; before that it is null.
            exObj.put("ads", this.slotId);
            exObj.put("adu", extraInfo.adu);
            exObj.put("addl", extraInfo.addl);
            adRecord.extra = exObj;
        }
    }

    @Override
    public void onRewardVerify(String sdk, boolean verify, String rewardName, int rewardAmount, String aid, String bid, String transId, String requestId, double platformId, boolean isRewardVerify, String uuid) {
        this.rewarded = true;
        AdBlockList.setUid(String.valueOf(CoinSdk.getInstance().getUid()));
        rewardTime = System.currentTimeMillis();
        adRecord.transId = transId;
        // transId and requestId are copied into the gdt fields only when rewardName is exactly
        // gdt.
        if ("gdt".equals(rewardName)) {
            adRecord.gdtTransId = transId;
            adRecord.gdtRequestId = requestId;
        }

        adRecord.showTime = showTime;
        adRecord.rewardTime = rewardTime;
        // The duration is in milliseconds. For example, a show at 1000 and a reward at 31000 give
        // 30000.
        adRecord.duration = adRecord.rewardTime - adRecord.showTime;
        adRecord.verified = verify;
        adRecord.rewardAmount = String.valueOf(rewardAmount);
        if (listener != null) {
            listener.onRewarded();
        }
    }

    @Override
    public void onAdError(String reason) {
        if (listener != null) {
            listener.onError(reason);
        }
    }

    /**
     * Becomes true on the first onRewardVerify and never resets, whatever that call's verify
     * argument was.
     */
    public boolean isRewardGranted() {
        Log.e("JsonRequest", "getCoinReward isRewarded = " + rewarded);
        return rewarded;
    }

    /**
     * Sends an error from outside the ad events to the same listener that onAdError uses.
     */
    public void notifyError(String msg) {
        if (listener != null) {
            listener.onError(msg);
        }
    }


}
