/*
 * Shared handling for reward report calls. Errors are logged and shown as a toast, using the
 * server's client message or a fallback string resource. A raw response body is parsed as JSON and
 * passed to GameRewardManager to show its tips.
 */
package com.ralbevik.sdk;

import android.text.TextUtils;

import app.net.Logger;
import util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import y1.ApiCallback;

import net.valnelor.ApiResult;

import x1.AdReportResult;

public abstract class CoinRewardCallback implements ApiCallback<AdReportResult> {
    @Override
    public void onError(ApiResult apiResponse) {
        Logger.log("Coin getReward onError " + apiResponse.toJson());
        if (! TextUtils.isEmpty(apiResponse.clientMessage)) {
            ToastUtil.showText(apiResponse.clientMessage);
        } else {
            ToastUtil.showRes(R.string.B);
        }
    }

    @Override
    public void onResponseBody(String json) {
        try {
            JSONObject object = new JSONObject(json);
            GameRewardManager.getInstance().showTips(object);
        } catch (JSONException e) {
            // A malformed body is only printed, and no tip is shown.
            e.printStackTrace();
        }
    }
}
