/*
 * Runs one JSON HTTP request on a shared cached thread pool and reports the outcome on the main
 * thread. execute queues a GET through sendRequest. sendRequest resolves the URL through
 * AdUrlProvider, sets JSON headers and 30-second timeouts, writes a body only for POST, and logs
 * the exchange. A 200 response is read as a string and passed to onSuccess. Any other status
 * becomes an ApiResult carrying that code and the status message, and a thrown exception becomes
 * an ApiResult with code 0.
 */
package com.ralbevik.sdk;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.net.AdUrlProvider;
import app.net.Logger;
import app.net.StreamUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import net.valnelor.ApiResult;

public class JsonHttpTask {
    /**
     * Every task shares this pool. A cached pool reuses idle threads and creates new ones as
     * needed, so requests can run in parallel.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * All outcomes are posted through this handler, so HttpCallback methods run on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final JSONObject jsonBody;
    private final JSONArray jsonArrayBody;
    private final HttpCallback callback;

    public JsonHttpTask(String url, JSONObject requestBody, HttpCallback callback) {
        this.url = url;
        this.jsonBody = requestBody;
        this.jsonArrayBody = null;
        this.callback = callback;
    }

    private void sendRequest(String method) {
        StringBuilder logStr = new StringBuilder("========>\n").append(method).append( " ").append(url);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(AdUrlProvider.resolve(url)).openConnection();
            connection.setRequestMethod(method);
            // Output is enabled only for POST, which matches the body write below.
            connection.setDoOutput("POST".equals(method));
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("connection", "keep-alive");
            connection.setRequestProperty("Content-Encoding", "identity");
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            // Chunk length 0 selects the default chunk size, so no Content-Length is sent. Only a
            // POST has a body to stream.
            if ("POST".equals(method)) connection.setChunkedStreamingMode(0);
            connection.connect();

            if ("POST".equals(method)) {
                // The object body takes precedence, then the array body, and an empty string is
                // used when neither is set.
                String body = jsonBody != null ? jsonBody.toString() : (jsonArrayBody != null ? jsonArrayBody.toString() : "");
                OutputStream os = connection.getOutputStream();
                OutputStreamWriter writer = new OutputStreamWriter(os, StandardCharsets.UTF_8);
                writer.write(body);
                writer.flush();
                // Closing the writer ends the chunked body before the response code is read.
                writer.close();
                os.close();
                logStr.append("\nbody = ").append(body);
            }

            int responseCode = connection.getResponseCode();
            // Only 200 counts as success; any other status, such as 201, takes the error path.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String rsp = StreamUtils.readString(connection.getInputStream());
                logStr.append("\nresponse = ").append(rsp);
                Logger.log(logTag,logStr.toString());
                mainHandler.post(() -> notifySuccess(rsp));
            } else {
                logStr.append("\nconnection responseCode = ").append(responseCode);
                String responseMessage = "";
                // If reading the status message fails, the message stays empty instead of turning
                // an HTTP error into an exception result.
                try {
                    responseMessage = connection.getResponseMessage();
                } catch (IOException ignored) {
                }
                logStr.append(" , responseMessage = ").append(responseMessage);
                Logger.log(logTag,logStr.toString());
                // This copy is effectively final, so the lambda can capture it; responseMessage
                // itself is reassigned.
                String message = responseMessage;
                mainHandler.post(() -> notifyHttpError(responseCode, message));
            }

        } catch (Exception e) {
            e.printStackTrace();
            logStr.append("\nexception = ").append(e.getMessage());
            Logger.log(logTag,logStr.toString());
            // Each path through sendRequest posts one callback: the try posts it last on success,
            // and the catch posts it when an earlier step throws.
            mainHandler.post(() -> notifyException(e));
        } finally {
            // Releases the socket and its streams on every path, an unread error stream's included.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
    private static final String logTag = "JsonRequest";

    private void notifySuccess(String result) {
        callback.onSuccess(result);
    }

    private void notifyHttpError(int code, String msg) {
        callback.onError(new ApiResult(code, msg));
    }

    private void notifyException(Exception e) {
        // Code 0 marks a local failure and can't be confused with an HTTP status.
        callback.onError(new ApiResult(0, e.getMessage()));
    }

    private void runGet() {
        sendRequest("GET");
    }

    /**
     * Returns at once while the request runs on the pool.
     */
    public void execute() {
        executor.execute(this::runGet);
    }

    public interface HttpCallback {
        void onSuccess(@NonNull Object result);
        void onError(ApiResult errorResponse);
    }
}
