// Stand-in for the Kuaishou ad network SDK: download progress of an advertised app.
package com.kwad.sdk.api;

public interface KsAppDownloadListener {
    void onIdle();

    void onDownloadStarted();

    void onProgressUpdate(int progress);

    void onDownloadFailed();

    void onDownloadFinished();

    void onInstalled();
}
