/*
 * Holds device identifiers in static volatile fields and fills them from several engines. initSdk
 * stores tdId through a listener, initRiskEngine runs RiskControlEngine init on CoinSdk.executor
 * and then releases initLatch, and fetchDeviceToken moves off the main thread and stores tyId when
 * a Turing token comes back. buildDeviceJson snapshots the current identifiers and starts
 * refreshes for missing ones, so an early request can carry empty ids that later requests fill in.
 */
package com.lorsalin.coin.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.sdk.engine.AIDParams;
import com.sdk.engine.IDParams;
import com.sdk.engine.RiskControlEngine;

import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import b0.DeviceIdProvider;

import app.net.BaseTuringConfig;
import app.net.DeviceInitializer;
import app.net.HttpClientConfig;
import app.net.InitListener;
import app.net.PendingRequest;
import app.net.StatusCheck;
import app.net.TokenFetcher;
import app.net.TokenResult;
import app.net.TuringSdk;
import app.net.ChannelRegistry;

public class DeviceIdentity {
    /**
     * volatile because worker threads write these and other threads read them; "" until filled.
     */
    public static volatile String atId="";
    public static volatile String tdId="";
    public static volatile String hsId="";
    //turing
    public static volatile String tyId="";
    /**
     * Released once risk engine init returns; replaced by a fresh latch when a new init starts
     * after release.
     */
    public static CountDownLatch initLatch = new CountDownLatch(1);
    public static String nullToEmpty(String str) {
        // The literal text "null" is treated as missing, e.g. "null" becomes "".
        return (str == null || "null" .equals(str)) ? "" : str;
    }
    /**
     * hsId is fetched inline, but atId, tyId and the tdId re-init refresh only afterwards, so the
     * returned object holds the values from before those refreshes.
     */
    public static JSONObject buildDeviceJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tdId", nullToEmpty(tdId));
            jsonObject.put("atId", nullToEmpty(atId));
            if (TextUtils.isEmpty(hsId)) {
                hsId = DeviceIdProvider.fetchId();
            }
            jsonObject.put("hsId", nullToEmpty(hsId));
            jsonObject.put("tyId", nullToEmpty(tyId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(atId)) {
            RiskControlEngine.getUUID(new UuidCallback(null));
        }
        if (TextUtils.isEmpty(tyId)) {
            fetchDeviceToken(null);
        }
        initSdkDefault(null);
        return jsonObject;
    }
    public static void warmUp(Context context) {
        HttpClientConfig httpClientConfig = CoinSdk.getInstance().getConfig().httpClient;
    }
    /**
     * Context is cast to Application after getApplicationContext. On any exception the callback
     * gets "", so a caller with a callback still hears back.
     */
    public static void initSdk(Context context, @Nullable TokenCallback callback) {
        try {
            PendingRequest request = new PendingRequest();
            request.url="YOUR_PARTNER_CODE";
            request.body= DeviceInitializer.DEFAULT_BODY;
            request.config=new InitListener() {
                @Override
                public void onDeviceId(String deviceId) {
                    tdId = deviceId;
                    if (callback != null) {
                        callback.onResult(deviceId);
                    }
                }
            };
            DeviceInitializer.init((Application) context.getApplicationContext(), request);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onResult("");
            }
        }
    }
    public static void initRiskEngine(Context context, String oaid) {
        // A count other than 1 means the old latch was released, so a new one is made for this
        // run.
        if (initLatch.getCount() != 1) {
            initLatch = new CountDownLatch(1);
        }
        CoinSdk.executor.execute(() -> {
            try {
                AIDParams aidParams = new AIDParams();
                aidParams.setIDParams(new IDParams() {
                    @Override
                    public String getOaid() {
                        return oaid;
                    }
                });
                int init = RiskControlEngine.init(context, aidParams);
                // Reached only when init does not throw; an exception is swallowed and leaves the
                // latch closed.
                initLatch.countDown();
                Log.e("#", "init at result " + init);
            } catch (Exception e) {}
        });
    }
    public static void initSdkDefault(@Nullable TokenCallback callback) {
        initSdk(CoinSdk.getInstance().getContext(), callback);
    }
    /**
     * The fetch blocks, so a main-thread call is moved to the executor, and the callback then runs
     * on a worker thread.
     */
    public static void fetchDeviceToken(@Nullable TokenCallback callback) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            CoinSdk.executor.execute(() -> fetchDeviceTokenNow(callback));
        } else {
            fetchDeviceTokenNow(callback);
        }
    }
    @WorkerThread
    public static void fetchDeviceTokenNow(@Nullable TokenCallback callback) {
        StatusCheck statusCheck;
        TokenResult tokenResult;
        Context context = CoinSdk.getInstance().getContext();
        int errorCode = 0;
        // Checks run in order and the first failure sets the code: not loaded -10001, no channel
        // -10018, not initialized -10002, unavailable status -10019.
        if (!TuringSdk.loaded.get()) {
            errorCode = -10001;
        } else if (ChannelRegistry.channelId == 0) {
            errorCode = -10018;
        } else if (!TuringSdk.initialized.get()) {
            errorCode = -10002;
        } else {
            statusCheck = TuringSdk.config.logger;
            // A null logger falls back to the base class default.
            if (statusCheck == null) {
                statusCheck = BaseTuringConfig.DEFAULT_CONFIG;
            }
            if (!statusCheck.isAvailable()) {
                errorCode = -10019;
            }
        }
        if (errorCode != 0) {
            Log.i("TuringDebug", "init error : " + errorCode);
            tokenResult = new TokenResult(errorCode);
        } else {
            tokenResult = TokenFetcher.fetch(context, false, true);
        }
        // tyId changes only on code 0; on failure it keeps its old value and the callback gets "".
        if (tokenResult.code == 0) {
            String token = tokenResult.token;
            tyId = token;
            if (callback != null) {
                callback.onResult(token);
            }
        } else {
            Log.e("===", new StringBuilder("getTyDeviceToken error ").append(tokenResult.code).toString());
            if (callback != null) {
                callback.onResult("");
            }
        }
    }

    public interface TokenCallback {
        void onResult(String id);
    }
}
