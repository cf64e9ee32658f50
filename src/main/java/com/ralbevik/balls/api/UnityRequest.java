/*
 * Static bridge between the Unity game and the native reward, ad and account code. Unity calls
 * these methods directly. Most of them pass the request to the GameRewardManager singleton or to
 * another helper. Results come back later through UnityPlayer.UnitySendMessage, addressed to a
 * game object: either a name the caller passed as "type" or "tag", or a fixed name such as
 * "GameRoot". init must run first, because it stores the Activity that many methods dereference
 * and it subscribes Unity to withdrawal-item and button-state changes. Payloads are plain strings,
 * often comma-joined values or JSON built with org.json or Gson.
 */
package com.ralbevik.balls.api;

import a2.GameApi;
import redpacket.UserOverview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.milavia.report.sdk.ReportManager;
import com.google.gson.Gson;
import com.lorsalin.coin.sdk.CoinSdk;
import com.lorsalin.coin.sdk.redpacket.Broadcast;
import com.lorsalin.coin.sdk.redpacket.Ranking;
import com.lorsalin.coin.sdk.redpacket.RedPacketReward;
import com.lorsalin.coin.sdk.redpacket.SignTaskResult;
import com.ralbevik.balls.AppApplication;
import com.ralbevik.balls.R;
import com.ralbevik.sdk.AdDialogs;
import com.ralbevik.sdk.ApkFeedManager;
import com.ralbevik.sdk.BalanceListener;
import com.ralbevik.sdk.BalloonListener;
import com.ralbevik.sdk.ButtonStateListener;
import com.ralbevik.sdk.Callback;
import com.ralbevik.sdk.GameRewardManager;
import com.ralbevik.sdk.NewCash;
import com.ralbevik.sdk.PermissionActivity;
import com.ralbevik.sdk.ResultListener;
import com.ralbevik.sdk.RewardedAdListener;
import com.ralbevik.sdk.TaskRepository;
import com.ralbevik.sdk.tx.FakeRewardWithdrawalDialog;
import com.ralbevik.sdk.tx.WithdrawalActivity;
import com.unity3d.player.UnityPlayer;

import c2.BroadcastHelper;

import app.net.Logger;
import util.MainThread;
import util.Prefs;
import util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import x1.AmountItem;
import x1.WithdrawalInfo;
import x1.WithdrawalRecord;

import y1.ApiCallback;

import net.valnelor.ApiResult;

/**
 * Every member except addCalendar is static, so all callers share one mActivity and one exitTime.
 */
public class UnityRequest {
    private static final String TAG = "UnityRequest";
    /**
     * Assigned only by init. Until then it is null, and any method that uses it throws
     * NullPointerException.
     */
    private static Activity mActivity;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always shows the toast.
     */
    private static long exitTime;

    /**
     * Must be called before any method that touches mActivity. It also hands the activity to
     * GameRewardManager and attaches the Unity listeners below.
     */
    public static void init(Activity activity) {
        mActivity = activity;
        GameRewardManager.getInstance().setHolderActivity(activity);
        // observeForever is not tied to a lifecycle. The observer keeps receiving changes for as
        // long as the LiveData exists, and each call to init adds another observer.
        TaskRepository.INSTANCE.getAffordableTask().observeForever(new Observer<AmountItem>() {
            @Override
            public void onChanged(AmountItem amountItem) {
                // A null item sends "0". Otherwise amount is divided by 100.0 before formatting:
                // 150 becomes 1.5, which the manager's money format then renders.
                String value = "0";
                if (amountItem != null) {
                    value = GameRewardManager.getInstance().getMoneyFormat()
                            .format(amountItem.amount / 100.0);
                }

                Logger.log(TAG, "OnCanWithdrawalChange " + value);
                UnityPlayer.UnitySendMessage("GameRoot", "OnCanWithdrawalChange", value);
            }
        });
        // Each button-enable flag reaches GameRoot as the text "true" or "false".
        GameRewardManager.getInstance().setViewEnableListener(new ButtonStateListener() {
            @Override
            public void onDirectViewEnable(boolean enable) {
                UnityPlayer.UnitySendMessage("GameRoot", "onDirectViewEnable", String.valueOf(enable));
            }

            @Override
            public void onContinueViewEnable(boolean enable) {
                UnityPlayer.UnitySendMessage("GameRoot", "onContinueViewEnable", String.valueOf(enable));
            }
        });
    }

