// Stand-in for the ad SDK (the ad aggregator its log lines call "FunAdSdk"): the one facade the app loads,
// shows and blocks ads through. It has no network behind it: every allowed load fills with a plain
// placeholder ad from the platform PLATFORM.
package ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.milavia.ad.sdk.NativeAd;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import adblock.AdFilter;
import adinfo.AdExtraInfo;
import adkit.AdItem;
import adkit.ErrorCodes;
import j0.StateProvider;
import listener.AdInteractionListener;

/**
 * How a user (or a test) handles a shown placeholder ad:
 * - the ad view carries the tag "ad_view": performClick() on it reports a click;
 * - its close control carries the tag "ad_close": performClick() on it removes the ad and reports the close.
 *   A rewarded video (shown with an AdInteractionListener) reports onRewardVerify first, then onAdClose.
 * Full-screen ads (show with a null container: rewarded video, interstitial, full-screen video) sit over
 * activity.findViewById(android.R.id.content), e.g.
 * activity.getWindow().getDecorView().findViewWithTag("ad_close").performClick().
 * Splash and banner ads go into the given container. Load results and the init callback arrive on the main
 * looper; show reports onAdShow at once. Readiness is "loaded and not yet shown or taken".
 * A load fails (onError) for an empty slot id, or when the block list forbids PLATFORM, the pair
 * (PLATFORM, slot id), or the ad filter matches the placeholder (its title is TITLE).
 */
public class AdBlockList {
    public static final String PLATFORM = "standin";
    public static final String TITLE = "AD";

    public interface AdInitCallback {
        void onModulesInitComplete();

        void onComplete();
    }

    private static final AdBlockList INSTANCE = new AdBlockList();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile boolean initialized;
    private static AdConfig config;
    private static BasePriceAdCallback priceCallback;
    private static StateProvider stateProvider;
    private static String uid;

    private final Set<String> ready = Collections.synchronizedSet(new HashSet<>());
    private volatile Set<Pair<String, String>> forbiddenIds = new HashSet<>();
    private volatile Set<String> forbiddenPlatforms = new HashSet<>();
    private volatile AdFilter adFilter;

