// Stand-in for the Kuaishou ad network SDK: a native ad, as the app uses it.
package com.kwad.sdk.api;

public interface KsNativeAd {
    String getActionDescription();

    void setDownloadListener(KsAppDownloadListener listener);
}