    /**
     * Double press to exit. A press more than 2000 ms after the recorded time records the new time
     * and shows a toast. A press within 2000 ms finishes the activity. Example: presses at 10000
     * and 11500 ms. The first records 10000, and the second sees a gap of 1500, which is not above
     * 2000, so it finishes.
     */
    public static void onBackPressed() {
        Logger.log(TAG, "Unity onBackPressed");
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis();
            ToastUtil.show(R.string.click_again_to_exit);
        } else {
            mActivity.finish();
        }
    }

    /**
     * Forwards the data string unchanged to GameRoot's onBackPressed.
     */
    public static void UnityBackPressed(String data) {
        Logger.log(TAG, "onBackPressed:" + data);
        UnityPlayer.UnitySendMessage("GameRoot", "onBackPressed", data);
    }

    /**
     * millis must be a decimal integer string, or Integer.parseInt throws NumberFormatException.
     * The int is widened to the long that vibrate expects.
     */
    public static void Vibrate(String millis) {
        ((Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(Integer.parseInt(millis));
    }

    /**
     * Appends each byte's signed decimal value with no separator. For example, {1, -2, 30} gives
     * "1-230", so the output holds no byte boundaries.
     */
    public static String ByteToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(b);
        }
        return builder.toString();
    }

    public static String getUserInfo() {
        String userAvatarName = GameRewardManager.getInstance().getUserAvatarName();
        Logger.log(TAG, "getUserInfo-------------" + userAvatarName);
        return userAvatarName;
    }

    /**
     * type is the name of the Unity object that receives the JSON. The true flag is passed to
     * claimCoinReward as given.
     */
    public static void getBehaviorRewardBalloon(String type) {
        GameRewardManager.getInstance()
                .claimCoinReward(true, new Callback<String>() {
                    @Override
                    public void call(String json) {
                        Logger.log(TAG, "getBehaviorReward " + json);
                        UnityPlayer.UnitySendMessage(type, "getBehaviorReward", json);
                    }
                });
    }

    /**
     * Expects "key,value". The text is split on every comma and only the first two fields are
     * used, so "a,b,c" stores b under a. String.split drops trailing empty fields, so "key,"
     * yields one field and stores nothing. A value that itself contains a comma is cut off at that
     * comma.
     */
    public static void setSP(String data) {
        Logger.log(TAG, "setSP----------" + data);
        String[] s = data.split(",");
        if (s.length >= 2) {
            Prefs.getDefault(mActivity).putString(s[0], s[1]);
        }
    }

    /**
     * Expects "key,default" and returns the stored string, or the default when the key is absent.
     * With fewer than two fields, such as "key" or "key,", it returns the four-letter text "null",
     * not a null reference.
     */
    public static String getSP(String data) {
        Logger.log(TAG, "getSP----------" + data);
        String[] s = data.split(",");
        if (s.length >= 2) {
            return Prefs.getDefault(mActivity).getString(s[0], s[1]);
        }
        return "null";
    }

    /**
     * The session and the privacy flag are cleared before the broadcast and finish(). Whatever
     * receives "wxLogin" therefore sees a logged-out state.
     */
    public static void unregister() {
        GameRewardManager.getInstance().clearUserSession();
        Prefs.getDefault(mActivity).remove("isPrivacyAccept");
        BroadcastHelper.send("wxLogin", mActivity);
        mActivity.finish();
    }

    /**
     * Both outcomes answer the same Unity object through onTaskCallBack. An error sends an empty
     * string, and a response sends a JSON object with a TxTask array.
     */
    public static void getTaskState(String type) {
        Logger.log(TAG, "getTaskState------type:" + type);
        GameRewardManager.getInstance().fetchConfig(new ApiCallback<WithdrawalInfo>() {
            @Override
            public void onError(ApiResult result) {
                onTaskCallBack(type, "");
            }

            @Override
            public void onResponse(@NonNull WithdrawalInfo result) {
                List<AmountItem> itemList = result.items;
                JSONObject packetList = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                try {
                    for (AmountItem item : itemList) {
                        JSONObject object = new JSONObject();
                        object.put("Code", item.code);
                        // CurMoney uses long integer division, while TotalCount multiplies. For an
                        // amount of 250, CurMoney is 2 and TotalCount is 25000.
                        object.put("CurMoney", item.amount / 100L);
                        // Becomes negative once the coin total passes requiredAmount. For example,
                        // 5000 required with 6200 held gives -1200.
                        object.put("NeedCount", item.requiredAmount - GameRewardManager.getInstance().getCoinTotal());
                        object.put("Status", item.status);
                        // TaskType is always 2 for every item.
                        object.put("TaskType", 2);
                        object.put("TotalCount", item.amount * 100L);
                        object.put("AmountType", item.amountType);
                        object.put("getRemainTimes", item.remainTimes);
                        jsonArray.put(object);
                    }
                    packetList.put("TxTask", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onTaskCallBack(type, packetList.toString());
            }

            // The raw body is ignored here. Only the parsed WithdrawalInfo is used.
            @Override
            public void onResponseBody(String body) {
            }
        });
    }

    /**
     * An empty list sends "{}" with no TxRecord key, while an error sends an empty string. Unity
     * receives these two different replies for the two cases.
     */
    public static void getTxRecord(String type) {
        Logger.log(TAG, "getTxRecord-------------type:" + type);
        GameRewardManager.getInstance().fetchRecords(new ApiCallback<List<WithdrawalRecord>>() {
            @Override
            public void onError(ApiResult result) {
                onRecordCallBack(type, "");
            }

            @Override
            public void onResponse(@NonNull List<WithdrawalRecord> arrayList) {
                JSONObject packetList = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                try {
                    Logger.log(TAG, "getTxRecord arrayList.size:" + arrayList.size());
                    if (arrayList.size() > 0) {
                        for (int i = 0; i < arrayList.size(); i++) {
                            JSONObject object = new JSONObject();
                            WithdrawalRecord record = arrayList.get(i);
                            object.put("Id", record.id);
                            object.put("Method", record.method);
                            object.put("Money", record.money);
                            object.put("TaskState", record.taskState);
                            object.put("Time", record.time);
                            jsonArray.put(object);
                        }
                        packetList.put("TxRecord", jsonArray);
                    }
                    // This call sits inside the try. A JSONException therefore skips it, and Unity
                    // gets no reply for that request.
                    onRecordCallBack(type, packetList.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseBody(String body) {
            }
        });
    }

    public static String getUid() {
        String uid = String.valueOf(GameRewardManager.getInstance().getUserUuid());
        Logger.log(TAG, "getUid----------" + uid);
        return uid;
    }

    /**
     * Integer division by 100 drops the remainder, so a coin total of 1234 returns "12". getCoins
     * below returns the total unscaled.
     */
    public static String getAmount() {
        long amount = GameRewardManager.getInstance().getCoinTotal();
        long v = amount / 100;
        Logger.log(TAG, "getAmount-------------number:" + v);
        return String.valueOf(v);
    }

    public static String getCoins() {
        long coinTotal = GameRewardManager.getInstance().getCoinTotal();
        Logger.log(TAG, "getCoins-------------coins:" + coinTotal);
        return String.valueOf(coinTotal);
    }

    /**
     * The callback goes straight to fetchUserInfoWithCallback. Nothing is sent to Unity from here.
     */
    public static void wxLogin(Callback<String> callback) {
        GameRewardManager.getInstance().fetchUserInfoWithCallback(callback);
    }

    public static long getRedPacketAmount() {
        return GameRewardManager.getInstance().getRedPacketTotal();
    }

    public static boolean getWxLogin() {
        boolean login = GameRewardManager.getInstance().isLogin();
        Logger.log(TAG, "getWxLogin----------" + login);
        return login;
    }

    /**
     * Only starts the fetch and returns nothing. Any result comes back through listeners
     * registered elsewhere in this class.
     */
    public static void queryRedPacket() {
        GameRewardManager.getInstance().fetchBalance();
    }

    /**
     * Only the raw response body reaches Unity, under onResponseBody. Errors and the parsed list
     * send nothing, so a failed request produces no reply.
     */
    public static void queryBroadcasts(String type) {
        GameApi.fetchBroadcasts(new ApiCallback<List<Broadcast>>() {
            @Override
            public void onError(ApiResult result) {
            }

            @Override
            public void onResponse(@NonNull List<Broadcast> result) {

            }

            @Override
            public void onResponseBody(String body) {
                UnityPlayer.UnitySendMessage(type, "onResponseBody", body);
            }
        });
    }

    public static void queryGoldCoin() {
        Logger.log(TAG, "queryGoldCoin");
        GameRewardManager.getInstance().refreshUserInfo();
    }

    /**
     * Returns the manager's sign-in day count. getVdLevel below likewise returns its continue
     * count.
     */
    public static int getUserLevel() {
        return GameRewardManager.getInstance().getSignDays();
    }

    public static int getVdLevel() {
        return GameRewardManager.getInstance().getContinueCount();
    }

    public static String getWithdrawalPercentConfig() {
        return GameRewardManager.getInstance().getWithdrawalPercentConfig();
    }

    public static long getNewUserRedPacket() {
        return GameRewardManager.getInstance().getBalance();
    }

    /**
     * 99 is passed as the first argument to GameApi.getRanking. The parsed list is serialized with
     * Gson and sent as onRankingCallback, and an error sends nothing.
     */
    public static void getRanking(String type) {
        GameApi.getRanking(99, new ApiCallback<List<Ranking>>() {
            @Override
            public void onError(ApiResult result) {

            }

            @Override
            public void onResponse(@NonNull List<Ranking> result) {
                String userList = new Gson().toJson(result);
                Logger.log(TAG, "getRanking " + userList);
                UnityPlayer.UnitySendMessage(type, "onRankingCallback", userList);
            }

            @Override
            public void onResponseBody(String body) {

            }
        });
    }

    /**
     * Unity receives the raw response body rather than the parsed list. An error sends an empty
     * string through the same callback.
     */
    public static void getRedPacketWithdrawalItems(String type) {
        Logger.log(TAG, "getRedPacketWithdrawalItems--------type:" + type);
        GameRewardManager.getInstance().fetchTaskList(new ApiCallback<List<AmountItem>>() {
            @Override
            public void onError(ApiResult result) {
                onRedPacketWithdrawalItemsCallBack(type, "");
            }

            @Override
            public void onResponse(@NonNull List<AmountItem> result) {

            }

            @Override
            public void onResponseBody(String body) {
                onRedPacketWithdrawalItemsCallBack(type, body);
            }
        });
    }

    /**
     * Each reward JSON string from the manager goes unchanged to the named object through
     * onCoinCallBack.
     */
    public static void setCoinsChangeListener(String type) {
        Logger.log(TAG, "setCoinsChangeListener-------type " + type);
        GameRewardManager.getInstance().setRewardJsonCallback(new Callback<String>() {
            @Override
            public void call(String result) {
                onCoinCallBack(type, result);
            }
        });
    }

    /**
     * Each RedPacketReward is converted to JSON with Gson before it reaches Unity.
     */
    public static void setRedPacketChangeListener(String type) {
        Logger.log(TAG, "setRedPacketChangeListener--------type:" + type);
        GameRewardManager.getInstance().setRedPacketCallback(new Callback<RedPacketReward>() {
            @Override
            public void call(RedPacketReward result) {
                onRedPacketChangeCallBack(type, new Gson().toJson(result));
            }
        });
    }

    /**
     * The UserOverview passed in is not used. Unity only gets an empty GetNewUser message, and
     * only when isBalanceAvailable is true at the moment the callback fires.
     */
    public static void setRedPacketUserListener(String type) {
        Logger.log(TAG, "setRedPacketUserListener: " + type);
        GameRewardManager.getInstance().setBalanceCallback(new Callback<UserOverview>() {
            @Override
            public void call(UserOverview result) {
                if (GameRewardManager.getInstance().isBalanceAvailable())
                    UnityPlayer.UnitySendMessage(type, "GetNewUser", "");
            }
        });
    }

    /**
     * String.valueOf on the Integer gives its decimal text. A null value would arrive as the text
     * "null".
     */
    public static void setUserUpgradeListener(String type) {
        Logger.log(TAG, "setUserUpgradeListener--------type:" + type);
        GameRewardManager.getInstance().setSignDayCallback(new Callback<Integer>() {
            @Override
            public void call(Integer result) {
                onUserUpgradeCallBack(type, String.valueOf(result));
            }
        });
    }

    /**
     * Sends the new continue count as decimal text to the named object's onVdLevelUpgrade.
     */
    public static void setVdLevelUpgradeListener(String type) {
        GameRewardManager.getInstance().setContinueCountCallback(new Callback<Integer>() {
            @Override
            public void call(Integer newVd) {
                Logger.log(TAG, "setVdLevelUpgradeListener newVdLevel " + newVd);
                UnityPlayer.UnitySendMessage(type, "onVdLevelUpgrade", String.valueOf(newVd));
            }
        });
    }

    /**
     * Maps ad events to strings on onVideoCoinsCallBack: "start" on show, "close" on close, and
     * the error text on error, or "false" when that text is null or empty. onRewarded sends
     * nothing, so the end of the ad reaches Unity only as "close".
     */
    public static void setVideoListener(String type) {
        Logger.log(TAG, "--------type:" + type);
        GameRewardManager.getInstance()
                .setAdListener(new RewardedAdListener() {
                    @Override
                    public void onShow() {
                        onVideoCoinsCallBack(type, "start");
                    }

                    @Override
                    public void onError(String error) {
                        if (TextUtils.isEmpty(error)) {
                            onVideoCoinsCallBack(type, "false");
                        } else {
                            onVideoCoinsCallBack(type, error);
                        }
                    }

                    @Override
                    public void onRewarded() {

                    }

                    @Override
                    public void onClose() {
                        onVideoCoinsCallBack(type, "close");
                    }
                });
    }

    public static void setBalanceChangeListener() {
        Logger.log(TAG, "setBalanceChangeListener ");
        GameRewardManager.getInstance()
                .setBalanceListener(new BalanceListener() {
                    @Override
                    public void onBalanceChanged(long redPacketTotal, long coinTotal) {
                        Logger.log(TAG, "onBalanceChanged " + redPacketTotal + "," + coinTotal);
                        // The payload is "redPacketTotal,coinTotal", for example "1200,35".
                        UnityPlayer.UnitySendMessage("GameRoot", "onBalanceChanged", redPacketTotal + "," + coinTotal);
                    }

                    @Override
                    public void onBalanceChangedRatio100(String redPacketYuan, String coinYuan) {
                        Logger.log(TAG, "redRatio100Number " + redPacketYuan + ", goldRatio100Number " + coinYuan);
                        UnityPlayer.UnitySendMessage("GameRoot", "onBalanceChangedRatio100", redPacketYuan + "," + coinYuan);
                    }
                });
    }

    /**
     * Registers one listener that sends both pre-formatted values, comma-joined, to GameRoot.
     */
    public static void setBalloonBalanceListener() {
        GameRewardManager.getInstance().setBalloonListener(new BalloonListener() {
            @Override
            public void onBalloonBalanceChanged(String balloonPer10000, String coinPer10000) {
                Logger.log(TAG, "onBalloonBalanceChanged " + balloonPer10000 + " , " + coinPer10000);
                UnityPlayer.UnitySendMessage("GameRoot", "onBalloonBalanceChanged", balloonPer10000 + "," + coinPer10000);
            }
        });
    }

    /**
     * Only triggers the fetch. This class receives sign-task data only in the callback installed
     * by setSignTask4UnityListner.
     */
    public static void getSignTask4Unity() {
        Logger.log(TAG, "getSignTask4Unity--------");
        GameRewardManager.getInstance().fetchSignTask();
    }

    public static void setSignTask4UnityListner(String type) {
        Logger.log(TAG, "setSignTask4UnityListner--------type:" + type);
        GameRewardManager.getInstance().setSignTaskCallback(new Callback<SignTaskResult>() {
            @Override
            public void call(SignTaskResult result) {
                Logger.log(TAG, "setSignTask4UnityListner--------result:" + result.tasks.size());

                if (result.tasks.size() > 0) {
                    Logger.log(TAG, "setSignTask4UnityListner--------result:" + result.tasks.get(0).title);
                }
                // The fields are joined with the full-width comma (U+FF0C), not ASCII ','. Unity
                // therefore has to split on that character. The ASCII commas inside the trailing
                // Gson task array do not collide with it. Example start: needViewAdCount 3 and
                // alreadyViewAdCount 1 give "3，1，".
                onSignTask4UnityCallBack(type, result.needViewAdCount + "，" + result.alreadyViewAdCount + "，" + result.canCompletedCount + "，" + result.todayAlreadyClockIn + "，" + new Gson().toJson(result.tasks));
            }
        });
    }

    /**
     * Only logs. The content argument is not read.
     */
    public static void initVideo(String content) {
        Logger.log(TAG, "Video initVideo");
    }

    public static void loadAds() {
        Logger.log(TAG, "loadAds");
        GameRewardManager.getInstance().preloadRewardVideo();
    }

    public static void loadInterstitial() {
        GameRewardManager.getInstance().preloadInterstitial();
    }

    /**
     * Looks up the drawable "splash_title" by name at runtime. getIdentifier returns 0 when it is
     * absent, which leaves the empty array. The resource is copied into memory in 4 KB chunks. Any
     * exception is swallowed. Because bytes is assigned only after the full read, a failure
     * part-way still returns the empty array.
     */
    public static byte[] getSplashTitle() {
        byte[] bytes = new byte[]{};
        try {
            Context c = GameRewardManager.getInstance().getAppContext();
            int id = c.getResources().getIdentifier("splash_title", "drawable", c.getPackageName());
            if (id > 0) {
                try (InputStream raw = c.getResources().openRawResource(id)) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4 * 1024];
                    for (int count = raw.read(buffer); count != -1; count = raw.read(buffer)) {
                        baos.write(buffer, 0, count);
                    }
                    baos.flush();
                    bytes = baos.toByteArray();
                }
            }
        } catch (Exception ignored) {
        }
        return bytes;
    }

    /**
     * Uses the same check that gates GetNewUser in setRedPacketUserListener.
     */
    public static boolean isNew() {
        return GameRewardManager.getInstance().isBalanceAvailable();
    }

    /**
     * Expects "objectName,value". split[0] names the Unity object for the reply, and split[1] goes
     * to verifyAndBind. Without a comma, split[1] throws ArrayIndexOutOfBoundsException before any
     * request starts. Each reply is posted 500 ms later on the main thread: "suss" on success, the
     * failure message otherwise.
     */
    public static void wxtx(String type) {
        Logger.log(TAG, "wxtx-------type:" + type);
        String[] split = type.split(",");
        GameRewardManager.getInstance().verifyAndBind(split[1], new ResultListener<String>() {
            @Override
            public void onSuccess(String s) {
                MainThread.postDelayed(() -> onTXCallBack(split[0], "suss"), 500);
            }

            @Override
            public void onFail(String message) {
                MainThread.postDelayed(() -> onTXCallBack(split[0], message), 500);
            }
        });
    }

    /**
     * Here the whole string is the reply object name, and null is the first argument to
     * requestRedeem. The reply uses the same 500 ms delayed "suss" or message scheme as wxtx.
     */
    public static void wxtxAll(String type) {
        Logger.log(TAG, "wxtxAll-------type:" + type);
        GameRewardManager.getInstance().requestRedeem(null, new ResultListener<String>() {
            @Override
            public void onSuccess(String result) {
                MainThread.postDelayed(() -> onTXCallBack(type, "suss"), 500);
            }

            @Override
            public void onFail(String message) {
                MainThread.postDelayed(() -> onTXCallBack(type, message), 500);
            }
        });
    }

    public static boolean IsLog() {
        return AppApplication.INST.isLogEnable();
    }

    /**
     * The failure reason is discarded. Unity gets "false", the same text as a sign-in that
     * succeeded with a false result.
     */
    public static void doSign(String type) {
        Logger.log(TAG, "doSign--------type:" + type);
        GameRewardManager.getInstance().signIn(new ResultListener<Boolean>() {
            @Override
            public void onSuccess(Boolean signSuccess) {
                onDoSignCallBack(type, String.valueOf(signSuccess));
            }

            @Override
            public void onFail(String failReason) {
                onDoSignCallBack(type, "false");
            }
        });
    }

    /**
     * Only logs. The data is not otherwise used.
     */
    public static void levelStart(String data) {
        Logger.log(TAG, "levelStart----------" + data);

    }

    public static void gamePassLevel() {
        GameRewardManager.getInstance().flushReport();

    }

    /**
     * The result of the split is discarded, so only the log line has any effect.
     */
    public static void levelComplete(String data) {
        Logger.log(TAG, "levelComplete----------" + data);
        data.split(",");
    }


    /**
     * The reward callback is installed before the prompt is shown, so the amount reported when the
     * dialog closes is sent to GameRoot as decimal text.
     */
    public static void showRewardDialog() {
        AdDialogs.setRewardCallback(new Callback<Long>() {
            @Override
            public void call(Long rewardAmount) {
                Logger.log(TAG, "OnRewardCallback OnCloseRewardDialog " + rewardAmount);
                UnityPlayer.UnitySendMessage("GameRoot", "OnCloseRewardDialog", rewardAmount.toString());
            }
        });
        AdDialogs.showPromptOnUiThread(mActivity);
    }

    /**
     * data is only logged. The interstitial is shown on the main thread whatever the value.
     */
    public static void showCardAd(int data) {
        Logger.log(TAG, "showCardAd-------type:" + data);
        MainThread.post(() -> GameRewardManager.getInstance().showInterstitial());
    }

    public static void loadBanner() {
        Logger.log(TAG, "loadBanner-------");
        MainThread.post(() -> GameRewardManager.getInstance().loadBannerAd());
    }

    public static void closeBanner() {
        Logger.log(TAG, "closeBanner-------");
        MainThread.post(() -> GameRewardManager.getInstance().hideBanner());
    }

    /**
     * 0 is passed as the second argument to startCoinReward, on the main thread.
     */
    public static void playRewardedVideo(int type) {
        Logger.log(TAG, "playRewardedVideo   type:" + type);
        MainThread.post(() -> GameRewardManager.getInstance().startCoinReward(type, 0));
    }

    /**
     * Unlike playRewardedVideo, both integers are forwarded. Only coinType is logged, under the
     * label "type".
     */
    public static void playRewardedVideoBalloon(int coinType, int type) {
        Logger.log(TAG, "playRewardedVideoBalloon   type:" + coinType);
        MainThread.post(() -> GameRewardManager.getInstance().startCoinRewardAlt(coinType, type));
    }

    /**
     * key is appended unencoded to the end of an already percent-encoded query. Returns false when
     * startActivity throws, for example ActivityNotFoundException when no installed app handles
     * the scheme.
     */
    public static boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        try {
            mActivity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Always targets the fixed object NewWxCallback, regardless of the data.
     */
    public static void wxCallBack(String data) {
        Logger.log(TAG, "wxCallBack " + data);
        UnityPlayer.UnitySendMessage("NewWxCallback", "wxCallBack", data);
    }

    /**
     * Both getPP and getTOS read string resources through mActivity, so they also need init first.
     */
    public static String getPP() {
        return mActivity.getString(R.string.game_privacy_policy_url);
    }

    public static String getTOS() {
        return mActivity.getString(R.string.game_user_agreement_url);
    }

    /**
     * Returns "true" or "false" from needsLogin, as text rather than a boolean.
     */
    public static String booleantof() {
        return String.valueOf(GameRewardManager.getInstance().needsLogin());
    }

    /**
     * Always sends the fixed "suss" to InstallPanel.
     */
    public static void onResume() {
        Logger.log(TAG, "onResume");
        UnityPlayer.UnitySendMessage("InstallPanel", "onResume", "suss");
    }

    /**
     * Unlike unregister, this clears the session through CoinSdk and keeps the privacy flag and
     * the activity. It sends a plain "wxLogin" broadcast from the main thread rather than through
     * BroadcastHelper.
     */
    public static void logoutWX() {
        Logger.log(TAG, "logoutWX");
        CoinSdk.getInstance().clearUserSession();
        MainThread.post(() -> {
            Intent intent = new Intent();
            intent.setAction("wxLogin");
            mActivity.sendBroadcast(intent);
        });
    }

    /**
     * The day number is forwarded unchanged to claimRedPacket. Nothing is returned to Unity from
     * here.
     */
    public static void getSignReward(int day) {
        Logger.log(TAG, "getSignReward--------day:" + day);
        GameRewardManager.getInstance().claimRedPacket(day);
    }

    /**
     * Sends an "openGame" broadcast from the main thread. There is no reply to Unity.
     */
    public static void openGame() {
        Logger.log(TAG, "openGame");
        MainThread.post(() -> {
            Intent intent = new Intent();
            intent.setAction("openGame");
            mActivity.sendBroadcast(intent);
        });
    }

    /**
     * Always returns false. isBeyondMaxCurDay likewise returns a constant false.
     */
    public static boolean isFake() {
        return false;
    }

    /**
     * Returns the CoinSdk reward flag as is, after logging it.
     */
    public static boolean isFakeRewardOpen() {
        boolean enabled = CoinSdk.getInstance().isRewardEnabled();
        Logger.log(TAG, "isFakeRewardOpen " + enabled);
        return enabled;
    }

    /**
     * isInterstitialReady is queried twice, once for the log and once for the return. If readiness
     * changes between the two calls, the logged and returned values can differ.
     */
    public static boolean isInterstitialReady() {
        Logger.log(TAG, "isInterstitialReady: "+GameRewardManager.getInstance().isInterstitialReady());
        return GameRewardManager.getInstance().isInterstitialReady();
    }

    /**
     * type must parse as an int. The parse runs inside the posted runnable, so a
     * NumberFormatException is thrown on the main thread, not back to the caller.
     */
    public static void showHbNativeAd(String type) {
        Logger.log(TAG, "showHbNativeAd:" + type);
        MainThread.post(() -> GameRewardManager.getInstance().loadNativeAd(Integer.parseInt(type)));
    }

    public static void closeHbNativeAd() {
        Logger.log(TAG, "closeHbNativeAd");
        MainThread.post(() -> GameRewardManager.getInstance().removeNativeAdView());
    }

    /**
     * Queries readiness twice in the same way as isInterstitialReady.
     */
    public static boolean isFullscreenVideoReady() {
        Logger.log(TAG, "isFullscreenVideoReady: "+GameRewardManager.getInstance().isFullscreenVideoReady());
        return GameRewardManager.getInstance().isFullscreenVideoReady();
    }

    public static void showFullscreenVideo() {
        MainThread.post(() -> GameRewardManager.getInstance().showFullscreenVideoNow());
    }

    /**
     * Always returns null. isCarpPlayable below always returns "suss".
     */
    public static String getAppInfo() {
        return null;
    }

    public static String isCarpPlayable() {
        Logger.log(TAG, "isCarpPlayable");
        return "suss";
    }

    public static void onIconClicked() {
        Logger.log(TAG, "onIconClicked");
    }

    /**
     * Tells SignInPanel the splash closed, with the fixed text "close".
     */
    public static void onSplashClose() {
        Logger.log(TAG, "onSplashClose");
        UnityPlayer.UnitySendMessage("SignInPanel", "onSplashClose", "close");
    }

    public static boolean isBeyondMaxCurDay() {
        return false;
    }

    /**
     * getRealMetrics reports the full display, including system bars. heightPixels is the height
     * in the current orientation.
     */
    public static int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int screenHeight = dm.heightPixels;
        Logger.log(TAG, "getScreenHeight: " + screenHeight);
        return screenHeight;
    }

    /**
     * Reads isIbu twice, once for the log and once for the return value.
     */
    public static boolean isIbu() {
        Logger.log(TAG, "is IBU == " + ReportManager.getInstance().isIbu());
        return ReportManager.getInstance().isIbu();
    }

    /**
     * Only logs the level and message. Nothing is reported further.
     */
    public static void errorEventWithSeverity(int level, String msg) {
        Logger.log(TAG, "errorEventWithSeverity--------code:" + level + " ,msg:" + msg);
    }

    /**
     * The result of the split is discarded, so only the log line has any effect.
     */
    public static void customerEvent(String content) {
        Logger.log(TAG, "customerEvent----------" + content);
        content.split(",");
    }

    /**
     * Forwards the op string unchanged to ReportManager.reportEvent.
     */
    public static void onEvent(String op) {
        Logger.log(TAG, "onEvent: " + op);
        ReportManager.getInstance().reportEvent(op);
    }

    public static void showWithdrawalPage() {
        WithdrawalActivity.Companion.start(mActivity);
    }

    /**
     * balance is passed unchanged to the dialog, which is shown on mActivity.
     */
    public static void showExchangePage(int balance) {
        FakeRewardWithdrawalDialog.show(mActivity, balance);
    }

    /**
     * Opens PermissionActivity only when the manager reports a missing permission. Otherwise
     * nothing happens, and in neither case does Unity get a reply.
     */
    public static void requestPermissions() {
        Logger.log(TAG, "requestPermissions");
        if (!GameRewardManager.getInstance().hasRequiredPermissions()) {
            Intent intent = new Intent(mActivity, PermissionActivity.class);
            mActivity.startActivity(intent);
        }
    }

    private static void VideoCallback(String tag, String status) {
        Logger.log(TAG, "VideoCallback:type-" + tag + ",status:" + status);
        UnityPlayer.UnitySendMessage(tag, "VideoCallback", status);
    }

    /**
     * Each on…CallBack helper from here on logs and then sends msg to the object named type, under
     * a Unity method with the same name as the helper.
     */
    public static void onCoinCallBack(String type, String data) {
        Logger.log(TAG, "TAG_easy onCoinCallBack-----type:" + type + ",  msg:" + data);
        UnityPlayer.UnitySendMessage(type, "onCoinCallBack", data);
    }

    public static void onRedPacketChangeCallBack(String type, String msg) {
        Logger.log(TAG, "onRedPacketChangeCallBack----------type:" + type + ", msg:" + msg);
        UnityPlayer.UnitySendMessage(type, "onRedPacketChangeCallBack", msg);
    }

    public static void onTaskCallBack(String type, String msg) {
        Logger.log(TAG, "onTaskCallBack-----type:" + type + ",  task:" + msg);
        UnityPlayer.UnitySendMessage(type, "onTaskCallBack", msg);
    }

    public static void onRecordCallBack(String type, String msg) {
        Logger.log(TAG, "onRecordCallBack-----type:" + type + ",  task:" + msg);
        UnityPlayer.UnitySendMessage(type, "onRecordCallBack", msg);
    }

    public static void onUserUpgradeCallBack(String type, String msg) {
        Logger.log(TAG, "onUserUpgradeCallBack----------type:" + type + ", msg:" + msg);
        UnityPlayer.UnitySendMessage(type, "onUserUpgradeCallBack", msg);
    }

    public static void onTXCallBack(String type, String msg) {
        Logger.log(TAG, "onTXCallBack----type:" + type + ",   status:" + msg);
        UnityPlayer.UnitySendMessage(type, "onTXCallBack", msg);
    }

    public static void onVideoCoinsCallBack(String type, String msg) {
        Logger.log(TAG, "onVideoCoinsCallBack----------type:" + type + ", msg:" + msg);
        UnityPlayer.UnitySendMessage(type, "onVideoCoinsCallBack", msg);
    }

    public static void onRedPacketWithdrawalItemsCallBack(String type, String msg) {
        Logger.log(TAG, "onRedPacketWithdrawalItemsCallBack----------type:" + type + ", msg:" + msg);
        UnityPlayer.UnitySendMessage(type, "onRedPacketWithdrawalItemsCallBack", msg);
    }

    public static void onDoSignCallBack(String type, String msg) {
        Logger.log(TAG, "onDoSignCallBack----------type:" + type + ", msg:" + msg);
        UnityPlayer.UnitySendMessage(type, "onDoSignCallBack", msg);
    }

    public static void onSignTask4UnityCallBack(String type, String msg) {
        Logger.log(TAG, "onSignTask4UnityCallBack----------type:" + type + ", msg:" + msg);
        UnityPlayer.UnitySendMessage(type, "onSignTask4UnityCallBack", msg);
    }

    /**
     * The only instance method, so the caller needs a UnityRequest object. All three arguments go
     * unchanged to addCalendarEventWithPermission.
     */
    public void addCalendar(String title, int hourOfDay, int drawId){
        GameRewardManager.getInstance().addCalendarEventWithPermission(title,hourOfDay,drawId);
    }

    /**
     * Needs mActivity, like showApkFeed below, so init must have run.
     */
    public static void showNewUserCash() {
        NewCash.showCash(mActivity);
    }

    public static void showApkFeed() {
        ApkFeedManager.showFeedDialog(mActivity);
    }

    /**
     * tag names the Unity object for all three events. The url leads each payload so Unity can
     * match an event to its download.
     */
    public static void setApkFeedDownloadListener(String tag){
        ApkFeedManager.setProgressListener(new ApkFeedManager.ProgressListener(){
            @Override
            public void onProgress(String url, String progress) {
                Logger.log(TAG, String.format("setApkFeedDownloadListener onProgress %s %s", url, progress));
                // The payload is "url,progress". Both error and completion use
                // onApkFeedDownloadFinish with a ",false" or ",true" suffix.
                UnityPlayer.UnitySendMessage(tag, "onApkFeedDownloadProgress", url+","+progress);
            }
            @Override
            public void onError(String url) {
                Logger.log(TAG, "setApkFeedDownloadListener onError " + url);
                UnityPlayer.UnitySendMessage(tag, "onApkFeedDownloadFinish", url+",false");
            }
            @Override
            public void onComplete(String url) {
                Logger.log(TAG, "setApkFeedDownloadListener onComplete " + url);
                UnityPlayer.UnitySendMessage(tag, "onApkFeedDownloadFinish", url+",true");
            }

        });
    }

    /**
     * Returns whatever button text ApkFeedManager gives for the package name.
     */
    public static String getApkAction(String packageName){
        return ApkFeedManager.getButtonText(packageName);
    }

    /**
     * Returns the feed list JSON unchanged. The log line carries the setApkFeedDownloadListener
     * label.
     */
    public static String getApkFeedData(){
        String data = ApkFeedManager.getFeedListJson();
        Logger.log(TAG, "setApkFeedDownloadListener getApkData " + data);
        return data;
    }

    /**
     * Passes the package name and download URL straight to ApkFeedManager.startDownload. Progress
     * arrives through setApkFeedDownloadListener.
     */
    public static void onApkAction(String packageName,String downloadUrl){
        ApkFeedManager.startDownload(packageName,downloadUrl);
    }
}