    public static void init(AdConfig adConfig, BasePriceAdCallback callback, AdInitCallback initCallback) {
        config = adConfig;
        priceCallback = callback;
        initialized = true;
        log("init app " + adConfig.appId + " channel " + adConfig.channel);
        if (initCallback != null) {
            MAIN.post(() -> {
                initCallback.onModulesInitComplete();
                initCallback.onComplete();
            });
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady() {
        return initialized;
    }

    public static AdBlockList getInstance() {
        return INSTANCE;
    }

    public static AdBlockList getAdProvider() {
        return INSTANCE;
    }

    public static AdBlockList current() {
        return INSTANCE;
    }

    public static void clear(AdBlockList list) {
        list.forbiddenIds = new HashSet<>();
        list.forbiddenPlatforms = new HashSet<>();
        list.adFilter = null;
    }

    public static void setForbiddenIds(Set<Pair<String, String>> ids) {
        INSTANCE.forbiddenIds = new HashSet<>(ids);
    }

    public static void setForbiddenPlatforms(Set<String> platforms) {
        INSTANCE.forbiddenPlatforms = new HashSet<>(platforms);
    }

    public static void setAdFilter(AdFilter filter) {
        INSTANCE.adFilter = filter;
    }

    /** 1 when the block list keeps this slot from being filled, else 0. */
    public static int getBlockState(String posId) {
        return INSTANCE.isBlocked(posId) ? 1 : 0;
    }

    public static void setUid(String id) {
        uid = id;
    }

    public static void register(StateProvider provider) {
        stateProvider = provider;
    }

    private boolean isBlocked(String posId) {
        AdFilter filter = adFilter;
        return forbiddenPlatforms.contains(PLATFORM) || forbiddenIds.contains(new Pair<>(PLATFORM, posId))
                || (filter != null && filter.blocks(TITLE, null, null, null));
    }

    public void load(Context context, AdRequest request, AdLoadListener listener) {
        String posId = request.posId;
        MAIN.post(() -> {
            String error = posId == null || posId.isEmpty() ? "empty slot id" : isBlocked(posId) ? "blocked" : null;
            if (error != null) {
                log("load " + posId + " error " + error);
                if (priceCallback != null) {
                    priceCallback.onAdLoadError("", posId, posId, 0, -1, error);
                }
                listener.onError(posId);
                return;
            }
            ready.add(posId);
            listener.onAdLoaded(posId);
        });
    }

    public void loadAd(Context context, AdRequest request, AdLoadListener listener) {
        load(context, request, listener);
    }

    public boolean isReady(String posId) {
        return ready.contains(posId);
    }

    public boolean isAdReady(String posId) {
        return isReady(posId);
    }

    public boolean hasCache(String posId) {
        return isReady(posId);
    }

    public void destroy(String posId) {
        ready.remove(posId);
    }

    public NativeAd getNativeAd(Context context, String posId) {
        if (!ready.remove(posId)) {
            return null;
        }
        return new NativeAd(new AdItem(TITLE, placeholder(context, false)), () -> shown("Native", posId));
    }

    public void show(Activity activity, ViewGroup container, String posId, ErrorCodes listener) {
        present(activity, container, posId, listener, null);
    }

    public void show(Activity activity, ViewGroup container, String posId, AdInteractionListener listener) {
        present(activity, container, posId, null, listener);
    }

    private void present(Activity activity, ViewGroup container, String posId, ErrorCodes events, AdInteractionListener rich) {
        if (!ready.remove(posId)) {
            if (events != null) {
                events.onAdError(posId + " not ready");
            } else {
                rich.onAdError(posId + " not ready");
            }
            return;
        }
        String adType = rich != null ? "RewardVideo" : container == null ? "FullScreen" : "Express";
        String requestId = UUID.randomUUID().toString();
        ViewGroup parent = container != null ? container : activity.findViewById(android.R.id.content);
        FrameLayout view = placeholder(activity, true);
        view.setOnClickListener(v -> {
            if (events != null) {
                events.onAdClicked(adType, posId, requestId);
            } else {
                rich.onAdClick(PLATFORM, posId, posId, "0", PLATFORM);
            }
        });
        view.findViewWithTag("ad_close").setOnClickListener(v -> {
            parent.removeView(view);
            if (events != null) {
                events.onAdClose(posId);
                return;
            }
            rich.onRewardVerify(PLATFORM, true, "reward", 1, posId, "0", requestId, requestId, 0, true, uid);
            rich.onAdClose(PLATFORM, posId, posId, 0, false, "");
        });
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shown(adType, posId);
        if (events != null) {
            events.onAdShow(adType, posId, requestId);
            return;
        }
        rich.onAdShow(PLATFORM, posId, posId, posId, requestId);
        AdExtraInfo info = new AdExtraInfo();
        info.adn = PLATFORM;
        info.adp = "0";
        info.adc = TITLE;
        info.adt = adType;
        info.adu = "";
        info.addl = "";
        rich.onAdExtraInfo(adType, info);
    }

    private static void shown(String adType, String posId) {
        log("show " + adType + " " + posId);
        if (priceCallback != null) {
            priceCallback.onAdShown(adType, posId, posId, 0);
        }
    }

    /** The placeholder ad: a coloured view with the word TITLE, and a close control when asked. */
    private static FrameLayout placeholder(Context context, boolean withClose) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(0xFF455A64);
        TextView word = new TextView(context);
        word.setText(TITLE);
        word.setTextColor(Color.WHITE);
        word.setTextSize(28);
        word.setGravity(Gravity.CENTER);
        view.addView(word, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (withClose) {
            view.setTag("ad_view");
            TextView close = new TextView(context);
            close.setText("✕");
            close.setTextColor(Color.WHITE);
            close.setTextSize(20);
            close.setPadding(24, 12, 24, 12);
            close.setTag("ad_close");
            view.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));
        }
        return view;
    }

    private static void log(String message) {
        if (config == null || config.logEnabled) {
            Log.d("FunAdSdk", message);
        }
    }
}
