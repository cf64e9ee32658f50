/*
 * Process-wide singleton that sets up device and risk checks, reports ad rewards, calls the
 * withdrawal API and caches state in preferences. init stores the application context and config,
 * then requests the OAID and starts DeviceIdentity. It then starts the Turing engine under
 * TuringSdk.lock, loads the forbidden tag list, queries ad control and app type, registers a
 * package-added receiver and registers a state provider with AdBlockList. Network methods build a
 * JSON body, often with DeviceIdentity.buildDeviceJson under "tpId", resolve the URL through
 * AdUrlProvider and post asynchronously, and the typed result goes to an ApiCallback. Most getters
 * read "lck_" keys from PrefsManager. Methods that use the context need init or setContext to have
 * run first.
 */
package com.lorsalin.coin.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.milavia.openid.sdk.FunOpenIDSdk;

import ad.AdBlockList;
import j0.StateProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.AdControlManager;
import app.net.AdUrlProvider;
import app.net.BaseTuringConfig;
import app.net.ChannelRegistry;
import app.net.ConfigHolder;
import app.net.DefaultLogger;
import app.net.DefaultRiskListener;
import app.net.DeviceUtils;
import app.net.EventTracker;
import app.net.OaidCallback;
import app.net.PackageReceiver;
import app.net.PrefsManager;
import app.net.ResponseCallbackAdapter;
import app.net.TuringSdk;

import x1.AdReportRequest;
import x1.AdReportResult;
import x1.AppType;
import x1.ChannelType;
import x1.RewardResult;
import x1.ServiceType;
import x1.UserInfo;
import x1.WithdrawalInfo;
import x1.WithdrawalRecord;
import x1.WithdrawalResult;

import y1.ApiCallback;
import y1.ServiceContactCallback;

import net.valnelor.ApiResult;
import net.valnelor.JsonRequest;

import com.google.gson.reflect.TypeToken;

