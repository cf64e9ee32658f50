/*
 * Sends one JSON HTTP request on the SDK's executor thread and reports the outcome on the Android
 * main thread through a JsonCallback. getAsync or postAsync queues sendRequest, which sets
 * headers, writes the body for POST and reads the reply. It then turns the reply into one of four
 * deliveries: the enveloped result, a raw JSON string, an HTTP error or an exception. Every
 * failure path goes through deliverError, which also informs the SDK's global error listener.
 * authRequired must be set before getAsync or postAsync, since the worker thread reads it.
 */
package net.valnelor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorsalin.coin.sdk.CoinSdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import app.net.PrefsManager;
import app.net.StreamUtils;

import callback.GlobalErrorListener;

public class JsonRequest {

    private final String url;
    /**
     * Exactly one body field is set by each constructor; if the given body is null, both are null
     * and a POST sends an empty string.
     */
    private final JSONObject jsonBody;
    private final JSONArray arrayBody;
    private final JsonCallback callback;

    /** Sends the access token; false only for the login call. */
    public boolean authRequired = true;

    /**
     * Static and tied to the main looper, so every request instance posts its callbacks to the UI
     * thread.
     */
    private static final Handler mainHandler =
            new Handler(Looper.getMainLooper());

    public JsonRequest(String url, JSONArray body, JsonCallback callback) {
        this.url = url;
        this.jsonBody = null;
        this.arrayBody = body;
        this.callback = callback;
    }

    public JsonRequest(String url, JSONObject body, JsonCallback callback) {
        this.url = url;
        this.jsonBody = body;
        this.arrayBody = null;
        this.callback = callback;
    }

    private void sendRequest(String method) {

        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("========>\n").append(method).append(" ").append(url);

        HttpURLConnection connection = null;
        try {
            URL uri = new URL(url);
            connection = (HttpURLConnection) uri.openConnection();

            connection.setRequestMethod(method);
            // Only POST opens the output stream; a GET never writes a body, even if one was passed
            // to the constructor.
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
            if (authRequired) {
                // Reads the token at send time, not at construction, so a token refreshed after
                // the request was built is still used.
                connection.setRequestProperty("Authorization", "Bearer " + CoinSdk.getInstance().getAccessToken());
            }

            // Zero asks for the default chunk size, so the body is streamed without a
            // Content-Length header.
            connection.setChunkedStreamingMode(0);

            connection.connect();

            if ("POST".equals(method)) {
                String body = "";
                if (jsonBody != null) {
                    body = jsonBody.toString();
                } else if (arrayBody != null) {
                    body = arrayBody.toString();
                }

                OutputStream os = connection.getOutputStream();
                OutputStreamWriter stream = new OutputStreamWriter(os, StandardCharsets.UTF_8);
                stream.write(body);
                stream.flush();
                stream.close();
                os.close();

                logBuilder.append("\nbody = ").append(body);
            }

            // Blocks until the reply arrives or the 30-second read timeout fires; a timeout throws
            // and goes to the exception path.
            int code = connection.getResponseCode();

            // 处理 success/error 响应
            if (code == HttpURLConnection.HTTP_OK) {

                InputStream inputStream = connection.getInputStream();
                String result = StreamUtils.readString(inputStream);

                logBuilder.append("\nresponse = ").append(result);

                if (CoinSdk.getInstance().isDebug()) {
                    Log.e("CommonJsonRequest", logBuilder.toString());
                }

                // A 200 body that is not a JSON object throws here and is reported through
                // deliverException with code 0.
                JSONObject parse = new JSONObject(result);
                if (parse.has("message")) {
                    JSONObject messageObject = parse.getJSONObject("message");
                    ApiResult apiResult = ApiResult.fromJson(messageObject);
                    // onResult runs on this worker thread before the server time is saved and
                    // before anything is posted to the main thread.
                    onResult(apiResult);

                    // Saved even for error envelopes; a reply without serverTime stores 0.
                    PrefsManager.getInstance().prefs.edit()
                            .putLong("lck_sevtim", apiResult.serverTime)
                            .apply();

                    // opt returns null when result is absent, and deliverResult turns that null
                    // into an empty string.
                    Object resultObject = parse.opt("result");
                    if (apiResult.isSuccess()) {
                        mainHandler.post(() -> deliverResult(resultObject));
                    } else {
                        mainHandler.post(() -> deliverError(apiResult));
                    }
                } else {
                    // A reply without the message envelope is handed over whole, as raw text, and
                    // always as a success.
                    mainHandler.post(() -> deliverRawJson(result));
                }

            } else {
                String message = "";

                logBuilder.append("\nconnection responseCode = ").append(code);

                try {
                    // The status text is optional; if reading it fails, the error keeps the HTTP
                    // code with an empty message, e.g. 500 and "".
                    message = connection.getResponseMessage();
                } catch (IOException ignore) {

                }

                logBuilder.append(" , responseMessage = ").append(message);

                if (CoinSdk.getInstance().isDebug()) {
                    Log.e("CommonJsonRequest", logBuilder.toString());
                }

                final String finalMessage = message;
                mainHandler.post(() -> deliverHttpError(code, finalMessage));
            }

        } catch (Exception e) {

            e.printStackTrace();

            logBuilder.append("\nexception = ").append(e.getMessage());

            if (CoinSdk.getInstance().isDebug()) {
                Log.e("CommonJsonRequest", logBuilder.toString());
            }

            // An exception from any step above, including a malformed URL or a timeout, becomes an
            // error with code 0 and the exception's message.
            mainHandler.post(() -> deliverException(e));
        } finally {
            // Releases the socket and its streams on every path, the body writer's included.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void deliverResult(Object result) {
        callback.onSuccess(result == null ? "" : result);
    }

    private void deliverRawJson(String json) {
        callback.onSuccess(json);
    }

    /**
     * Every failure also reaches the SDK's global error listener (relogin, real name).
     */
    private void deliverError(ApiResult error) {
        // The listener is looked up on every error and may be absent; when present, it is notified
        // before the request's own callback.
        GlobalErrorListener listener = CoinSdk.getInstance().getConfig().globalErrorListener;
        if (listener != null) {
            listener.onGlobalError(error);
        }
        callback.onError(error);
    }

    private void deliverHttpError(int code, String message) {
        deliverError(new ApiResult(code, message));
    }

    private void deliverException(Exception e) {
        deliverError(new ApiResult(0, e.getMessage()));
    }

    /**
     * Called on the request thread with the status of every enveloped reply, before the callback.
     */
    public void onResult(ApiResult result) {
    }

    private void runGet() {
        sendRequest("GET");
    }

    private void runPost() {
        sendRequest("POST");
    }

    public void getAsync() {
        CoinSdk.executor.execute(this::runGet);
    }

    public void postAsync() {
        CoinSdk.executor.execute(this::runPost);
    }
}
