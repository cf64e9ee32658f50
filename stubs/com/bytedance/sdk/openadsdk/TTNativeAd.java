// Stand-in for the Pangle (CSJ) ad network SDK: a native ad, as the app uses it.
package com.bytedance.sdk.openadsdk;

public interface TTNativeAd {
    void setDownloadListener(TTAppDownloadListener listener);
}
