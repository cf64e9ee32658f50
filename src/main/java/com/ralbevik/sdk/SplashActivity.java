/*
 * Shows a full-screen launch screen that leads into the game activity. After the privacy agreement
 * is accepted, it starts a 5.2-second timeout with a matching progress bar and loads a splash ad
 * once the ad module is ready, either right away or from the init callback. The timeout, an ad
 * error, an ad close or the return from an ad click each call enterGame, which starts the game and
 * finishes. A shown ad cancels the timeout, so from then on the ad controls when the game starts.
 */
package com.ralbevik.sdk;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.milavia.report.sdk.ReportManager;

import util.DensityUtil;
import app.net.Logger;

import ad.AdBlockList;
import ad.AdEventAdapter;
import ad.AdLoadListener;
import ad.AdRequest;

public class SplashActivity extends FragmentActivity {

    /**
     * Milliseconds, used both for the fallback timeout and for the progress animation.
     */
    private final long DELAY = 5200;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FrameLayout mFrameLayout;

    private ValueAnimator mValueAnimator;

    private ProgressBar mProgressBar;
    /**
     * Set on an ad click and turned into mIsFromClickPause when the click takes the user away. The
     * close event is then ignored, and the game starts on return.
     */
    private boolean mIsAdClicked = false;
    private boolean mIsFromClickPause = false;

    private void checkPrivacy() {
        // On first run the agreement dialog decides: accepting records it, initialises
        // GameRewardManager and continues, while refusing finishes without entering the game.
        if (!GameRewardManager.getInstance().isPrivacyAccepted(getApplicationContext())) {
            UserAgreementDialog dialog = new UserAgreementDialog(this, (result) -> {
                if (result) {
                    GameRewardManager.getInstance().setPrivacyAccepted(getApplicationContext());
                    GameRewardManager.getInstance().init(getApplication());
                    onPrivacyAccept();
                } else {
                    finish();
                }
            });
            dialog.show();
        } else {
            onPrivacyAccept();
        }
    }

    private void onPrivacyAccept() {
        ReportManager.getInstance().report("app_launch");
        if (GameRewardManager.getInstance().isLogin()) {
            GameRewardManager.getInstance().refreshAll();
        }

        // Fallback: the game starts after DELAY even if no ad ever loads or shows.
        mHandler.postDelayed(this::enterGame, DELAY);
        startProgress();
        // If the ad module is not ready yet, the init callback set in onCreate calls loadSplash
        // later.
        if (AdBlockList.isReady()) {
            loadSplash();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch on top of an existing task finishes at once, so a running game is not covered
        // by a second splash.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        setContentView(R.layout.m);

        mFrameLayout = findViewById(R.id.h0);
        mProgressBar = findViewById(R.id.V);

        GameRewardManager.getInstance().setAdInitCallback(new AdBlockList.AdInitCallback() {
            @Override
            public void onModulesInitComplete() {
            }

            @Override
            public void onComplete() {
                loadSplash();
            }
        });

        checkPrivacy();
    }

    private void startProgress() {
        // Runs linearly from 0 to 1000 over DELAY, so it reaches 500 at 2.6 seconds; the bar's max
        // in the layout sets how full that looks.
        mValueAnimator = ValueAnimator.ofInt(0, 1000);
        mValueAnimator.setDuration(DELAY);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                mProgressBar.setProgress(value);
            }
        });
        mValueAnimator.start();
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void showSplash(String adId) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        AdBlockList.getInstance().show(this, mFrameLayout, adId, new AdEventAdapter() {
            @Override
            public void onAdShow(String adType, String posId, String requestId) {
                super.onAdShow(adType, posId, requestId);
                // Once the ad is on screen the fallback timeout is dropped, so the ad's own close
                // or error decides when the game starts.
                mHandler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onAdClicked(String adType, String posId, String requestId) {
                super.onAdClicked(adType, posId, requestId);
                mIsAdClicked = true;
            }

            @Override
            public void onAdClose(String adId) {
                super.onAdClose(adId);
                // A close that follows a click away from the app is left to onResume.
                if (!mIsFromClickPause) {
                    enterGame();
                }
            }

            @Override
            public void onAdError(String msg) {
                super.onAdError(msg);
                enterGame();
            }
        });
    }

    private void loadSplash() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // An empty slot id in resources means no ad is configured, so the game starts at once.
        String adId = getString(R.string.q);
        Logger.log("FunAdSdk loadSplash " + adId);
        if (TextUtils.isEmpty(adId)) {
            enterGame();
            return;
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Requests an ad sized to the full screen, in dp.
        AdRequest request = new AdRequest.AdRequestBuilder()
                .slotId(adId)
                .width(DensityUtil.px2dp(dm.widthPixels))
                .height(DensityUtil.px2dp(dm.heightPixels))
                .build();

        AdBlockList.getInstance().load(this, request, new AdLoadListener() {
            @Override
            public void onAdLoaded(String loadedId) {
                // A loaded ad stops the progress animation and fills the bar before showing.
                mValueAnimator.cancel();
                mProgressBar.setProgress(mProgressBar.getMax());
                showSplash(adId);
            }

            @Override
            public void onError(String msg) {
                // After a load error, an ad is still shown if one is cached for this slot.
                if (AdBlockList.getInstance().hasCache(adId)) {
                    showSplash(adId);
                } else {
                    enterGame();
                }
            }
        });
    }

    private void enterGame() {
        // Only the first caller enters: a late ad result after the timeout finds the splash
        // finishing. Cancels a pending timeout so the game is not started twice.
        if (isFinishing()) {
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        try {
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), "com.unity3d.player.UnityPlayerActivity");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the page opened by an ad click: the close event was skipped, so the game is
        // entered here.
        if (mIsFromClickPause) {
            enterGame();
            mIsFromClickPause = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a pause caused by an ad click is recorded.
        if (mIsAdClicked) {
            mIsFromClickPause = true;
            mIsAdClicked = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending timeout and releases the ad loaded for this slot.
        mHandler.removeCallbacksAndMessages(null);
        if (AdBlockList.isReady()) {
            AdBlockList.getInstance().destroy(getString(R.string.q));
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Clears the ad init callback so it cannot call loadSplash on this finished screen, and
        // plays no transition animation.
        GameRewardManager.getInstance().setAdInitCallback(null);
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Back is ignored; the splash leaves only through enterGame or a refused agreement.
     */
    @Override
    public void onBackPressed() {
    }
}
