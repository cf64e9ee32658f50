// Stand-in for the ad SDK: the answer to one load.
package ad;

public interface AdLoadListener {
    void onAdLoaded(String posId);

    void onError(String posId);
}
