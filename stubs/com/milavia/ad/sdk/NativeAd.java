// Stand-in for the ad SDK: the native ad AdBlockList.getNativeAd hands out.
package com.milavia.ad.sdk;

import adkit.AdItem;

public class NativeAd extends d_2 {
    public NativeAd(AdItem item, Runnable onShown) {
        super(item, onShown);
    }
}
