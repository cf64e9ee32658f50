/*
 * Performs one download on an executor thread. It opens a GET connection to the URL returned by
 * AdUrlProvider.resolve, with 30-second connect and read timeouts. It then streams the body in
 * 2048-byte reads and reports the result through the task's listener.
 */
package com.ralbevik.sdk;

import app.net.AdUrlProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Streams the URL into "<fileName>.temp" and renames it to fileName at the end. Every listener
 * call is posted to JsonHttpTask.mainHandler, so listeners run on that thread.
 */
class DownloadWorker implements Runnable {
    final DownloadTask task;

    DownloadWorker(DownloadTask task) {
        this.task = task;
    }

    /**
     * Static entry used by the posted progress lambda.
     */
    public static void reportProgress(DownloadWorker worker, long total, long progress) {
        worker.notifyProgress(total, progress);
    }

    private void notifyProgress(long total, long progress) {
        task.listener.onProgress(task, total, progress);
    }

    private void notifyComplete() {
       task.listener.onComplete(task, task.dir, task.fileName);
    }

    private void notifyHttpError() {
        task.listener.onError(task, new IOException("not 200"));
    }

    private void notifyError(Exception e) {
        task.listener.onError(task, e);
    }
    @Override
    public void run() {
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            URL url = new URL(AdUrlProvider.resolve(task.url));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(30 * 1000);
            conn.setConnectTimeout(30 * 1000);
            // getContentLength returns -1 when the server sends no length, so listeners can
            // receive a total of -1.
            long filesize = conn.getContentLength();
            long curSize = 0;
            String tmpFileName = task.fileName + ".temp";
            File cacheFile = new File(task.dir, tmpFileName);
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            } else {
                cacheFile.delete();
            }
            out = new FileOutputStream(cacheFile);
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                in = conn.getInputStream();
                byte[] buffer = new byte[2048];
                int len = 0;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    curSize += len;
                    // A fresh final copy is needed because the posted lambda runs later, after
                    // curSize has moved on. When each read fills the buffer, a 5000-byte body
                    // reports 2048, 4096 and then 5000.
                    long finalCurSize = curSize;
                    JsonHttpTask.mainHandler.post(() -> reportProgress(this, filesize, finalCurSize));
                }
                in.close();
                out.close();
                // Any file that already has the final name is removed first, so the rename puts
                // the new download in its place.
                File destFile = new File(task.dir, task.fileName);
                if (destFile.exists()) {
                    destFile.delete();
                }
                cacheFile.renameTo(destFile);
                cacheFile.delete();

                // 文件写入完成后调用完成接口
                JsonHttpTask.mainHandler.post(()->notifyComplete());
            } else {
                // Any status other than 200 is reported as an IOException and no body is read.
                JsonHttpTask.mainHandler.post(()->notifyHttpError());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, from a malformed URL to a failed write, reaches the listener on the
            // main handler.
            JsonHttpTask.mainHandler.post(()->notifyError(e));
        } finally {
            // out is closed again here so that a failure mid-copy still releases the file handle.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
