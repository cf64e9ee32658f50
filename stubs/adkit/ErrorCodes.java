// Stand-in for the ad SDK: the ad event listener interface (the name is the SDK's).
package adkit;

public interface ErrorCodes {
    void onAdShow(String adType, String posId, String requestId);

    void onAdClicked(String adType, String posId, String requestId);

    void onAdClose(String posId);

    void onAdError(String message);
}
