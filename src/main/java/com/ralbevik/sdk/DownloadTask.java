/*
 * Describes one file download: source URL, target directory, file name and listener, plus an
 * optional view tied to it. start hands the task to a DownloadWorker on JsonHttpTask's executor,
 * and the worker reports progress, errors and completion back through the listener.
 */
package com.ralbevik.sdk;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class DownloadTask {
    /**
     * Held weakly so a pending download does not keep a view alive. getView returns null if no
     * view was set or the view was collected.
     */
    private WeakReference<View> viewRef;

    public static interface DownloadListener{
        void onProgress(DownloadTask task, long total, long progress);
        void onError(DownloadTask task, Exception e);
        void onComplete(DownloadTask task, String dir, String fileName);
    }

    /**
     * Package-private so DownloadWorker reads them directly.
     */
    String url;
    String dir;
    String fileName;
    DownloadListener listener;

    public DownloadTask(@NonNull String url, @NonNull String dir, @NonNull String fileName, @NonNull DownloadListener listener) {
        this.url = url;
        this.dir  = dir;
        this.fileName = fileName;
        this.listener = listener;
    }

    public void setView(View view) {
        this.viewRef = new WeakReference<>(view);
    }

    @Nullable
    public View getView() {
        if (viewRef != null) {
            return viewRef.get();
        } else {
            return null;
        }
    }

    public String getUrl() {
        return url;
    }

   /**
    * Each call queues a new worker on JsonHttpTask.executor, so calling it twice downloads twice.
    */
   public void start() {
        JsonHttpTask.executor.execute(new DownloadWorker(this));
    }
}
