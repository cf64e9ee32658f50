/*
 * Runs one shared session object for a game that pays coins, balloons and red-packet cash, and
 * ties login, balances, daily sign-in, withdrawals and ad display to the game's current activity.
 * init sets up reporting and CoinSdk; the ad SDK starts later, when CoinSdk delivers the ad
 * position list or a first login completes, so every ad method checks AdBlockList.isInitialized
 * first. Server replies are cached in fields, reward replies add to the running totals, and
 * notifyBalanceChanged pushes the result to LiveData and to the registered listeners. Reward ads
 * end in a JSON string sent to the reward callback; for coin type 3 the red-packet and coin
 * replies meet in two shared slots before that string is sent.
 */
package com.ralbevik.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import com.milavia.ad.sdk.NativeAd;
import com.milavia.report.sdk.ReportManager;
import com.google.gson.Gson;
import com.lorsalin.coin.sdk.CoinSdk;
import com.lorsalin.coin.sdk.CoinSdkConfig;
import com.lorsalin.coin.sdk.redpacket.RedPacketReward;
import com.lorsalin.coin.sdk.redpacket.SignTaskResult;
import com.med.plugin.rc.RC;
import com.med.plugin.rc.RCCallback;

import ad.AdBlockList;
import ad.AdConfig;
import ad.AdEventAdapter;
import ad.AdLoadListener;
import ad.AdRequest;
import ad.BasePriceAdCallback;
import ad.EmptyAdLoadListener;

import callback.AppTypeListener;
import callback.GlobalErrorListener;
import callback.TagCallback;

import channel.ChannelUtil;

import java.io.InputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import login.LoginApi;

import x1.AdReportRequest;
import x1.AdReportResult;
import x1.AmountItem;
import x1.AppType;
import x1.ChannelType;
import x1.RewardResult;
import x1.UserInfo;
import x1.WithdrawalInfo;
import x1.WithdrawalResult;
import x1.WithdrawalRecord;

import y1.ApiCallback;

import net.valnelor.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

import redpacket.RedPacketApi;
import redpacket.RewardRequest;
import redpacket.SignStatus;
import redpacket.UserOverview;

import report.ReportConfig;
import report.ReportListener;

import tracker.TrackerManager;

import util.CalendarReminder;
import util.DensityUtil;
import app.net.Logger;
import util.MainThread;
import util.Prefs;
import app.net.StreamUtils;
import util.ToastUtil;

/**
 * 游戏金币&红包聚合 SDK, 集成广告，登录，提现，签到等聚合功能
 */
public class GameRewardManager {
    /**
     * Amounts are stored as whole units and scaled down only for display; with RoundingMode.DOWN
     * set in the constructor, 15678 / 10000.0 = 1.5678 is shown as "1.56", not "1.57", and 1200 /
     * 100.0 = 12.0 is shown as "12".
     */
    private final DecimalFormat moneyFormat = new DecimalFormat("#.##");
    /**
     * Filled lazily by getChannel from the application meta-data and kept once it is non-empty.
     */
    private String channel;
    private Context appContext;
    private BalanceListener balanceListener;
    private BalloonListener balloonListener;
    private StringCallback authListener;
    private Callback<String> rewardJsonCallback;
    /**
     * True while a LoginApi.login request is pending; the global error handler in initGameSdk
     * skips its relogin dialog and session clearing while this is set.
     */
    private boolean userFetching = false;
    /**
     * Server time of the last visit; prepareRewardParams compares it with the current server time
     * to detect a new day and reset the direct-view counter.
     */
    private long lastVisitTimestamp = 0;

    /**
     * Copied from UserInfo.continueCount in refreshUserInfo and from coin reward replies in
     * updateViewCounts.
     */
    int continueCount = 0;
    /**
     * coinTotal and balloonTotal are replaced by user-info replies and increased by reward
     * replies; redPacketTotal is replaced by overview and red-packet replies.
     */
    long coinTotal = 0;
    long redPacketTotal = 0;
    long balloonTotal = 0;
    /**
     * Both LiveData fields are updated with postValue from notifyBalanceChanged, so observers
     * receive the value on the main thread even when a network callback triggers the change.
     */
    public MutableLiveData<Long> coinTotalLiveData = new MutableLiveData<>(coinTotal);
    public MutableLiveData<Long> balloonTotalLiveData = new MutableLiveData<>(balloonTotal);
    private Callback<Integer> signDayCallback;
    private Callback<RedPacketReward> redPacketCallback;
    /**
     * Set from the overview reply in fetchBalance and from a successful sign status reply.
     */
    private int signDays = 0;
    /**
     * userOverview and userInfo both start out null and are set back to null by clearUserSession;
     * the listener setters replay balances only when both are loaded.
     */
    private UserOverview userOverview;
    private UserInfo userInfo;
    private Callback<UserOverview> userOverviewCallback;
    /**
     * Used as the host for dialogs, ad shows and the ad containers added to the decor view;
     * several methods read its window directly and expect setHolderActivity to have been called.
     */
    private Activity holderActivity;
    private Callback<String> userAvatarCallback;
    private Callback<SignTaskResult> signTaskCallback;
    private SignTaskResult signTaskResult;
    private Callback<Integer> continueCountCallback;
    private RewardedAdListener adListener;
    /**
     * Seeded from alreadyViewAdCount on each sign task reply and raised by one locally in
     * fetchSignStatus when today is already clocked in.
     */
    private int todayViewAdCount = 0;
    private ButtonStateListener viewEnableListener;
    /**
     * Reused by showWaitingDialog until it is dismissed; the dismiss listener sets this back to
     * null.
     */
    private LoadingDialog waitingDialog = null;

    /**
     * The instance is built when getInstance first touches this holder class, which the JVM's
     * class initialisation performs once, without explicit locking.
     */
    private static class SingletonHolder {
        private static final GameRewardManager INSTANCE = new GameRewardManager();
    }

    public static GameRewardManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Truncate instead of rounding so a displayed balance is never larger than the stored one.
     */
    private GameRewardManager() {
        moneyFormat.setRoundingMode(RoundingMode.DOWN);
    }

    public DecimalFormat getMoneyFormat() {
        return moneyFormat;
    }

    /**
     * Sets the listener and, once both user info and overview are loaded, sends the current
     * balances at once; notifyBalanceChanged also calls the balloon listener and posts LiveData,
     * so they are refreshed too.
     */
    public void setBalanceListener(BalanceListener balanceListener) {
        this.balanceListener = balanceListener;
        if (userOverview != null && userInfo != null) {
            notifyBalanceChanged();
        }
    }

    /**
     * Same replay rule as setBalanceListener: nothing is sent until both userOverview and userInfo
     * are present.
     */
    public void setBalloonListener(BalloonListener balloonListener) {
        this.balloonListener = balloonListener;
        if (userOverview != null && userInfo != null) {
            notifyBalanceChanged();
        }
    }

    public void setAuthListener(StringCallback authListener) {
        this.authListener = authListener;
    }

    /**
     * Posts coin and balloon totals to LiveData, then calls the listeners with raw values and
     * formatted strings; the balance listener divides by 100, the balloon listener by 10000, so
     * redPacketTotal 2345 is sent as "23.45" and balloonTotal 2345 as "0.23".
     */
    final void notifyBalanceChanged() {
        coinTotalLiveData.postValue(coinTotal);
        balloonTotalLiveData.postValue(balloonTotal);
        // The field is read once into a local so the null check and the calls use the same
        // listener even if the setter runs in between.
        BalanceListener balanceListener = this.balanceListener;
        if (balanceListener != null) {
            balanceListener.onBalanceChanged(redPacketTotal, coinTotal);
            balanceListener.onBalanceChangedRatio100(moneyFormat.format(redPacketTotal / 100.0), moneyFormat.format(coinTotal / 100.0));
        }

        BalloonListener balloonListener = this.balloonListener;
        if (balloonListener != null) {
            balloonListener.onBalloonBalanceChanged(moneyFormat.format(balloonTotal / 10000.0), moneyFormat.format(coinTotal / 10000.0));
        }
    }

