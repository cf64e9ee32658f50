// Stand-in for the ad SDK: the detailed ad event listener (rewarded video), no-op by default.
package listener;

import adinfo.AdExtraInfo;

public class AdInteractionListener {
    public void onAdShow(String sdk, String id, String aid, String slotId, String requestId) {
    }

    public void onAdClick(String sdk, String id, String aid, String bid, String platformId) {
    }

    public void onAdClose(String sdk, String id, String aid, double bid, boolean isTrial, String tenantId) {
    }

    public void onAdExtraInfo(String adType, AdExtraInfo info) {
    }

    public void onRewardVerify(String sdk, boolean verify, String rewardName, int rewardAmount, String aid, String bid,
                               String transId, String requestId, double platformId, boolean isRewardVerify, String uuid) {
    }

    public void onAdError(String reason) {
    }
}
