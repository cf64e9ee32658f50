/*
 * Talks to a backend for ad control. It pulls block rules and turns them into platform, slot and
 * creative filters, reports each ad view or reward, learns the install's app and channel type,
 * logs in, and fetches a support contact. queryAdControl first reapplies the cached rule response,
 * then throttles on a 30-second stamp before posting, and its success handler caches the raw
 * response and calls applyAdControl. reportAdResult calls queryAdControl(2) on every call, so
 * rules refresh after ad events. queryAppType shares the static retryCount with retryRunnable,
 * which re-enters it with force set, and all persistent state lives in PrefsManager's preferences.
 */
package app.net;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ad.AdBlockList;
import adblock.AdFilter;

import callback.AppTypeListener;
import callback.TagCallback;

import com.lorsalin.coin.sdk.CoinSdk;
import com.lorsalin.coin.sdk.DeviceIdentity;
import com.lorsalin.coin.sdk.LifecycleProvider;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import util.DensityUtil;

import x1.AdReportRequest;
import x1.AdReportResult;
import x1.AppType;
import x1.ChannelType;
import x1.ServiceType;

import y1.ApiCallback;
import y1.ServiceContactCallback;

import net.valnelor.ApiResult;
import net.valnelor.JsonCallback;
import net.valnelor.JsonRequest;
import net.valnelor.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdControlManager {
    /**
     * Counts queryAppType retries scheduled by either callback. It is static and nothing in this
     * class resets it, so once it reaches 3 no further retries are posted for the life of the
     * process.
     */
    public static int retryCount;
    /**
     * A single shared instance, so removeCallbacks can cancel a pending retry before a new one is
     * posted. It passes force=true, which skips the 30-second throttle but not the 100-query cap
     * or the known-type check.
     */
    public static final Runnable retryRunnable = () -> queryAppType(true);

    //查询广告管控接口
    public static void queryAdControl(final int controlCode) {
        // Does nothing until the SDK is initialized and holds an access token.
        final CoinSdk coinSdk = CoinSdk.getInstance();
        if (!coinSdk.isInitialized()) return;
        if (TextUtils.isEmpty(coinSdk.getAccessToken())) return;

        // The cached response is reapplied on every call, even when the network query is throttled
        // below. Expiry is judged against the device clock here, so rules whose validUntil has
        // passed drop out without a request.
        String lastResult = PrefsManager.getInstance().prefs.getString("lck_lasctlcofrlt", "");
        if (!TextUtils.isEmpty(lastResult)) {
            if (coinSdk.isDebug()) Log.e("=====", "parse local ad control");
            try {
                applyAdControl(new JSONObject(lastResult), System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The stamp is written only in onSuccess, so failed requests do not throttle. Math.abs
        // lets a clock set backwards still be measured as a gap. Example: stamp 100000, now
        // 115000, so the gap is 15000 and is below 30000, and the call returns.
        long lastCtlQueryTime = PrefsManager.getInstance().prefs.getLong("lck_lasctl", 0L);
        long timeDiff = Math.abs(System.currentTimeMillis() - lastCtlQueryTime);
        if (timeDiff < 30000L) {
            if (coinSdk.isDebug()) Log.e("=====", "queryAdControl too frequently");
            return;
        }

        // Error counts are cleared when the stored stamp and the server time fall on different
        // days per DensityUtil.isSameDay. The stamp is then overwritten with the server time, so
        // the reset happens once per day change.
        long lastResetTime = PrefsManager.getInstance().prefs.getLong("lck_csjerrsnretim", 0L);
        long serverTime = coinSdk.getServerTime();
        boolean isSameDay = DensityUtil.isSameDay(lastResetTime, serverTime);
        if (!isSameDay) {
            coinSdk.clearCsjErrorCount();
        }
        PrefsManager.getInstance().prefs.edit().putLong("lck_csjerrsnretim", serverTime).apply();
        JSONObject paramJson = new JSONObject();
        try {
            JSONObject errRsnDataObj = new JSONObject();
            // Sends the current count for each reason in the stored set, which the previous
            // successful response saved. On a first run the set is empty and errRsnData goes out
            // as an empty object.
            for (String errRsn : PrefsManager.getInstance().prefs.getStringSet("lck_csjerrsnset", Collections.emptySet())) {
                errRsnDataObj.put(errRsn, coinSdk.getCsjErrorCount(errRsn));
            }
            paramJson.put("errRsnData", errRsnDataObj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The endpoint is built from controlCode through RequestParams.appendParams. The anonymous
        // subclass also overrides onResult below.
        JsonRequest request = new JsonRequest(
                RequestParams.appendParams(coinSdk.getContext(), "" + controlCode),
                paramJson,
                new JsonCallback() {
                    @Override
                    public void onSuccess(@NonNull Object response) {
                        // The stamp and the raw text are stored before any parsing, so a
                        // non-object response still throttles and gets cached. The next call will
                        // then fail to parse it and only print the JSONException.
                        PrefsManager.getInstance().prefs.edit().putLong("lck_lasctl", System.currentTimeMillis()).apply();
                        PrefsManager.getInstance().prefs.edit().putString("lck_lasctlcofrlt", response.toString()).apply();

                        if (response instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) response;
                            String access = jsonObject.optString("");
                            if (!access.isEmpty()) {
                                PrefsManager.getInstance().prefs.edit().putBoolean("", "".equals(access)).apply();
                            }

                            // Unlike the cached path, expiry here is compared against the stored
                            // "lck_sevtim" value. If that was never written, it defaults to 0, and
                            // every rule with a positive validUntil counts as active.
                            applyAdControl(jsonObject, PrefsManager.getInstance().prefs.getLong("lck_sevtim", 0L));

                            try {
                                // getJSONArray throws when the array is absent. The catch then
                                // leaves the previously stored reason set unchanged. Each element
                                // is stored as its toString form.
                                JSONArray ary = jsonObject.getJSONArray("");
                                Set<String> set = new HashSet<>();
                                for (int i = 0, s = ary.length(); i < s; ++i) {
                                    set.add(ary.get(i).toString());
                                }
                                PrefsManager.getInstance().prefs.edit().putStringSet("lck_csjerrsnset", set).apply();
                                if (coinSdk.isDebug()) Log.e("=====", "csj err reason set : " + set);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onError(ApiResult apiResp) {
                    }
                }
        ) {
            // Stores under "lck_adfbidall" either an empty string or apiResp.toJson(), depending
            // on apiResp.code.
            @Override
            public void onResult(ApiResult apiResp) {
                SharedPreferences.Editor editor;
                if (!"".equals(apiResp.code)
                        && !"".equals(apiResp.code)) {
                    editor = PrefsManager.getInstance()
                            .prefs
                            .edit()
                            .putString("lck_adfbidall", "");
                } else {
                    editor = PrefsManager.getInstance()
                            .prefs
                            .edit()
                            .putString("lck_adfbidall", apiResp.toJson());
                }
                editor.apply();
            }
        };
        request.postAsync();
    }

    /**
     * The code is concatenated into the query string without escaping, and invt is 1 for an invite
     * and 0 otherwise. Only this request clears authRequired before posting.
     */
    public static void login(String code, boolean isInvite, @NonNull JsonCallback callback) {
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("", DeviceIdentity.buildDeviceJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://api.example/api/v1/users/login?code=" + code
                + "&type=WeChat&invt="
                + (isInvite ? 1 : 0);

        JsonRequest request = new JsonRequest(
                AdUrlProvider.resolve(url),
                paramJson,
                callback
        );

        request.authRequired = false;
        request.postAsync();
    }

    /**
     * A failing element stops the loop, but the tags collected so far are still delivered. Nothing
     * happens when no tagCallback is configured.
     */
    public static void dispatchTagList(@NonNull final JSONArray tagArray) {
        TagCallback tagCallback = CoinSdk.getInstance().getConfig().tagCallback;
        if (tagCallback != null) {
            List<String> tagList = new ArrayList<>();
            try {
                for (int i = 0, size = tagArray.length(); i < size; ++i) {
                    tagList.add(tagArray.getString(i));
                }
            } catch (Exception ignored) {
            }
            tagCallback.onTags(tagList);
        }
    }

    /**
     * A rule is active only while curTime < validUntil. For example, curTime 1000 with validUntil
     * 2000 is active, while equal values are not. A missing expiry reads as 0, so that rule is
     * never active. An empty slot id blocks the whole platform; otherwise only the (platform,
     * slotId) pair is blocked.
     */
    public static void applyAdControl(@NonNull JSONObject jsonObject, long curTime) {
        try {
            Set<Pair<String, String>> forbiddenSlotIds = new HashSet<>();
            Set<String> forbiddenPlatforms = new HashSet<>();

            JSONArray platformBlockArray = jsonObject.optJSONArray("");
            if (platformBlockArray == null) {
                platformBlockArray = new JSONArray();
            }
            for (int i = 0, size = platformBlockArray.length(); i < size; ++i) {
                // A non-object element throws here and skips the rest of the method, so the
                // previously installed lists stay in force.
                JSONObject dataObject = platformBlockArray.getJSONObject(i);

                String platform = dataObject.optString("platform");
                String slotId = dataObject.optString("");
                long validUntil = dataObject.optLong("");
                if (curTime < validUntil) {
                    if (TextUtils.isEmpty(slotId)) {
                        forbiddenPlatforms.add(platform);
                    } else {
                        forbiddenSlotIds.add(new Pair<>(platform, slotId));
                    }
                }
            }
            // The current list is cleared before the new sets are installed, so rules missing from
            // the response are lifted. A JSONException in the second loop leaves the new platform
            // and slot sets installed but the old AdFilter in place.
            AdBlockList.clear(AdBlockList.current());

            AdBlockList.setForbiddenIds(forbiddenSlotIds);
            AdBlockList.setForbiddenPlatforms(forbiddenPlatforms);
            if (CoinSdk.getInstance().isDebug()) {
                Log.e("=====", "forbidden ids " + forbiddenSlotIds);
                Log.e("=====", "forbidden platforms " + forbiddenPlatforms);
            }

            Set<String> forbiddenPkgs = new HashSet<>();
            Set<String> forbiddenTitles = new HashSet<>();
            Set<String> forbiddenCompanies = new HashSet<>();
            Set<String> forbiddenAdUrlSuffixes = new HashSet<>();
            JSONArray adBlockArray = jsonObject.optJSONArray("");
            if (adBlockArray == null) {
                adBlockArray = new JSONArray();
            }
            for (int i = 0, size = adBlockArray.length(); i < size; ++i) {
                JSONObject dataObject = adBlockArray.getJSONObject(i);

                String matchType = dataObject.optString("match_type");
                String matchContent = dataObject.optString("match_ct");
                long validUntil = dataObject.optLong("");
                if (curTime < validUntil) {
                    // Unknown match types are silently ignored. ad_url entries feed the URL-suffix
                    // set of the filter.
                    switch (matchType) {
                        case "pkg":
                            forbiddenPkgs.add(matchContent);
                            break;
                        case "title":
                            forbiddenTitles.add(matchContent);
                            break;
                        case "ad_url":
                            forbiddenAdUrlSuffixes.add(matchContent);
                            break;
                        case "company":
                            forbiddenCompanies.add(matchContent);
                            break;
                    }
                }
            }
            AdBlockList.setAdFilter(new AdFilter
                    .AdFilterBuilder()
                    .setTitles(forbiddenTitles)
                    .setPackages(forbiddenPkgs)
                    .setAdUrls(forbiddenAdUrlSuffixes)
                    .setCompanies(forbiddenCompanies)
                    .build());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on CoinSdk.executor and calls back on the main handler in every outcome. It returns the
     * chosen contact, or an empty string on a non-200 status or any exception. OUT service types
     * read "service_qq_w" and all others read "service_qq".
     */
    public static void fetchServiceContact(@NonNull final ServiceType sType, @NonNull final ServiceContactCallback callback) {
        CoinSdk.executor.execute(() -> {
            try {
                URL url = new URL(AdUrlProvider.resolve("https://res.example/config/customer_service.json"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setInstanceFollowRedirects(true);
                connection.setRequestProperty("connection", "keep-alive");
                connection.setRequestProperty("Content-Encoding", "identity");
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.setRequestProperty("Charset", "UTF-8");
                connection.connect();

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String responseJson = StreamUtils.readString(connection.getInputStream());
                    JSONObject json = new JSONObject(responseJson);
                    String key = (sType == ServiceType.OUT) ? "service_qq_w" : "service_qq";
                    String[] services = json.getString(key).split(",");
                    // Picks uniformly from the comma-separated list. For "a,b,c", nextInt(3)
                    // yields 0 to 2. An empty entry such as the middle of "a,,b" can be picked; it
                    // is then delivered but not cached.
                    int serviceIndex = new Random().nextInt(services.length);
                    final String service = services[serviceIndex];
                    if (!TextUtils.isEmpty(service)) {
                        PrefsManager.getInstance().putString("lck_custsev_" + sType.name(), service);
                    }
                    CoinSdk.getInstance().getMainHandler().post(() -> {
                        if (CoinSdk.getInstance().isDebug()) Log.e("=====", "getServiceContact " + service);
                        callback.onContact(service);
                    });
                } else {
                    CoinSdk.getInstance().getMainHandler().post(() -> callback.onContact(""));
                }
            } catch (Exception e) {
                e.printStackTrace();
                CoinSdk.getInstance().getMainHandler().post(() -> callback.onContact(""));
            }
        });
    }

    /**
     * Builds one flat JSON body. The extra entries and then the lifecycle stats are put after the
     * fixed fields, so they overwrite any fixed key with the same name. ptype is 2 for reward
     * reports, 1 for action reports, and absent otherwise.
     */
    public static void reportAdResult(final AdReportRequest req, @Nullable String verifyToken, @Nullable String verifyErrCode, @NonNull final ApiCallback<AdReportResult> callback) {
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("reqId", req.transId);
            paramJson.put("taskCode", req.code);
            paramJson.put("adPid", req.aid);
            paramJson.put("", req.slotId);
            paramJson.put("", req.adSource);
            paramJson.put("", req.adFlag);
            paramJson.put("vdur", req.duration);

            paramJson.put("", req.viewLabel);
            paramJson.put("", req.viewSource);
            paramJson.put("", req.viewState);
            paramJson.put("cvValid", req.verified);
            paramJson.put("cvCode", req.cvCode);
            paramJson.put("caseType", req.viewType);
            paramJson.put("continueViewContinueShowNum", req.continueViewCount);
            paramJson.put("continueViewInterruptShowNum", req.interruptViewCount);
            paramJson.put("directViewShowNum", req.directViewCount);
            if (req.extra != null) {
                for (Map.Entry<String, Object> entry : req.extra.entrySet()) {
                    paramJson.put(entry.getKey(), entry.getValue());
                }
            }
            for (Map.Entry<String, Object> entry : LifecycleProvider.buildStatsMap().entrySet()) {
                paramJson.put(entry.getKey(), entry.getValue());
            }

            // The verify fields are added only when a token or an error code is given, and
            // vcSuccess is true exactly when the token is non-null. With org.json, putting a null
            // vcToken removes that key rather than storing null.
            if (verifyToken != null || verifyErrCode != null) {
                paramJson.put("vcSuccess", verifyToken != null);
                paramJson.put("vcToken", verifyToken);
                if (!TextUtils.isEmpty(verifyErrCode)) {
                    paramJson.put("vcErrCode", verifyErrCode);
                }
            }

            if (req.adDetail != null) {
                paramJson.put("", req.detailCode());
                paramJson.put("", req.detailLabel());
                paramJson.put("", req.detailKey());
            }

            paramJson.put("subAdPid", req.subAdPid);
            if (req instanceof AdReportRequest.RewardReportRequest) {
                AdReportRequest.RewardReportRequest rewardReq = (AdReportRequest.RewardReportRequest) req;
                paramJson.put("ptype", 2);
                paramJson.put("rewardType", rewardReq.rewardType);
                paramJson.put("redenv", rewardReq.redenv);
                paramJson.put("baseAmount", rewardReq.baseAmount);
                paramJson.put("round", rewardReq.round);
            } else if (req instanceof AdReportRequest.ActionReportRequest) {
                AdReportRequest.ActionReportRequest viewReq = (AdReportRequest.ActionReportRequest) req;
                paramJson.put("ptype", 1);
                paramJson.put("actionType", viewReq.actionType);
                paramJson.put("hasClick", viewReq.hasClick);
                paramJson.put("ctoken", viewReq.ctoken);
                paramJson.put("arpuChannel", viewReq.arpuChannel);
                paramJson.put("beginTime", viewReq.beginTime);
            }
            paramJson.put("", DeviceIdentity.buildDeviceJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://api.example/api/v1/task/adar";
        JsonRequest request = new JsonRequest(
                AdUrlProvider.resolve(url),
                paramJson,
                new JsonCallback() {
                    @Override
                    public void onSuccess(@NonNull Object response) {
                        if (response instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) response;

                            // The interval is read in seconds and stored in milliseconds, together
                            // with an elapsedRealtime start. For example, 30 becomes 30000. A
                            // non-positive value zeroes both entries.
                            long interval = jsonObject.optLong("", 0);
                            if (interval > 0) {
                                PrefsManager.getInstance().prefs.edit().putLong("", SystemClock.elapsedRealtime()).apply();
                                PrefsManager.getInstance().prefs.edit().putLong("", interval * 1000).apply();
                            } else {
                                PrefsManager.getInstance().prefs.edit().putLong("", 0).apply();
                                PrefsManager.getInstance().prefs.edit().putLong("", 0).apply();
                            }

                            boolean verifySuccess = jsonObject.optBoolean("vcVerify", false);
                            PrefsManager.getInstance().prefs.edit().putBoolean("", verifySuccess).apply();

                            AdReportResult result = AdReportResult.fromJson(jsonObject);
                            callback.onResponse(result);
                        }
                        // Runs for every success, including non-object responses, which skip
                        // onResponse.
                        callback.onResponseBody(response.toString());
                    }

                    @Override
                    public void onError(ApiResult apiResp) {
                        callback.onError(apiResp);
                    }
                }
        );

        request.postAsync();

        // Fires right after posting, without waiting for the report's response. queryAdControl's
        // own 30-second stamp limits how often this reaches the network.
        AdControlManager.queryAdControl(2);
    }

    /**
     * Stops once both app type and channel type are known, or once 100 queries are recorded. force
     * bypasses only the time throttle.
     */
    public static void queryAppType(final boolean force) {
        final CoinSdk coinSdk = CoinSdk.getInstance();
        if (!coinSdk.isInitialized())
            return;
        if (TextUtils.isEmpty(coinSdk.getAccessToken()))
            return;

        if (coinSdk.getApkType() != AppType.UNKNOWN && coinSdk.getBuyType() != ChannelType.UNKNOWN)
            return;

        // The counter is incremented only on the success path, so failed requests never count
        // toward the cap of 100. Error retries are bounded by retryCount instead.
        int queryCount = PrefsManager.getInstance().prefs.getInt("", 0);
        if (queryCount >= 100) {
            if (coinSdk.isDebug())
                Log.e("=====", "queryAppType max query");
            return;
        }
        if (!force) {
            long lastQueryTime = PrefsManager.getInstance().prefs.getLong("", 0);
            long timeDiff = Math.abs(System.currentTimeMillis() - lastQueryTime);
            if (timeDiff < 30000L) {
                if (coinSdk.isDebug()) Log.e("=====", "queryAppType too frequently");
                return;
            }
        }

        String url = "https://api.example/api/v1/users/dt?retryCount="
                + queryCount;
        JsonRequest request = new JsonRequest(
                AdUrlProvider.resolve(url),
                new JSONObject(),
                new JsonCallback() {
                    @Override
                    public void onSuccess(@NonNull Object response) {
                        boolean needRetry = false;
                        CoinSdk coinSdk = CoinSdk.getInstance();
                        AppTypeListener appTypeListener = coinSdk.getConfig().appTypeListener;
                        if (response instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) response;
                            String appTypeValue = jsonObject.optString("");
                            AppType serverAppType = null;
                            if ("".equals(appTypeValue)) {
                                serverAppType = AppType.N;
                            } else if ("".equals(appTypeValue)) {
                                serverAppType = AppType.Y;
                            }

                            // The server type is persisted by ordinal. The listener hears only
                            // when it differs from the local type. An unrecognized value schedules
                            // a retry instead.
                            if (serverAppType != null) {
                                AppType localAppType = coinSdk.getApkType();
                                PrefsManager.getInstance().prefs.edit().putInt("", serverAppType.ordinal()).apply();
                                if (localAppType != serverAppType && appTypeListener != null) {
                                    appTypeListener.onAppType(serverAppType);
                                }
                            } else {
                                needRetry = true;
                            }

                            String channelTypeValue = jsonObject.optString("");
                            if ("".equals(channelTypeValue)) {
                                ChannelType channelType = ChannelType.Y;
                                ChannelType localChannelType = coinSdk.getBuyType();
                                PrefsManager.getInstance().prefs.edit().putInt("", channelType.ordinal()).apply();
                                if (localChannelType != channelType && appTypeListener != null) {
                                    appTypeListener.onChannelType(channelType);
                                }
                            } else {
                                needRetry = true;
                            }
                        }
                        // Both the stamp and the counter are written after any success, even when
                        // the response is not a JSON object.
                        PrefsManager.getInstance().prefs.edit().putLong("", System.currentTimeMillis()).apply();
                        PrefsManager.getInstance().prefs.edit().putInt("", queryCount + 1).apply();
                        // Retries wait 10 seconds. The pending runnable is removed first, so at
                        // most one retry is queued at a time.
                        if (needRetry) {
                            if (retryCount < 3) {
                                retryCount++;
                                CoinSdk.getInstance().getMainHandler().removeCallbacks(retryRunnable);
                                CoinSdk.getInstance().getMainHandler().postDelayed(retryRunnable, 10000);
                            }
                        }
                    }

                    @Override
                    public void onError(ApiResult apiResp) {
                        // Failures use the same bounded retry as onSuccess, but they neither write
                        // the stamp nor advance the query counter.
                        if (retryCount < 3) {
                            retryCount++;
                            CoinSdk.getInstance().getMainHandler().removeCallbacks(retryRunnable);
                            CoinSdk.getInstance().getMainHandler().postDelayed(retryRunnable, 10000);
                        }
                    }
                }
        );

        request.postAsync();
    }
}