    /**
     * Returns the balance from the last overview reply, or 0 before fetchBalance has succeeded or
     * after clearUserSession.
     */
    public long getBalance(){
        UserOverview userOverview = this.userOverview;
        if(userOverview!=null){
            return userOverview.balance;
        }
        return  0L;
    }

    public long getRedPacketTotal() {
        return redPacketTotal;
    }


    /**
     * When no user info is cached this starts an async refresh but still returns the current total
     * at once; the refreshed value arrives later through notifyBalanceChanged.
     */
    public long getCoinTotal() {
        if (userInfo == null) {
            refreshUserInfo();
        }
        return coinTotal;
    }

    /**
     * Logs in through LoginApi and, on success, caches the user, saves uuid and "avatar,nickName"
     * to prefs, and starts the follow-up fetches; on failure it clears the session and reports a
     * message.
     */
    public void fetchUserInfo() {
        userFetching = true;
        LoginApi.login(new ApiCallback<UserInfo>() {
            @Override
            public void onResponse(@NonNull UserInfo value) {
                // Cleared before anything else so global errors raised by the follow-up requests
                // are handled normally.
                userFetching = false;
                userInfo = value;
                coinTotal = value.coin;
                balloonTotal = value.balloon;
                notifyBalanceChanged();
                Prefs.getDefault(appContext).putString("user_uuid", value.uuid);
                // The report SDK takes whatever access token CoinSdk holds after this login.
                ReportManager.getInstance().setUserToken(CoinSdk.getInstance().getAccessToken());
                // Stored and passed as one comma-joined string, e.g. avatar "a.png" and nickname
                // "Tom" give "a.png,Tom".
                String info = value.avatar + "," + value.nickName;
                Prefs.getDefault(appContext).putString("user_avatar_name", info);
                if (userAvatarCallback != null) {
                    userAvatarCallback.call(info);
                }
                // With a session in place, the overview, sign task and task list are fetched;
                // these replies arrive independently and in no fixed order.
                fetchBalance();
                fetchSignTask();
                TaskRepository.INSTANCE.refreshTasks();
                // Starting a new day window here keeps a later prepareRewardParams call from
                // resetting the direct-view count straight after login.
                lastVisitTimestamp = CoinSdk.getInstance().getServerTime();
                // onTags fires only at start with a stored token, so a first login starts the ad SDK here.
                if (!AdBlockList.isInitialized()) {
                    initAdSdk((Application) appContext.getApplicationContext(), new ArrayList<>());
                }
            }

            @Override
            public void onError(ApiResult error) {
                userFetching = false;
                // The cached user and overview are dropped before listeners are told, so a
                // listener that reads state sees the logged-out values.
                clearUserSession();
                if (authListener != null) {
                    authListener.onFailure(error);
                }
                // The server's clientMessage wins; only when it is empty is a local string
                // resource picked, one for the real-name case and another for the rest.
                String msg = error.clientMessage;
                if (TextUtils.isEmpty(msg)) {
                    // Falls back to the application context when no activity is held, so the
                    // string lookup has a context in both cases.
                    Context context = holderActivity != null ? holderActivity : appContext;
                    if (error.isRealNameRequired()) {
                        msg = context.getString(R.string.G);
                    } else {
                        msg = context.getString(R.string.F);
                    }
                }
                // An empty string tells the avatar callback that login failed; the confirm dialog
                // appears only when that callback is registered and an activity is held.
                if (userAvatarCallback != null) {
                    userAvatarCallback.call("");
                    if (holderActivity != null) {
                        new ConfirmDialog(holderActivity)
                                .setMessage(msg)
                                .setActionButton(holderActivity.getString(R.string.K), Dialog::dismiss).show();
                    }
                }
            }

            @Override
            public void onResponseBody(String text) {
                if (authListener != null) {
                    authListener.onSuccess(text);
                }
            }
        });
    }

    /**
     * Registers the avatar callback before starting login so both the success and failure paths
     * can report to it.
     */
    public void fetchUserInfoWithCallback(@NonNull Callback<String> avatarCallback) {
        this.userAvatarCallback = avatarCallback;
        fetchUserInfo();
    }

    /**
     * Drops the cached user and overview, blanks the report token, and asks CoinSdk to clear its
     * own session; balances are not reset or re-notified here.
     */
    public void clearUserSession() {
        userInfo = null;
        userOverview = null;
        ReportManager.getInstance().setUserToken("");
        CoinSdk.getInstance().clearUserSession();
    }

    /**
     * Reads the uuid saved by the last successful login or refresh; it stays in prefs after
     * clearUserSession.
     */
    public String getUserUuid() {
        return Prefs.getDefault(appContext).getString("user_uuid");
    }


    public Context getAppContext() {
        return appContext;
    }

    /**
     * Returns the "avatar,nickName" string saved at login, or an empty string if login has not
     * succeeded on this install.
     */
    public String getUserAvatarName(){
        return  Prefs.getDefault(appContext).getString("user_avatar_name","");
    }

    /**
     * Starts four independent requests; nothing here waits for one before the next, so each
     * updates its own cached state when it returns.
     */
    public void refreshAll() {
        refreshUserInfo();
        fetchBalance();
        fetchSignTask();
        TaskRepository.INSTANCE.refreshTasks();
    }

    /**
     * Does nothing without an access token; on success it replaces the cached totals, the continue
     * count and the saved uuid.
     */
    public void refreshUserInfo() {
        if (!isLogin()) {
            return;
        }
        CoinSdk.getInstance().fetchUserInfo(new ApiCallback<UserInfo>() {
            @Override
            public void onResponse(@NonNull UserInfo value) {
                userInfo = value;
                coinTotal = value.coin;
                balloonTotal = value.balloon;
                notifyBalanceChanged();
                continueCount = value.continueCount;
                Prefs.getDefault(appContext).putString("user_uuid", value.uuid);
            }

            @Override
            public void onError(ApiResult error) {
                // Dropping userInfo makes the next getCoinTotal call start another refresh.
                userInfo = null;
            }

            @Override
            public void onResponseBody(String text) {
            }
        });
    }

    public void fetchConfig(ApiCallback<WithdrawalInfo> callback) {
        CoinSdk.getInstance().fetchWithdrawalInfo(callback);
    }

    public void fetchRecords(ApiCallback<List<WithdrawalRecord>> callback) {
        CoinSdk.getInstance().fetchWithdrawalRecords(callback);
    }

    /**
     * A null amount is passed through to CoinSdk unchanged; both outcomes refresh user info so the
     * coin total reflects the withdrawal attempt, and success reports the fixed text "suss".
     */
    public void requestRedeem(@Nullable Long money, ResultListener<String> listener) {
        CoinSdk.getInstance().applyWithdrawal(money, 0, new ApiCallback<WithdrawalResult>() {
            @Override
            public void onResponse(@NonNull WithdrawalResult withdrawal) {
                refreshUserInfo();
                listener.onSuccess("suss");
            }

            @Override
            public void onError(ApiResult error) {
                refreshUserInfo();
                // Turns the server error code into one of three local messages before reporting
                // failure.
                doWithdrawFailResult(error, listener);
            }

            @Override
            public void onResponseBody(String text) {

            }
        });
    }

    /**
     * Checks only whether the fullscreen video position has an ad loaded; it does not start a
     * load.
     */
    public boolean isFullscreenVideoReady() {
        boolean ready = AdBlockList.getInstance().isReady(appContext.getString(R.string.l));
        Logger.log("isFullscreenVideoReady " + ready);
        return ready;
    }

    public boolean isInterstitialReady() {
        boolean ready = AdBlockList.getInstance().isReady(appContext.getString(R.string.m));
        Logger.log("isInterstitialReady " + ready);
        return ready;
    }

    /**
     * False until fetchBalance has returned an overview, and again after clearUserSession.
     */
    public boolean isBalanceAvailable() {
        return userOverview != null && userOverview.balanceAvailable;
    }

    public int getSignDays() {
        return signDays;
    }

