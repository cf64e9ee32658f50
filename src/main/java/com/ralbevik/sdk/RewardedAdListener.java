/*
 * Callbacks a rewarded ad reports to its host: reward earned, error, shown and closed.
 */
package com.ralbevik.sdk;

/**
 * 广告回调
 */
public interface RewardedAdListener {
    /**
     * 可以领取到广告奖励时会在此回调
     */
    void onRewarded();

    /**
     * 广告加载失败会在此回调
     *
     * @param message 错误信息
     */
    void onError(String message);

    void onClose();

    void onShow();
}
