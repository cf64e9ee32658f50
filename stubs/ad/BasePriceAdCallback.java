// Stand-in for the ad SDK: the app-wide callback for every load error and show, with the ad's base price.
package ad;

public class BasePriceAdCallback {
    public void onAdLoadError(String adType, String posId, String posName, double basePrice, int errorCode, String errorMessage) {
    }

    public void onAdShown(String adType, String posId, String posName, double basePrice) {
    }
}