public class CoinSdk {
    /**
     * Copied into builder.appId in init; because it is zero, the channelId > 0 check during start
     * leaves ChannelRegistry.channelId as it was.
     */
    private static final int TURING_CHANNEL_ID = 0;
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile CoinSdk instance;
    /**
     * Bound to the main looper, so work posted through getMainHandler runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until init; getConfig builds a default config while it is null.
     */
    private CoinSdkConfig config;
    /**
     * Copied from config.debug in init and gates logging in increaseCsjErrorCount; getApkType and
     * getBuyType check getConfig().debug instead.
     */
    public boolean debug = false;
    private String channel;
    private Context context;
    /**
     * Set at the end of init whatever init code the Turing start produced.
     */
    private boolean initialized = false;
    private boolean channelInfoEnabled = false;
    /**
     * Shared pool; DeviceIdentity runs risk engine init and token fetches on it too.
     */
    public static ExecutorService executor=Executors.newCachedThreadPool();
    /**
     * In-memory copy of the OAID, filled by setOaid or lazily from "lck_oaid" in getOaid.
     */
    private String oaid;
    private CoinSdk() {}
    /**
     * Stored tag JSON is handed to AdControlManager, and unparsable JSON is dropped silently. With
     * no stored list but a saved access token, an empty array is dispatched, and with neither
     * nothing is dispatched.
     */
    private void loadForbiddenList() {
        String tagList = PrefsManager.getInstance().prefs.getString("lck_forbiddplfom", "");
        if (!TextUtils.isEmpty(tagList)) {
            try {
                AdControlManager.dispatchTagList(new JSONArray(tagList));
            } catch (Exception e) {}
        } else if (!TextUtils.isEmpty(getAccessToken())) {
            AdControlManager.dispatchTagList(new JSONArray());
        }
    }
    /**
     * The outer null check skips locking once the instance exists, and the inner check stops two
     * threads that both saw null from each building one.
     */
    public static CoinSdk getInstance(){
        if (instance==null){
            synchronized (CoinSdk.class){
                if (instance==null){
                    instance=new CoinSdk();
                }
            }
        }
        return instance;
    }
    /**
     * Counts live in the separate "csj_err_reason" prefs file under "lck_csjerrsn_" plus the
     * reason, e.g. reason "timeout" at 2 is stored back as 3.
     */
    private void increaseCsjErrorCount(String reason) {
        String key = "lck_csjerrsn_" + reason;
        long previous = getCsjErrorPrefs().getLong(key);
        long count = previous + 1;
        getCsjErrorPrefs().putLong(key, count);
        if (debug) {
            Log.e("===", "increase csj error reason = " + reason + " , count = " + count);
        }
    }
    public boolean isDebug() {
        return debug;
    }
    public boolean isRooted() {
        return DeviceUtils.isRooted();
    }
    public boolean isVpnUsed() {
        return DeviceUtils.isVpnActive(context);
    }
    /**
     * Removes only the token and uid; other cached keys stay, unlike clearCache.
     */
    public void clearUserSession() {
        PrefsManager.getInstance().prefs.edit().remove("lck_acctk").apply();
        PrefsManager.getInstance().prefs.edit().remove("lck_uid").apply();
    }
    /**
     * Only platforms starting with "csj" are handled. The tracked reason is the second
     * space-separated word, e.g. "load fail 40029" gives "fail". Then every key in
     * "lck_csjerrsnset" found anywhere in the message bumps its own counter, so one message can
     * raise several counters, and with no stored set none are raised.
     */
    public void reportCsjLoadError(String platform, String adId, int code, String message) {
        if (platform != null && platform.startsWith("csj")) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("aid", adId);
            map.put("code", code);
            if (message != null) {
                String[] split = message.split(" ");
                if (split.length > 1) {
                    String reason = split[1];
                    map.put("reason", reason);
                }
            }
            EventTracker.track("csj_load_err", map);
            PrefsManager prefsManager = PrefsManager.getInstance();
            Set<String> emptySet = Collections.emptySet();
            Set<String> stringSet = prefsManager.prefs.getStringSet("lck_csjerrsnset", emptySet);
            for (String errorKey : stringSet) {
                if (message != null && message.contains(errorKey)) {
                    increaseCsjErrorCount(errorKey);
                }
            }
        }
    }
    /**
     * Repeats init's DeviceIdentity steps without callbacks; context must already be set.
     */
    public void initTokenServices() {
        DeviceIdentity.initSdk(context, null);
        DeviceIdentity.warmUp(context);
        DeviceIdentity.fetchDeviceToken(null);
    }
    /**
     * Passes false where init passes true; used after user info and reward requests.
     */
    public void refreshSessionState() {
        AdControlManager.queryAppType(false);
    }
    /**
     * refreshSessionState runs as soon as the request is queued, not after the response arrives.
     */
    public void fetchUserInfo(@NonNull  ApiCallback<UserInfo> callback) {
        String url = AdUrlProvider.resolve("https://api.example/api/v1/users");
        new JsonRequest(url, new JSONObject(), new ResponseCallbackAdapter<>(callback, UserInfo.class)).postAsync();
        refreshSessionState();
    }
    /**
     * Same path as bindWithdrawalAccount, but with an empty body.
     */
    public void fetchWithdrawalInfo(@NonNull  ApiCallback<WithdrawalInfo> callback) {
        String url= AdUrlProvider.resolve("https://api.example/api/v1/task/withdrawal");
        new JsonRequest(url,new JSONObject(),new ResponseCallbackAdapter<>(callback, WithdrawalInfo.class)).postAsync();
    }

    public void fetchWithdrawalRecords(@NonNull  ApiCallback<List<WithdrawalRecord>> callback) {
        String url=AdUrlProvider.resolve("https://api.example/api/v1/task/withdrawal/record");
        // A TypeToken keeps the generic List element type, which a class literal cannot carry, for
        // the adapter's parsing.
        new JsonRequest(url,new JSONObject(),new ResponseCallbackAdapter<>(callback, new TypeToken<List<WithdrawalRecord>>() {}.getType())).postAsync();
    }
    public void setContext(Context context){
        this.context=context;
    }
    /**
     * Writes both memory and prefs so getOaid still finds the value after a restart.
     */
    public void setOaid(String newOaid) {
        this.oaid = newOaid;
        PrefsManager.getInstance().prefs.edit().putString("lck_oaid", newOaid).apply();
    }
    /**
     * Channel 1 also sends identityType 1. A JSONException is only printed, and the request still
     * goes out with whatever fields were already put.
     */
    public void bindWithdrawalAccount(String code, int accountChannel, @NonNull ApiCallback<Boolean> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("channel", accountChannel);
            if (accountChannel == 1) {
                jsonObject.put("identityType", 1);
            }
            jsonObject.put("tpId", DeviceIdentity.buildDeviceJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = AdUrlProvider.resolve("https://api.example/api/v1/task/withdrawal");
        new JsonRequest(url, jsonObject, new ResponseCallbackAdapter<>(callback, Boolean.class)).postAsync();
    }
    /**
     * amount is left out of the body when null, and payChannel 1 adds identityType 1.
     */
    public void applyWithdrawal(@Nullable Long amount, int payChannel, @NonNull ApiCallback<WithdrawalResult> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (amount != null) {
                jsonObject.put("amount", amount);
            }
            jsonObject.put("payChannel", payChannel);
            if (payChannel == 1) {
                jsonObject.put("identityType", 1);
            }
            jsonObject.put("tpId", DeviceIdentity.buildDeviceJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = AdUrlProvider.resolve("https://api.example/api/v1/task/withdrawal/apply");
        new JsonRequest(url, jsonObject, new ResponseCallbackAdapter<>(callback, WithdrawalResult.class)).postAsync();
    }
    /**
     * Wipes the whole default prefs file, including token, uid and stored OAID; csj error counts
     * live in their own file and survive.
     */
    public void clearCache() {
        PrefsManager.getInstance().prefs.edit().clear().apply();
    }
    /**
     * Clears only the separate csj error file.
     */
    public void clearCsjErrorCount() {
        Log.e("===", "clear csj error count");
        getCsjErrorPrefs().prefs.edit().clear().apply();
    }
    public String getAccessToken() {
        return PrefsManager.getInstance().prefs.getString("lck_acctk", "");
    }
    public Context getContext(){
        return context;
    }
    @NonNull
    public AppType getApkType() {
        PrefsManager prefsManager = PrefsManager.getInstance();
        int ordinal = AppType.UNKNOWN.ordinal();
        // The stored int is taken as an AppType ordinal, and a missing key defaults to UNKNOWN.
        AppType appType = AppType.values()[prefsManager.prefs.getInt("lck_apkgtp", ordinal)];
        if (getConfig().debug) {
            Log.e("=====", "get a type " + appType);
        }
        return appType;
    }
    /**
     * Body carries the uid plus the current device identifiers under "tpId".
     */
    public void reportBehaviorReward(String uid, @NonNull ApiCallback<RewardResult> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("tpId", DeviceIdentity.buildDeviceJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = AdUrlProvider.resolve("https://api.example/api/v1/task/behaviorReward");
        new JsonRequest(url, jsonObject, new ResponseCallbackAdapter<>(callback, RewardResult.class)).postAsync();
    }

    @NonNull
    public ChannelType getBuyType() {
        PrefsManager prefsManager = PrefsManager.getInstance();
        int ordinal = ChannelType.UNKNOWN.ordinal();
        // Same ordinal scheme as getApkType, using ChannelType and "lck_apkgbuytp".
        ChannelType channelType = ChannelType.values()[prefsManager.prefs.getInt("lck_apkgbuytp", ordinal)];
        if (getConfig().debug) {
            Log.e("=====", "get b type " + channelType);
        }
        return channelType;
    }
    public CoinSdkConfig getConfig(){
        // The default is not stored, so each call before init builds a new one.
        return config!=null?config: new CoinSdkConfig.Builder().build();
    }
    public PrefsManager getCsjErrorPrefs() {
        // Opens the separate prefs file on each call.
        return PrefsManager.open("csj_err_reason", Context.MODE_PRIVATE);
    }
    public long getCsjErrorCount(String reason) {
        return getCsjErrorPrefs().getLong("lck_csjerrsn_" + reason);
    }
    @Nullable
    public ApiResult getAdFeedbackConfig() {
        String json = PrefsManager.getInstance().prefs.getString("lck_adfbidall", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                return ApiResult.fromJson(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    public Handler getMainHandler() {
        return this.mainHandler;
    }
    public String getOaid() {
        // Only an empty in-memory value triggers a reload, and it stays "" if nothing was ever
        // stored.
        if (TextUtils.isEmpty(oaid)) {
            oaid =PrefsManager.getInstance().prefs.getString("lck_oaid", "");
        }
        return oaid;
    }
    public long getServerTime() {
        // 0 when no server time has been stored.
        return PrefsManager.getInstance().prefs.getLong("lck_sevtim", 0);
    }


    /**
     * A pending captcha flag diverts one call to the captcha screen. The flag is cleared first, so
     * the next call reports normally; this call is reported once the captcha answers, with its
     * token or error code. NEW_TASK is needed because the stored context may not be an Activity.
     */
    public void requestReward(AdReportRequest request, @NonNull ApiCallback<AdReportResult> callback) {
        if (PrefsManager.getInstance().prefs.getBoolean("lck_rvndcapa", false)) {
            PrefsManager.getInstance().prefs.edit().putBoolean("lck_rvndcapa", false).apply();
            // Captcha.callback is a single static slot, so a later diverted call replaces this
            // one.
            Captcha.callback = new CaptchaCallback() {
                @Override
                public void onToken(String token) {
                    AdControlManager.reportAdResult(request, token, null, callback);
                }

                @Override
                public void onError(String errCode) {
                    AdControlManager.reportAdResult(request, null, errCode, callback);
                }
            };
            Context context = CoinSdk.getInstance().getContext();
            Intent intent = new Intent(context, Captcha.CaptchaActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            AdControlManager.reportAdResult(request, null, null, callback);
        }

        // Runs on both paths, and on the captcha path it runs before the captcha has answered.
        refreshSessionState();
    }
    public String getChannelCode() {
        // Cached after the first successful read of the "sdk.coin.vn" meta-data; if the lookup
        // fails the field stays empty and the next call tries again.
        if (TextUtils.isEmpty(channel)) {
            try {
                String packageName = context.getPackageName();
                channel=context.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_META_DATA).metaData.getString("sdk.coin.vn");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return channel;
    }
    public void getCustomSetting(@NonNull ServiceType serviceType, @NonNull ServiceContactCallback serviceContactCallback) {
        PrefsManager prefsManager = PrefsManager.getInstance();
        // The key is built from the enum name, e.g. "lck_custsev_" plus serviceType.name(); a
        // cache miss passes the callback on to the remote fetch.
        StringBuilder key = new StringBuilder("lck_custsev_");
        key.append(serviceType.name());
        String contact = prefsManager.prefs.getString(key.toString(), "");
        if (!TextUtils.isEmpty(contact)) {
            serviceContactCallback.onContact(contact);
        } else {
            AdControlManager.fetchServiceContact(serviceType, serviceContactCallback);
        }
    }
    public long getUid() {
        // 0 when no user is stored.
        return PrefsManager.getInstance().prefs.getLong("lck_uid", 0);
    }
    public void init(Application application, CoinSdkConfig config){
        this.context=application;
        this.config=config;
        debug=config.debug;
        // The OAID arrives later through OaidCallback; nothing below waits for it.
        FunOpenIDSdk.getOaid(application, new OaidCallback(application));
        DeviceIdentity.initSdk(application, null);
        DeviceIdentity.warmUp(application);
        DefaultLogger defaultLogger = new DefaultLogger();
        TuringConfig.Builder builder = new TuringConfig.Builder(application, defaultLogger);
        builder.appId = TURING_CHANNEL_ID;
        builder.riskListener = new DefaultRiskListener(application);
        BaseTuringConfig turingConfig = new TuringConfig(builder);
        // Published before the start attempt so the banner below can read it as TuringSdk.config.
        TuringSdk.config = turingConfig;
        AtomicBoolean initializing = TuringSdk.initializing;
        // Early snapshot only; the flag is checked again under the lock.
        boolean alreadyInitializing = initializing.get();
        int initCode = 0;
        // Start the Turing SDK unless a start is already running
        if (!alreadyInitializing) {
            // Builds a diagnostic banner for the log; it has no effect on the start below.
            StringBuilder version = new StringBuilder();
            version.append(String.format(Locale.getDefault(), "TuringFD v%d", 74));
            version.append(" (95658355465D796A");
            version.append(", base");
            version.append(", b0f0c3e");
            StringBuilder features = new StringBuilder();
            if (features.toString().length() > 0) {
                features.append(";");
            }
            features.append("rfr");
            if (features.toString().length() > 0) {
                features.append(";");
            }
            String featureList = features.append("rs").toString();
            if (!TextUtils.isEmpty(featureList)) {
                version.append(", ");
                version.append(featureList);
            }
            version.append(", ");
            StringBuilder protocols = new StringBuilder();
            if (protocols.toString().length() > 0) {
                protocols.append(";");
            }
            version.append(protocols.append("wup").toString());
            version.append(String.format(Locale.getDefault(), ", compiled %s)", "2022_03_31_19_25_23"));
            BaseTuringConfig current = TuringSdk.config;
            if (current != null) {
                version.append(" [");
                StringBuilder details = new StringBuilder();
                String urlPart = "url(" + current.token + ")";
                if (details.toString().length() > 0) {
                    details.append(";");
                }
                details.append(urlPart);
                String channelPart = "c(" + current.appId + ")";
                if (details.toString().length() > 0) {
                    details.append(";");
                }
                details.append(channelPart);
                if (current.extended) {
                    if (details.toString().length() > 0) {
                        details.append(";");
                    }
                    details.append("ext");
                }
                version.append(details.toString());
                version.append("]");
            }
            Log.i("TuringFdJava", version.toString());
            // The lock keeps concurrent init calls from starting the engine twice.
            synchronized (TuringSdk.lock) {
                int channelId = turingConfig.appId;
                if (channelId > 0) {
                    ChannelRegistry.channelId = channelId;
                }
                AtomicBoolean sdkInitialized = TuringSdk.initialized;
                // An already running engine only gets the new config applied.
                if (sdkInitialized.get()) {
                    TuringSdk.applyConfig(turingConfig);
                } else if (!initializing.get()) {
                    initializing.set(true);
                    // Certificate check, then start; the first non-zero result becomes initCode.
                    int result = TuringSdk.verifyCert(turingConfig);
                    if (result == 0) {
                        result = TuringSdk.start(turingConfig);
                        if (result == 0) {
                            // Even a successful start counts as failed with -10018 when no channel
                            // has been registered.
                            if (ChannelRegistry.channelId == 0) {
                                Log.e("TuringFdJava", "pleace input valid channel !");
                                sdkInitialized.set(false);
                                initCode = -10018;
                            } else {
                                ConfigHolder.instance.config = turingConfig;
                                TuringSdk.applyConfig(turingConfig);
                                sdkInitialized.set(true);
                                initializing.set(false);
                            }
                        } else {
                            sdkInitialized.set(false);
                            initCode = result;
                        }
                    } else {
                        sdkInitialized.set(false);
                        initCode = result;
                    }
                    // A failed start lets a later init try again.
                    initializing.set(false);
                }
            }
        }
        Log.e("===", "TuringSDK init code = " + initCode);
        // initCode also stays 0 when another start was already running or the engine was already
        // initialized, so the token fetch runs in those cases too.
        if (initCode == 0) {
            DeviceIdentity.fetchDeviceToken(null);
        }
        loadForbiddenList();
        this.initialized = true;
        AdControlManager.queryAdControl(1);
        AdControlManager.queryAppType(true);
        // A failure to register the receiver is swallowed so init still completes.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
            intentFilter.addDataScheme("package");
            application.registerReceiver(new PackageReceiver(), intentFilter);
        } catch (Exception e) {}
        // getState reads the token and each device check fresh on every call, so it needs a valid
        // context.
        AdBlockList.register(new StateProvider() {
            @Override
            public JSONObject getState() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("at", getAccessToken());
                    jsonObject.put("s_ab", isAdbEnabled() ? 1 : 0);
                    jsonObject.put("s_vn", isVpnUsed() ? 1 : 0);
                    jsonObject.put("s_ally", isHooked() ? 1 : 0);
                    jsonObject.put("s_rt", isRooted() ? 1 : 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }
        });
    }
    public boolean isAdbEnabled() {
        // Missing setting counts as 0, i.e. disabled.
        return Settings.Secure.getInt(context.getContentResolver(), "adb_enabled", 0) != 0;
    }
    public boolean isHooked() {
        return DeviceUtils.isHookedDevice(context);
    }
    public boolean isRewardEnabled() {
        // Defaults to enabled when never stored.
        return PrefsManager.getInstance().prefs.getBoolean("lck_fkrwenble", true);
    }
    public boolean isInitialized() {
        return initialized;
    }
    /**
     * Marks that a channel info file is present.
     */
    public void enableChannelInfo() {
        channelInfoEnabled = true;
    }
    /**
     * Counts an ad show for the stats sent with each ad report.
     */
    public void notifyAdShown() {
        LifecycleProvider.onAdShown();
    }
}
