// Stand-in for the ad SDK: the no-op ad event listener apps extend.
package ad;

import adkit.ErrorCodes;

public class AdEventAdapter implements ErrorCodes {
    @Override
    public void onAdShow(String adType, String posId, String requestId) {
    }

    @Override
    public void onAdClicked(String adType, String posId, String requestId) {
    }

    @Override
    public void onAdClose(String posId) {
    }

    @Override
    public void onAdError(String message) {
    }
}