    /**
     * 读取 raw 资源中的游戏配置，读取失败时返回空数组
     */
    public String loadGameConfigJson() {
        try {
            // 使用 openRawResource() 打开文件流
            InputStream inputStream = getAppContext().getResources().openRawResource(R.raw.a);
            // Any failure while opening or reading the raw resource falls through to the "[]"
            // return below.
            return StreamUtils.readString(inputStream);
        } catch (Exception ignored) {
        }
        return "[]";
    }

    /**
     * Runs as the dismiss listener so the next showWaitingDialog call builds a fresh dialog.
     */
    private void clearWaitingDialog(DialogInterface dialog) {
        this.waitingDialog = null;
    }

    /**
     * A dialog that is still held is shown again as is, even when a different host activity is
     * passed.
     */
    public void showWaitingDialog(Activity host) {
        if (waitingDialog == null) {
            waitingDialog = new LoadingDialog(host);
            waitingDialog.setOnDismissListener(this::clearWaitingDialog);
        }
        waitingDialog.show();
    }

    public void dismissWaitingDialog() {
        // Dismissing fires clearWaitingDialog, which releases the field.
        LoadingDialog dialog = this.waitingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Nullable
    public Activity getHolderActivity() {
        return holderActivity;
    }

    /**
     * Stores the activity and starts the preloads; the preload methods in this class return early
     * until the ad SDK is initialised, so an early call loads none of their positions.
     */
    public void setHolderActivity(Activity holderActivity) {
        this.holderActivity = holderActivity;
        preloadRewardVideo();
        preloadInterstitial();
        preloadFullscreenVideo();
        preloadNative();
        NativeAdLoader.INSTANCE.preloadAd();
        preloadBanner();
        ApkFeedManager.refreshFeeds();
        NewCash.loadDefaultTasks();

        Logger.log("JsonRequest GameRewardSdk setHolderActivity, game start");

    }

    /**
     * 游戏内弹出全屏视频广告
     */
    public void showFullscreenVideoNow() {
        // The activity is captured before the null check; the load callback below shows the ad
        // with holderActivity as it is when the load finishes.
        Activity activity = holderActivity;
        String posId = appContext.getString(R.string.l);
        if (holderActivity == null) {
            return;
        }
        // A ready ad is shown at once; otherwise a load is started and the ad is shown when it
        // arrives, with no retry on error.
        if (AdBlockList.getInstance().isReady(posId)) {
            AdBlockList.getInstance().show(activity, null, posId, new AdEventAdapter());
            return;
        }
        AdBlockList.getInstance().load(activity, new AdRequest.Builder()
                .setPosId(posId).setWidth(DensityUtil.px2dp(appContext.getResources().getDisplayMetrics().widthPixels)).build(), new AdLoadListener() {
            @Override
            public void onAdLoaded(String loadedPosId) {
                // Clears the preload flag so a later preloadFullscreenVideo call is not blocked
                // after this direct load.
                fullscreenVideoLoading = false;
                AdBlockList.getInstance().show(holderActivity, null, posId, new AdEventAdapter());
            }

            @Override
            public void onError(String loadedPosId) {
                fullscreenVideoLoading = false;
            }
        });
    }

    /**
     * 游戏内弹出插屏视频广告
     */
    public void showInterstitial() {
        Activity activity = holderActivity;
        String posId = appContext.getString(R.string.m);
        if (holderActivity == null) {
            return;
        }
        // Both the ready path and the loaded path go through showInterstitialAd so the close and
        // show hooks are the same.
        Runnable showFunInterstitial = () -> this.showInterstitialAd(posId);
        if (AdBlockList.getInstance().isReady(posId)) {
            showFunInterstitial.run();
            return;
        }
        AdBlockList.getInstance().load(activity, new AdRequest.Builder()
                .setPosId(posId).setWidth(DensityUtil.px2dp(appContext.getResources().getDisplayMetrics().widthPixels) - 48).build(), new AdLoadListener() {
            @Override
            public void onAdLoaded(String loadedPosId) {
                interstitialLoading = false;
                showFunInterstitial.run();
            }

            @Override
            public void onError(String loadedPosId) {
                interstitialLoading = false;
            }
        });
    }

    /**
     * After the interstitial closes another one is preloaded; when it is shown the loading flag is
     * cleared so that preload is not blocked.
     */
    private void showInterstitialAd(String posId) {
        AdBlockList.getInstance().show(holderActivity, null, posId, new AdEventAdapter() {
            @Override
            public void onAdClose(String closedPosId) {
                super.onAdClose(closedPosId);
                preloadInterstitial();
            }

            @Override
            public void onAdShow(String adType, String shownPosId, String requestId) {
                super.onAdShow(adType, shownPosId, requestId);
                interstitialLoading = false;
            }
        });
    }

    /**
     * 领取金币奖励
     */
    public void claimCoinReward(boolean alt, @NonNull Callback<String> callback) {
        // Reports a behaviour reward keyed by the current day; the callback gets {"number": n}
        // with the balloon amount when alt is true and the coin amount otherwise, before the
        // totals are increased.
        CoinSdk.getInstance().reportBehaviorReward(DensityUtil.currentDayKey(), new ApiCallback<RewardResult>() {
            @Override
            public void onResponse(@NonNull RewardResult result) {
                Map<String, Object> params = new HashMap<>();
                params.put("number", alt ? result.balloon : result.coin);
                callback.call(new Gson().toJson(params));
                coinTotal += result.coin;
                balloonTotal += result.balloon;
                notifyBalanceChanged();
            }

            @Override
            public void onError(ApiResult error) {
                // On error the callback receives "{}", so the caller gets a reply in both cases.
                callback.call("{}");
            }

            @Override
            public void onResponseBody(String text) {

            }
        });
    }

    /**
     * Builds a time for today at hourOfDay:00:00.000 local time; an hour already passed stays
     * today, and because Calendar is lenient an hour of 25 becomes 01:00 the next day.
     */
    private void scheduleCalendarReminder(String title, int hourOfDay, int drawId) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        CalendarReminder.addEvent(appContext, title, cal.getTimeInMillis(), drawId);
    }

