// Stand-in for the ad SDK: a load listener that ignores both answers.
package ad;

public class EmptyAdLoadListener implements AdLoadListener {
    @Override
    public void onAdLoaded(String posId) {
    }

    @Override
    public void onError(String posId) {
    }
}
