package com.ralbevik.sdk;

import android.text.TextUtils;

import util.Logger;
import util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiCallback;

import net.valnelor.ApiResult;

import report.AdReportResult;

/**
 * Shared error and raw-body handling for coin reward calls; subclasses supply the success path.
 */
public abstract class CoinRewardCallback implements ApiCallback<AdReportResult> {
    @Override
    public void onError(ApiResult apiResponse) {
        Logger.info("Coin getReward onError " + apiResponse.toJson());
        // The server's clientMessage is preferred; an empty one falls back to a fixed string.
        if (! TextUtils.isEmpty(apiResponse.clientMessage)) {
            ToastUtil.showText(apiResponse.clientMessage);
        } else {
            ToastUtil.showRes(R.string.B);
        }
    }

    @Override
    public void onResponseBody(String json) {
        // An unparseable body is only logged and no tips are shown.
        try {
            JSONObject object = new JSONObject(json);
            GameRewardManager.getInstance().showTips(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