    /**
     * 添加行事历提醒
     *
     * @param hourOfDay 提醒的小时数
     */
    public void addCalendarEventWithPermission(String title, int hourOfDay, int drawId) {
        // The reminder is added directly only when both calendar permissions are already granted;
        // otherwise a permission screen is started first.
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            scheduleCalendarReminder(title, hourOfDay, drawId);
        } else {
            String[] permissions = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

            PermissionActivity.SimplePermissionActivity.start(appContext, permissions, (requested, grantResults) -> {
                // After the request only WRITE_CALENDAR is checked before adding the event; if it
                // is still missing a long toast is shown.
                if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                    scheduleCalendarReminder(title, hourOfDay, drawId);
                } else {
                    Toast.makeText(appContext, R.string.O, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Reads the privacy flag from the default prefs; it is false until setPrivacyAccepted has run.
     */
    public boolean isPrivacyAccepted(Context context) {
        Prefs sp = Prefs.getDefault(context);
        return sp.getBoolean("isPrivacyAccept", false);
    }

    /**
     * Stores true only; nothing in this class sets the flag back to false.
     */
    public void setPrivacyAccepted(Context context) {
        Prefs sp = Prefs.getDefault(context);
        sp.putBoolean("isPrivacyAccept", true);
    }

    /**
     * Keys in the "permission" prefs file are this prefix plus the permission name, e.g.
     * "permission_android.permission.READ_PHONE_STATE".
     */
    private static final String PERMISSION_KEY_PREFIX = "permission_";



    public void setRedPacketCallback(Callback<RedPacketReward> callback) {
        redPacketCallback = callback;
    }

    public void setSignDayCallback(Callback<Integer> signDayCallback) {
        this.signDayCallback = signDayCallback;
    }

    /**
     * Adds to the running totals without a server call and notifies listeners right away.
     */
    void addRewards(long coin, long balloon) {
        coinTotal += coin;
        balloonTotal += balloon;
        notifyBalanceChanged();
    }

    void prepareRewardParams(AdReportRequest adRequest, int taskType) {
        // 跨天后重置直接观看次数
        if (!DensityUtil.isSameDay(lastVisitTimestamp, CoinSdk.getInstance().getServerTime())) {
            ViewCountStore.INSTANCE.setDirectViewCount(0);
            lastVisitTimestamp = CoinSdk.getInstance().getServerTime();
        }
        // Counters live in ViewCountStore, so they outlast a single request.
        ViewCountStore store = ViewCountStore.INSTANCE;
        // Type 0 raises the interrupt count, type 1 the continue count and type 2 the direct
        // count, each clearing one other counter; e.g. interrupt 2, continue 0, direct 1 with type
        // 1 gives continue 1, interrupt 0, direct 1 and viewType CONTINUE_VIEW. Other values leave
        // the counters and viewType as they are.
        switch (taskType) {
            case 0:
                store.setInterruptViewCount(store.getInterruptViewCount() + 1);
                adRequest.viewType = "COMMON";
                store.setContinueViewCount(0);
                break;
            case 1:
                store.setContinueViewCount(store.getContinueViewCount() + 1);
                adRequest.viewType = "CONTINUE_VIEW";
                store.setInterruptViewCount(0);
                break;
            case 2:
                store.setDirectViewCount(store.getDirectViewCount() + 1);
                adRequest.viewType = "DIRECT_VIEW";
                store.setContinueViewCount(0);
                break;
        }
        // The request always carries all three counters as they stand after the update, whatever
        // the type.
        adRequest.continueViewCount = store.getContinueViewCount();
        adRequest.interruptViewCount = store.getInterruptViewCount();
        adRequest.directViewCount = store.getDirectViewCount();
    }

    /**
     * Checks run in order: ad SDK initialised, activity present, ad already ready, then the
     * server's ad feedback block; each early exit reports through the listener, and only a real
     * load calls onReset first.
     */
    public void loadAndShowAd(Activity activity, RewardVideoListener listener) {
        String posId = appContext.getString(R.string.p);
        if (!AdBlockList.isInitialized()) {
            listener.onAdError(posId);
            return;
        }
        if (activity == null) {
            listener.onAdError(posId);
            return;
        }
        if (AdBlockList.getInstance().isReady(posId)) {
            AdBlockList.getInstance().show(activity, null, posId, listener);
            return;
        }
        // A non-null feedback result stops the load and passes its clientMessage to the listener
        // instead of an ad error.
        ApiResult feedback = CoinSdk.getInstance().getAdFeedbackConfig();
        if (feedback != null) {
            listener.notifyError(feedback.clientMessage);
            return;
        }
        listener.onReset();
        AdBlockList.getInstance().load(activity, new AdRequest.Builder()
                .setPosId(posId).build(), new AdLoadListener() {
            @Override
            public void onAdLoaded(String loadedPosId) {
                // Clears the preload flag; the ad is shown on the activity passed in, not on
                // holderActivity.
                rewardVideoLoading = false;
                AdBlockList.getInstance().show(activity, null, posId, listener);
            }

            @Override
            public void onError(String loadedPosId) {
                listener.onAdError(posId);
                rewardVideoLoading = false;
            }
        });
    }

    /**
     * Clearing bannerLoading first stops a load still started by loadBannerAd from showing the
     * banner when it arrives; the existing container is then removed from holderActivity's decor
     * view.
     */
    public void hideBanner() {
        bannerLoading = false;
        FrameLayout decorView = (FrameLayout) holderActivity.getWindow().getDecorView();
        View bannerContainer = decorView.findViewById(R.id.C);
        if (bannerContainer != null) {
            decorView.removeView(bannerContainer);
        }
    }

    /**
     * Tells whether the permission was recorded as requested before; it does not check whether the
     * permission is granted.
     */
    boolean hasPermissionRequested(String permission) {
        Prefs sp = Prefs.getNamed(appContext, "permission");
        return sp.getBoolean(PERMISSION_KEY_PREFIX + permission, false);
    }

    /**
     * Records that the permission was requested, under the prefixed key in the "permission" prefs
     * file.
     */
    void savePermissionRequested(String permission) {
        Prefs sp = Prefs.getNamed(appContext, "permission");
        sp.putBoolean(PERMISSION_KEY_PREFIX + permission, true);
    }

    /**
     * Each flag is true while a load for that position is pending and is cleared in the load
     * callbacks, so repeated preload calls do not start a second load.
     */
    private boolean rewardVideoLoading = false;
    private boolean interstitialLoading = false;
    private boolean fullscreenVideoLoading = false;
    private boolean bannerLoading = false;
    private boolean nativeAdLoading = false;

    /**
     * Skips the load when the ad SDK is not started, the position string is empty, an ad is
     * already ready, or a load is already pending.
     */
    public void preloadRewardVideo() {
        if (!AdBlockList.isInitialized()) {
            return;
        }
        String posId = appContext.getString(R.string.p);
        if (TextUtils.isEmpty(posId)) {
            return;
        }
        if (AdBlockList.getInstance().isReady(posId)) {
            return;
        }
        if (rewardVideoLoading) {
            return;
        }
        // Loads with the held activity when there is one, otherwise with the application context.
        Context context = holderActivity == null ? appContext : holderActivity;
        AdBlockList.getInstance().load(context, new AdRequest.Builder()
                .setPosId(posId).build(), new AdLoadListener() {
            @Override
            public void onAdLoaded(String loadedPosId) {
                rewardVideoLoading = false;
            }

            @Override
            public void onError(String loadedPosId) {
                rewardVideoLoading = false;
            }
        });
        // Marks the load as pending; the callbacks above clear it on success or error.
        rewardVideoLoading = true;
    }

    public void preloadInterstitial() {
        if (!AdBlockList.isInitialized()) {
            return;
        }
        String posId = appContext.getString(R.string.m);
        if (TextUtils.isEmpty(posId)) {
            return;
        }
        if (AdBlockList.getInstance().isReady(posId)) {
            return;
        }
        if (interstitialLoading) {
            return;
        }
        Context context = holderActivity == null ? appContext : holderActivity;
        AdBlockList.getInstance().load(context, new AdRequest.Builder()
                .setPosId(posId).setWidth(DensityUtil.px2dp(appContext.getResources().getDisplayMetrics().widthPixels) - 48).build(), new AdLoadListener() {
            @Override
            public void onAdLoaded(String loadedPosId) {
                interstitialLoading = false;
            }

            @Override
            public void onError(String loadedPosId) {
                interstitialLoading = false;
            }
        });
        interstitialLoading = true;
    }

    public void preloadFullscreenVideo() {
        if (!AdBlockList.isInitialized()) {
            return;
        }
        String posId = appContext.getString(R.string.l);
        if (TextUtils.isEmpty(posId)) {
            return;
        }
        if (AdBlockList.getInstance().isReady(posId)) {
            return;
        }
        if (fullscreenVideoLoading) {
            return;
        }
        Context context = holderActivity == null ? appContext : holderActivity;
        AdBlockList.getInstance().load(context, new AdRequest.Builder()
                .setPosId(posId).setWidth(DensityUtil.px2dp(appContext.getResources().getDisplayMetrics().widthPixels)).build(), new AdLoadListener() {

            @Override
            public void onAdLoaded(String loadedPosId) {
                fullscreenVideoLoading = false;
            }

            @Override
            public void onError(String loadedPosId) {
                fullscreenVideoLoading = false;
            }
        });
        fullscreenVideoLoading = true;
    }

    /**
     * Unlike the other preloads, banner and native loads have no ready check or pending flag, so
     * each call starts a new load with an empty listener.
     */
    public void preloadBanner() {
        if (!AdBlockList.isInitialized()) {
            return;
        }
        String posId = appContext.getString(R.string.k);
        if (TextUtils.isEmpty(posId)) {
            return;
        }
        Context context = holderActivity == null ? appContext : holderActivity;
        AdBlockList.getInstance().load(context, new AdRequest.Builder()
                .setPosId(posId).setWidth(DensityUtil.px2dp(appContext.getResources().getDisplayMetrics().widthPixels)).setHeight(50).build(), new EmptyAdLoadListener());
    }

    public void preloadNative() {
        if (!AdBlockList.isInitialized()) {
            return;
        }
        String posId = appContext.getString(R.string.n);
        if (TextUtils.isEmpty(posId)) {
            return;
        }
        Context context = holderActivity == null ? appContext : holderActivity;
        AdBlockList.getInstance().load(context, new AdRequest.Builder()
                .setPosId(posId).setWidth(DensityUtil.px2dp(appContext.getResources().getDisplayMetrics().widthPixels)).build(), new EmptyAdLoadListener());
    }


    /**
     * Shows the "tips" text as a toast when the JSON has a non-empty one; a missing key reads as
     * "" and shows nothing.
     */
    void showTips(JSONObject coinJson) {
        String tips = coinJson.optString("tips", "");
        if (!TextUtils.isEmpty(tips)) {
            ToastUtil.showText(tips);
        }
    }

    /**
     * Colours the last four characters of the string resource; for a 12-character string that is
     * the range 8 to 12, so the text must have at least four characters.
     */
    public void showRewardTip() {
        SpannableString s = new SpannableString(appContext.getString(R.string.t));
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(appContext, R.color.b)), s.length() - 4, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ToastUtil.showSpanned(s);
    }

    /**
     * appContext is set first because both init steps read it, and getChannel inside initGameSdk
     * needs it to reach the package manager.
     */
    public void init(Application application) {
        appContext = application;
        initReportSdk(application);
        initGameSdk(application);
    }

    private void initReportSdk(Application application) {
        // The presence of channel info both enables it in CoinSdk and tells the report SDK the
        // channel is ready.
        boolean hasChannelInfo = ChannelUtil.getChannelInfo(application) != null;
        if (hasChannelInfo) {
            CoinSdk.getInstance().enableChannelInfo();
        }
        ReportConfig config = new ReportConfig.Builder(application)
                .setChannel(ChannelUtil.getChannel(application))
                .setDeviceId(DensityUtil.getDeviceId(application))
                .setAutoTrack(true)
                .setChannelReady(hasChannelInfo)
                .setListener(new ReportListener() {
                    @Override
                    public void onInitSuccess() {
                    }

                    @Override
                    public void onInitFailed(String message) {
                    }
                })
                .setDebug(Logger.enabled)
                .build();
        ReportManager.getInstance().init(application, config);
    }

    /**
     * The callback set through setAdInitCallback is read when the ad SDK finishes its init, so one
     * set after the tags arrived still takes part.
     */
    private void initAdSdk(Application application, List<String> posIdList) {
        // The RC callback is installed before the ad SDK starts; all three handlers do nothing.
        RC.setCallback(new RCCallback() {
            @Override
            public void onWarnCtr(String cause, String key) {
            }

            @Override
            public void onForbiddenCtr(String cause, String key) {
            }

            @Override
            public void onEnable() {
            }
        });
        // Configures preloading, sound on, logging from Logger.enabled, and async init; each
        // position from the tag list is added for preloading.
        AdConfig.Builder builder = new AdConfig.Builder(application)
                .setAppId(application.getResources().getString(R.string.i))
                .setAppName(application.getString(R.string.j))
                .setChannel(ChannelUtil.getChannel(application))
                .setPreloadEnabled(true)
                .setMuted(false)
                .setLogEnabled(Logger.enabled)
                .setAsyncInit(true);
        for (String posId : posIdList) {
            builder.addPreloadPosId(posId);
        }
        AdBlockList.init(builder.build(), new BasePriceAdCallback() {

            // Load errors are logged with their base price and forwarded to CoinSdk as a load
            // error report.
            @Override
            public void onAdLoadError(String adType, String posId, String posName, double basePrice, int errorCode, String errorMessage) {
                super.onAdLoadError(adType,posId, posName, basePrice, errorCode, errorMessage);

                Logger.log(String.format("FunAdSdk FunAdCallbackWithBasePrice onAdLoadError adType:%s basePrice:%.2f errorCode:%d errorMessage:%s", adType, basePrice, errorCode, errorMessage));
                CoinSdk.getInstance().reportCsjLoadError(adType,posId,errorCode,errorMessage);
            }

            @Override
            public void onAdShown(String adType, String posId, String posName, double basePrice) {
                super.onAdShown(adType,posId, posName, basePrice);
                // Only reward video shows trigger the follow-up: the next reward video is
                // preloaded after 15 s, interstitial and fullscreen after 5 s, and the base price
                // and a show count are recorded.
                if (adType.contains("RewardVideo")) {
                    MainThread.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            preloadRewardVideo();
                        }
                    }, 15000);
                    MainThread.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            preloadInterstitial();
                            preloadFullscreenVideo();
                        }
                    }, 5000);
                    CoinStore.addBasePrice(basePrice);
                    CoinStore.countRewardVideoShow();
                }
            }
        }, new AdBlockList.AdInitCallback() {
            // adInitCallback is read when each init step completes, not when initAdSdk is called.
            @Override
            public void onModulesInitComplete() {
                if (adInitCallback != null) {
                    adInitCallback.onModulesInitComplete();
                }
            }

            @Override
            public void onComplete() {
                if (adInitCallback != null) {
                    adInitCallback.onComplete();
                }
            }
        });
    }

    /**
     * 初始化金币、红包业务 SDK，广告 SDK 在拿到广告位列表后初始化
     */
    private void initGameSdk(Application application) {
        // CoinSdk is set up here. The ad SDK is not initialised until onTags delivers the position
        // list, or a first login starts it (fetchUserInfo), so every ad method returns early until then.
        CoinSdk.getInstance().init(application, new CoinSdkConfig.Builder()
                .withAppId(getChannel()).withChannel(ChannelUtil.getChannel(application))
                .withSessionId(application.getString(R.string.s))
                .withDebug(Logger.enabled)
                .withGlobalErrorListener(new GlobalErrorListener() {
                    // Acts only on relogin or real-name errors while the user is logged in and no
                    // login request is pending; other errors are just logged.
                    @Override
                    public void onGlobalError(ApiResult error) {
                        Logger.log("JsonRequest GameRewardSdk onGlobalErrorMessage " + error.toJson());
                        if (!userFetching && isLogin() && (error.isRelogin() || error.isRealNameRequired())) {
                            // Message rule matches fetchUserInfo's: the server text first, then a
                            // local resource chosen by the real-name flag.
                            String message = error.clientMessage;
                            if (TextUtils.isEmpty(message)) {
                                Context context = holderActivity != null ? holderActivity : appContext;
                                if (error.isRealNameRequired()) {
                                    message = context.getString(R.string.G);
                                } else {
                                    message = context.getString(R.string.H);
                                }
                            }
                            if (holderActivity != null) {
                                Logger.log("JsonRequest GameRewardSdk onGlobalErrorMessage holderActivity not null , show forbidden dialog");
                                new ConfirmDialog(holderActivity)
                                        .setMessage(message)
                                        .setActionButton(holderActivity.getString(R.string.K), new Callback<ConfirmDialog>() {
                                            @Override
                                            public void call(ConfirmDialog value) {
                                                value.dismiss();
                                                holderActivity.finish();
                                            }
                                        })
                                        .show();
                            } else {
                                Logger.log("JsonRequest GameRewardSdk onGlobalErrorMessage holderActivity is null , not show forbidden dialog");
                            }
                            Logger.log("JsonRequest GameRewardSdk onGlobalErrorMessage (isAuthFail or isForbidden), clear auth");
                            // The session is cleared whether or not a dialog could be shown.
                            clearUserSession();
                        } else {
                            Logger.log("JsonRequest GameRewardSdk onGlobalErrorMessage other case");
                        }
                    }
                }).withAppTypeListener(new AppTypeListener() {
                    @Override
                    public void onChannelType(ChannelType appType) {
                    }

                    @Override
                    public void onAppType(AppType appType) {
                    }
                }).withTagCallback(new TagCallback() {
                    @Override
                    public void onTags(@NonNull List<String> posIdList) {
                        initAdSdk(application, posIdList);
                    }
                })
                .build());
        // Starts the day window from server time at launch so prepareRewardParams has a baseline
        // before the first login.
        lastVisitTimestamp = CoinSdk.getInstance().getServerTime();
        // Gives the report SDK the token CoinSdk already holds, which may be empty when no one is
        // logged in.
        ReportManager.getInstance().setUserToken(CoinSdk.getInstance().getAccessToken());
        TrackerManager.getInstance().init(application);
    }

    /**
     * Optional listener for ad SDK init progress; it may be set at any time before init completes.
     */
    private AdBlockList.AdInitCallback adInitCallback;

    public void setAdInitCallback(AdBlockList.AdInitCallback callback) {
        this.adInitCallback = callback;
    }

    /**
     * Adds one bottom-centred, full-width container with id C to the decor view and shows the
     * banner in it; a second call while the container exists does nothing.
     */
    private void showBanner(String posId) {
        Activity activity = holderActivity;
        if (activity == null) {
            Logger.log("showBanner holderActivity is null");
            return;
        }
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        if (decorView.findViewById(R.id.C) != null) {
            Logger.log("already show banner");
            return;
        }
        FrameLayout bannerContainer = new FrameLayout(activity);
        bannerContainer.setId(R.id.C);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        decorView.addView(bannerContainer, params);
        AdBlockList.getInstance().show(activity, bannerContainer, posId, new AdEventAdapter());
    }

    /**
     * A ready banner is shown at once; otherwise a load starts and the banner is shown on arrival
     * unless hideBanner ran in the meantime.
     */
    public void loadBannerAd() {
        if (!AdBlockList.isInitialized()) {
            return;
        }
        String posId = appContext.getString(R.string.k);
        if (TextUtils.isEmpty(posId)) {
            return;
        }
        if (AdBlockList.getInstance().isReady(posId)) {
            showBanner(posId);
            return;
        }
        bannerLoading = true;
        Context context = holderActivity == null ? appContext : holderActivity;
        AdBlockList.getInstance().load(context, new AdRequest.Builder()
                .setPosId(posId).setWidth(DensityUtil.px2dp(appContext.getResources().getDisplayMetrics().widthPixels)).setHeight(50).build(), new AdLoadListener() {
            @Override
            public void onAdLoaded(String loadedPosId) {
                if (bannerLoading) {
                    showBanner(posId);
                }
            }

            @Override
            public void onError(String loadedPosId) {
            }
        });
    }

    /**
     * height sets the container height in pixels; zero or less lets the container wrap its
     * content.
     */
    public void loadNativeAd(int height) {
        if (!AdBlockList.isInitialized()) {
            return;
        }
        String posId = appContext.getString(R.string.n);
        if (TextUtils.isEmpty(posId)) {
            return;
        }
        Context context = holderActivity == null ? appContext : holderActivity;
        // A ready native ad is taken and shown at once; a null ad from the SDK shows nothing and
        // starts no new load.
        if (AdBlockList.getInstance().isReady(posId)) {
            NativeAd ad = AdBlockList.getInstance().getNativeAd(context, posId);
            if (ad != null) {
                showNativeAd(ad, posId, height);
            }
            return;
        }
        nativeAdLoading = true;
        AdBlockList.getInstance().load(context, new AdRequest.Builder()
                .setPosId(posId).setWidth(DensityUtil.px2dp(appContext.getResources().getDisplayMetrics().widthPixels)).build(), new AdLoadListener() {
            @Override
            public void onAdLoaded(String loadedPosId) {
                // removeNativeAdView clears nativeAdLoading, so a load that arrives after the ad
                // was removed is not shown.
                if (nativeAdLoading) {
                    NativeAd loadedAd = AdBlockList.getInstance().getNativeAd(context, posId);
                    if (loadedAd != null) {
                        showNativeAd(loadedAd, posId, height);
                    }
                }
            }

            @Override
            public void onError(String loadedPosId) {
            }
        });
    }

    /**
     * Close button handler; removes the whole native container.
     */
    private void onNativeCloseClicked(View view) {
        removeNativeAdView();
    }

    /**
     * Only one native container with id D may exist; it is bottom-centred, and the rendered ad
     * view goes inside it.
     */
    private void showNativeAd(NativeAd ad, String posId, int height) {
        Activity activity = holderActivity;
        if (activity == null) {
            Logger.log("showNative holderActivity is null");
            return;
        }
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        if (decorView.findViewById(R.id.D) != null) {
            Logger.log("already show native");
            return;
        }
        FrameLayout adContainer = new FrameLayout(activity);
        adContainer.setId(R.id.D);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                height <= 0 ? FrameLayout.LayoutParams.WRAP_CONTENT : height);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        decorView.addView(adContainer, params);
        BottomNativeAdView adView = new BottomNativeAdView(activity);
        adView.findViewById(R.id.b).setOnClickListener(this::onNativeCloseClicked);
        adContainer.addView(adView.render(ad, posId, new AdEventAdapter() {
            @Override
            public void onAdShow(String adType, String posId, String requestId) {
                super.onAdShow(adType, posId, requestId);
                // Each shown native ad triggers a preload so the next one is ready.
                preloadNative();
            }
        }));
    }

    /**
     * Caches the sign task, resets the local ad view count from the server, and passes the result
     * to the sign task callback; errors are ignored.
     */
    public void fetchSignTask() {
        RedPacketApi.querySignTask(new ApiCallback<SignTaskResult>() {
            @Override
            public void onResponse(@NonNull SignTaskResult result) {
                signTaskResult = result;
                todayViewAdCount = result.alreadyViewAdCount;
                if (signTaskCallback != null) {
                    signTaskCallback.call(signTaskResult);
                }
            }

            @Override
            public void onError(ApiResult error) {
            }

            @Override
            public void onResponseBody(String text) {
            }
        });
    }

    public void fetchTaskList(ApiCallback<List<AmountItem>> callback) {
        RedPacketApi.queryAmountList(callback);
    }

    /**
     * On success caches the overview, replaces redPacketTotal, notifies balance listeners, stores
     * signDays, then calls the overview callback; errors leave the previous values.
     */
    public void fetchBalance() {
        RedPacketApi.queryOverview(new ApiCallback<UserOverview>() {

            @Override
            public void onResponse(@NonNull UserOverview result) {
                userOverview = result;
                redPacketTotal = result.redPacketTotal;
                notifyBalanceChanged();
                signDays = result.signDays;
                Callback<UserOverview> callback = userOverviewCallback;
                if (callback != null) {
                    callback.call(result);
                }
            }

            @Override
            public void onError(ApiResult apiError) {

            }

            @Override
            public void onResponseBody(String text) {
            }
        });
    }

    /**
     * On success the listener is told first and the sign task is then refetched; on error it
     * receives the server's messageInfo.
     */
    public void signIn(ResultListener<Boolean> listener) {
        RedPacketApi.signIn(new ApiCallback<Boolean>() {
            @Override
            public void onResponse(@NonNull Boolean value) {
                listener.onSuccess(value);
                fetchSignTask();
            }

            @Override
            public void onError(ApiResult error) {
                listener.onFail(error.messageInfo);
            }

            @Override
            public void onResponseBody(String text) {
            }
        });
    }

    /**
     * The red packet total is replaced from every reply, but the red packet callback runs only
     * when the reply reports success.
     */
    public void claimRedPacket(int signDays) {
        RedPacketApi.claimSignReward(signDays, new ApiCallback<RedPacketReward>() {
            @Override
            public void onResponse(@NonNull RedPacketReward value) {
                redPacketTotal = value.totalNumber;
                notifyBalanceChanged();
                if (value.success && redPacketCallback != null) {
                    redPacketCallback.call(value);
                }
                fetchSignTask();
            }

            @Override
            public void onError(ApiResult apiError) {

            }

            @Override
            public void onResponseBody(String text) {
            }
        });
    }

    /**
     * Ignores unsuccessful replies; the sign day callback runs only when the server says the count
     * was updated.
     */
    private void fetchSignStatus() {
        RedPacketApi.querySignStatus(new ApiCallback<SignStatus>() {
            @Override
            public void onResponse(@NonNull SignStatus result) {
                if (!result.success) {
                    return;
                }
                // 签到天数
                signDays = result.days;
                Callback<Integer> signCallback = signDayCallback;
                if (signCallback != null && result.updated) {
                    signCallback.call(result.days);
                }
                // When today is already clocked in, the ad view count is raised locally, e.g. 3
                // becomes 4, instead of asking the server; otherwise the sign task is refetched.
                if (signTaskResult!=null&&signTaskResult.todayAlreadyClockIn){
                    todayViewAdCount+=1;
                    signTaskResult.alreadyViewAdCount = todayViewAdCount;
                    if (signTaskCallback != null) {
                        signTaskCallback.call(signTaskResult);
                    }
                }else{
                    fetchSignTask();
                }
            }

            @Override
            public void onError(ApiResult error) {
            }

            @Override
            public void onResponseBody(String text) {
            }
        });
    }

    public void verifyAndBind(String cardNumber, ResultListener<String> listener) {
        // Binds the account with 0 as the second argument, the same value requestRedeem passes;
        // both outcomes refresh user info.
        CoinSdk.getInstance().bindWithdrawalAccount(cardNumber,0, new ApiCallback<Boolean>() {
            @Override
            public void onResponse(@NonNull Boolean withdrawalResult) {
                refreshUserInfo();
                listener.onSuccess("suss");
            }

            @Override
            public void onError(ApiResult error) {
                refreshUserInfo();
                doWithdrawFailResult(error, listener);
            }

            @Override
            public void onResponseBody(String text) {

            }
        });
    }

    /**
     * Codes H4026, H4027 and H4032 map to one message, H4028 to another, and any other code to a
     * general failure message.
     */
    private void doWithdrawFailResult(ApiResult error, ResultListener<String> listener) {
        String message;
        switch (error.messageInfo) {
            case "H4026":
            case "H4027":
            case "H4032":
                //姓名、身份证认证弹框
                message = appContext.getString(R.string.a0);
                break;
            case "H4028":
                //绑定提现账号弹框
                message = appContext.getString(R.string.b0);
                break;
            default:
                message = appContext.getString(R.string.X);
                break;
        }
        listener.onFail(message);
    }

    /**
     * Stores the callback and replays the cached overview at once when there is one.
     */
    public void setBalanceCallback(Callback<UserOverview> balanceCallback) {
        this.userOverviewCallback = balanceCallback;
        UserOverview userOverview = this.userOverview;
        if (userOverview != null) {
            balanceCallback.call(userOverview);
        }
    }

    public void setRewardJsonCallback(Callback<String> listener) {
        rewardJsonCallback = listener;
    }

    public void setContinueCountCallback(Callback<Integer> continueCountCallback) {
        this.continueCountCallback = continueCountCallback;
    }

    public void setAdListener(RewardedAdListener adListener) {
        this.adListener = adListener;
    }

    public void setSignTaskCallback(Callback<SignTaskResult> signTaskCallback) {
        this.signTaskCallback = signTaskCallback;
    }

    /**
     * Reads the stored "requested" flags for phone state and external storage, not the current
     * grant state.
     */
    public boolean hasRequiredPermissions() {
        return hasPermissionRequested(Manifest.permission.READ_PHONE_STATE) && hasPermissionRequested(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public int getContinueCount() {
        return continueCount;
    }

    /**
     * Keeps the continue count and the direct-view allowance from a coin reward reply, and tells
     * the registered listeners.
     */
    private void updateViewCounts(AdReportResult result) {
        // The continue count and its callback change only when the reply marks it as changed.
        if (result.continueChanged) {
            continueCount = result.continueCount;
            if (continueCountCallback != null) {
                continueCountCallback.call(result.continueCount);
            }
        }
        // The direct-view allowance is stored on every reply; each button is enabled when its
        // remaining count is above zero, e.g. directViewLeft 0 disables direct view.
        ViewCountStore.INSTANCE.setDirectViewCountLeft(result.directViewLeft);
        if (viewEnableListener != null) {
            viewEnableListener.onContinueViewEnable(result.continueViewLeft > 0);
            viewEnableListener.onDirectViewEnable(result.directViewLeft > 0);
        }
    }

    /** The withdrawal ratio shown to the player, the same one the withdrawal screen shows. */
    public String getWithdrawalPercentConfig() {
        // Returns a fixed string; no server value is read.
        return "1%";
    }

    /**
     * Only the direct-view state can be replayed at once from ViewCountStore; the continue-view
     * state comes with the next coin reward reply.
     */
    public void setViewEnableListener(ButtonStateListener listener) {
        viewEnableListener = listener;
        listener.onDirectViewEnable(ViewCountStore.INSTANCE.getDirectViewCountLeft() > 0);
    }

    /**
     * Join slots for the combined red packet and coin reward; each callback fills its own slot,
     * and the one that finds both filled delivers, after which deliverRewardResult sets both back
     * to null.
     */
    JSONObject redRewardJson = null;
    JSONObject coinRewardJson = null;

    public void startCoinReward(int coinType, int type) {
        startRewardTask(coinType, type, false);
    }

    /**
     * Wraps non-empty parts as redReward and coinsReward; red {"number":5} with an empty coin
     * object gives {"redReward":{"number":5}}, and two null or empty parts give "{}".
     */
    final void deliverRewardResult(@Nullable JSONObject redJson, @Nullable JSONObject coinJson) {
        JSONObject json = new JSONObject();
        if (redJson != null && redJson.length() > 0) {
            try {
                json.put("redReward", redJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (coinJson != null && coinJson.length() > 0) {
            try {
                json.put("coinsReward", coinJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (rewardJsonCallback != null) {
            rewardJsonCallback.call(json.toString());
        }
        // Resetting both slots lets the next combined reward start from an empty join.
        redRewardJson = null;
        coinRewardJson = null;
    }
    public void startCoinRewardAlt(int coinType, int type) {
        startRewardTask(coinType, type, true);
    }

    /**
     * Clearing nativeAdLoading first stops a pending loadNativeAd from showing after removal; the
     * container is then taken off holderActivity's decor view.
     */
    public void removeNativeAdView() {
        nativeAdLoading = false;
        FrameLayout decorView = (FrameLayout) holderActivity.getWindow().getDecorView();
        View adContainer = decorView.findViewById(R.id.D);
        if (adContainer != null) {
            decorView.removeView(adContainer);
        }
    }

    /**
     * Reads app.build.channel from the application meta-data; an unknown package leaves channel as
     * it was, and only a non-empty result stops later lookups.
     */
    public String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            try {
                String pkg = appContext.getPackageName();
                channel =appContext.getPackageManager().getApplicationInfo(pkg,
                        PackageManager.GET_META_DATA).metaData.getString("app.build.channel");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return channel;
    }

    /**
     * Logged in means CoinSdk holds a non-empty access token; no server check is made.
     */
    public boolean isLogin() {
        boolean authorized =!TextUtils.isEmpty(CoinSdk.getInstance().getAccessToken());
        Logger.log("JsonRequest GameRewardSdk isLogin " + authorized);
        return authorized;
    }

    public void setAppContext(Context appContext) {
        this.appContext = appContext;
    }

    public void flushReport() {
        ReportManager.getInstance().flush();
    }

    /**
     * Login is needed when CoinSdk is not yet initialised or when its app type is anything other
     * than NO_LOGIN.
     */
    public boolean needsLogin() {
        return !CoinSdk.getInstance().isInitialized() || CoinSdk.getInstance().getApkType()!= AppType.NO_LOGIN;
    }

    /**
     * Picks the flow by coinType: 0 only shows an ad, 1 adds a red packet, 2 a coin reward, 3
     * both; doubleFlag makes the coin JSON carry the balloon amount. Other values do nothing.
     */
    private void startRewardTask(int coinType, int type, boolean doubleFlag) {
        switch (coinType) {
            case 0:
                loadAndShowAd(holderActivity, new RewardVideoListener(this.adListener));
                break;
            case 1:
                loadAndShowAd(holderActivity, new RewardVideoListener(adListener) {
                    // The red packet is requested on dismiss without checking whether the ad
                    // granted its reward.
                    @Override
                    public void onDismissed() {
                        super.onDismissed();
                        RewardRequest params = new RewardRequest();
                        params.code = "NF0001";
                        RedPacketApi.getReward(params, new ApiCallback<RedPacketReward>() {
                            @Override
                            public void onResponse(@NonNull RedPacketReward result) {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("number", result.number);
                                    deliverRewardResult(json, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                redPacketTotal = result.totalNumber;
                                notifyBalanceChanged();
                            }

                            @Override
                            public void onError(ApiResult error) {
                                Logger.log("RedPacket getReward onError " + error.toJson());
                            }

                            @Override
                            public void onResponseBody(String text) {

                            }
                        });
                    }

                    @Override
                    public void onShown() {
                        super.onShown();
                        showRewardTip();
                    }
                });
                break;
            case 2:
                loadAndShowAd(holderActivity, new RewardVideoListener(adListener) {
                    @Override
                    public void onDismissed() {
                        super.onDismissed();
                        // An ungranted reward still delivers "{}" so the reward callback hears
                        // back.
                        if (!isRewardGranted()) {
                            deliverRewardResult(null, null);
                            return;
                        }
                        // Counters are updated before the code and reward type are filled in, and
                        // the request carries all of them.
                        prepareRewardParams(adRecord, type);
                        adRecord.code = "VC0002";
                        adRecord.rewardType = 4;
                        CoinSdk.getInstance().requestReward(adRecord, new ApiCallback<AdReportResult>() {
                            @Override
                            public void onResponse(@NonNull AdReportResult result) {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("number", doubleFlag ? result.balloon : result.coin);
                                    deliverRewardResult(null, json);
                                    showTips(json);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Totals are increased and saved after the JSON is delivered, then
                                // the view counts are applied.
                                coinTotal += result.coin;
                                balloonTotal += result.balloon;
                                notifyBalanceChanged();
                                CoinStore.saveCoinTotal(coinTotal);
                                updateViewCounts(result);
                            }

                            @Override
                            public void onError(ApiResult error) {
                                Logger.log("Coin getReward onError " + error.toJson());
                                if (!TextUtils.isEmpty(error.clientMessage)) {
                                    ToastUtil.showText(error.clientMessage);
                                }
                                deliverRewardResult(null, null);
                            }

                            @Override
                            public void onResponseBody(String text) {

                            }
                        });
                    }

                    @Override
                    public void onShown() {
                        super.onShown();
                        showRewardTip();
                    }
                });
                break;
            case 3:
                // CoinRewardTask issues the red packet request and, if the reward was granted, the
                // coin request; the shared slots join their replies.
                loadAndShowAd(holderActivity, new CoinRewardTask(this, adListener, type, doubleFlag));
                break;
        }
    }

    public void refreshSignStatus() {
        fetchSignStatus();
    }

    /**
     * Fills the red slot from the reply; delivery and the balance notification happen here only
     * when the coin slot is already filled.
     */
    private static class RedPacketRewardCallback implements ApiCallback<RedPacketReward> {
        private final CoinRewardTask task;

        RedPacketRewardCallback(CoinRewardTask task) {
            this.task = task;
        }

        @Override
        public void onResponse(@NonNull RedPacketReward result) {
            task.manager.redPacketTotal = result.totalNumber;
            try {
                task.manager.redRewardJson = new JSONObject();
                task.manager.redRewardJson.put("number", result.number);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (task.manager.redRewardJson != null && task.manager.coinRewardJson != null) {
                task.manager.deliverRewardResult(task.manager.redRewardJson, task.manager.coinRewardJson);
                task.manager.notifyBalanceChanged();
            }
        }

        @Override
        public void onError(ApiResult error) {
            Logger.log("RedPacket getReward onError " + error.toJson());
            // An empty object still fills the slot so the join can finish; deliverRewardResult
            // leaves it out of the JSON.
            task.manager.redRewardJson = new JSONObject();
            if (task.manager.redRewardJson != null && task.manager.coinRewardJson != null) {
                task.manager.deliverRewardResult(task.manager.redRewardJson, task.manager.coinRewardJson);
                task.manager.notifyBalanceChanged();
            }
        }

        @Override
        public void onResponseBody(String text) {

        }


    }

    /**
     * Adds the reward to the totals and saves the coin total before the join check, so the sums
     * are right even before listeners are notified.
     */
    private static class CoinRewardCallback implements ApiCallback<AdReportResult> {
        private final CoinRewardTask task;

        CoinRewardCallback(CoinRewardTask task) {
            this.task = task;
        }

        @Override
        public void onResponse(@NonNull AdReportResult result) {
            task.manager.coinTotal += result.coin;
            task.manager.balloonTotal += result.balloon;
            CoinStore.saveCoinTotal(task.manager.coinTotal);
            try {
                task.manager.coinRewardJson = new JSONObject();
                task.manager.coinRewardJson.put("number", task.useAlt ? result.balloon : result.coin);
                task.manager.showTips(task.manager.coinRewardJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (task.manager.redRewardJson != null && task.manager.coinRewardJson != null) {
                task.manager.deliverRewardResult(task.manager.redRewardJson, task.manager.coinRewardJson);
                task.manager.notifyBalanceChanged();
            }
            // View counts are applied on every successful reply, whether or not the join completed
            // here.
            task.manager.updateViewCounts(result);
        }

        @Override
        public void onError(ApiResult error) {
            Logger.log("Coin getReward onError " + error.toJson());
            if (!TextUtils.isEmpty(error.clientMessage)) {
                ToastUtil.showText(error.clientMessage);
            }
            // An empty coin slot lets the red packet reply finish the join without a coin part.
            task.manager.coinRewardJson = new JSONObject();
            if (task.manager.redRewardJson != null && task.manager.coinRewardJson != null) {
                task.manager.deliverRewardResult(task.manager.redRewardJson, task.manager.coinRewardJson);
                task.manager.notifyBalanceChanged();
            }
        }

        @Override
        public void onResponseBody(String text) {

        }


    }

    /**
     * Reward listener for coin type 3: on dismiss it always starts the red packet request and, for
     * a granted reward, the coin request; for example, with the reward granted, whichever reply
     * arrives second sees both slots filled and delivers.
     */
    private static class CoinRewardTask extends RewardVideoListener {

        private final boolean useAlt;
        private final int viewType;
        private final GameRewardManager manager;

        CoinRewardTask(GameRewardManager manager, RewardedAdListener adListener, int viewType, boolean useAlt) {
            super(adListener);
            this.manager = manager;
            this.viewType = viewType;
            this.useAlt = useAlt;
        }

        @Override
        public void onShown() {
            super.onShown();
            manager.showRewardTip();
        }

        @Override
        public void onDismissed() {
            super.onDismissed();
            RewardRequest params = new RewardRequest();
            params.code = "NF0001";
            RedPacketApi.getReward(params, new RedPacketRewardCallback(this));
            // Without a granted reward the coin slot is filled with an empty object right away, so
            // the red packet reply alone completes the join.
            if (!isRewardGranted()) {
                manager.coinRewardJson = new JSONObject();
                if (manager.redRewardJson != null && manager.coinRewardJson != null) {
                    manager.deliverRewardResult(manager.redRewardJson, manager.coinRewardJson);
                    manager.notifyBalanceChanged();
                }
                return;
            }
            // Only a granted reward reaches the coin request, with counters prepared as in coin
            // type 2.
            manager.prepareRewardParams(adRecord, viewType);
            adRecord.code = "VC0002";
            adRecord.rewardType = 4;
            CoinSdk.getInstance().requestReward(adRecord, new CoinRewardCallback(this));
        }
    }

}
