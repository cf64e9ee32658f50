/*
 * Hosts the Unity player behind a cover screen that gates startup on a privacy agreement, an
 * optional splash ad and a login step. onCreate builds the views and calls checkPrivacy. Once the
 * agreement is accepted, onPrivacyAccept creates the player. A logged-in user then sees splash
 * loading race a DELAY fallback and a progress bar; any other user goes straight to enterGame.
 * enterGame acts only once and either starts the game or shows the login group; startGame runs the
 * dot ticker until an openGame broadcast hides the cover. The ad callbacks and onPause/onResume
 * share the flags mIsAdClicked, mIsFromClickPause and mIsGameEntered.
 */
package com.unity3d.player;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.milavia.report.sdk.ReportManager;
import com.ralbevik.balls.AppApplication;
import com.ralbevik.balls.R;
import com.ralbevik.balls.api.UnityRequest;
import com.ralbevik.sdk.ApkFeedManager;
import com.ralbevik.sdk.GameRewardManager;
import com.ralbevik.sdk.UserAgreementDialog;

import ad.AdBlockList;
import ad.AdEventAdapter;
import ad.AdLoadListener;
import ad.AdRequest;
import helper.ClickGuard;
import util.DensityUtil;
import app.net.Logger;
import util.ToastUtil;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {
    protected UnityPlayer mUnityPlayer;
    private GameReceiver mGameReceiver;
    private Group mLoginGroup;
    private FrameLayout mUnityLayout;
    private View mCoverView;
    private TextView mProgressText;
    private CheckBox mCheckBox;
    private ValueAnimator mValueAnimator;
    private FrameLayout mSplashAdView;
    private ProgressBar mProgressBar;
    private LoadingDialog mLoadingDialog;

    /**
     * Length in milliseconds of both the enterGame fallback posted in onPrivacyAccept and the
     * progress animation in startProgress, so the bar fills just as the fallback fires.
     */
    private final long DELAY = 5100;
    /**
     * Set when the splash ad is clicked. onPause turns it into mIsFromClickPause, so the game is
     * entered on return rather than on ad close.
     */
    private boolean mIsAdClicked = false;
    /**
     * While this is true, onAdClose does not enter the game; onResume enters it instead and clears
     * the flag.
     */
    private boolean mIsFromClickPause = false;
    /**
     * Guards enterGame so that only its first caller changes the UI. showSplash also checks it, so
     * no ad is shown after entry.
     */
    private boolean mIsGameEntered = false;

    private boolean mIsPrivacyAccept = false;
    /**
     * Number of dots the ticker appends, cycling through 1, 2, 3, then back to 1.
     */
    private int showTextPoint = 1;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Redraws the loading text with one to three trailing dots once a second. For example, three
     * runs show one, two and three dots, and the fourth shows one again.
     */
    private final Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            StringBuilder sb = new StringBuilder("加载中");
            for (int i = 0; i < showTextPoint; i++) {
                sb.append(".");
            }
            mProgressText.setText(sb.toString());
            if (showTextPoint < 3) {
                showTextPoint += 1;
            } else {
                showTextPoint = 1;
            }
            // The ticker reposts itself only while the cover is visible, so hiding the cover stops
            // it after its next run; closeCoverView also removes it outright.
            if (mCoverView.getVisibility() == View.VISIBLE) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Shows the agreement dialog, or goes straight to onPrivacyAccept when acceptance is already
     * stored. Declining finishes the activity.
     */
    private void checkPrivacy() {
        if(!mIsPrivacyAccept) {
            new UserAgreementDialog(this, isAgree -> {
                if(isAgree) {
                    mIsPrivacyAccept = true;
                    // Acceptance is persisted, so the next onCreate reads it back as true and
                    // skips the dialog.
                    GameRewardManager.getInstance().setPrivacyAccepted(getApplicationContext());
                    GameRewardManager.getInstance().init(getApplication());
                    AppApplication.INST.onInit();
                    onPrivacyAccept();
                    // onResume skipped the player, which did not exist yet; the activity is resumed.
                    mUnityPlayer.resume();
                }else {
                    finish();
                }
            }).show();
        }else {
            onPrivacyAccept();
        }
    }

    private void closeCoverView() {
        mCoverView.setVisibility(View.GONE);
        // Clearing every pending callback also drops the dot ticker and any pending DELAY fallback
        // to enterGame.
        mHandler.removeCallbacksAndMessages(null);
        UnityRequest.onSplashClose();
    }

    /**
     * Reached from several paths: the DELAY fallback, an empty sid, a load error, an ad error, ad
     * close, and resume after an ad click; only the first enters. Wrapping the body in
     * runOnUiThread lets any caller thread use it.
     */
    private void enterGame() {
        runOnUiThread(() -> {
            if (mIsGameEntered) {
                return;
            }
            mIsGameEntered = true;
            mProgressBar.setVisibility(View.GONE);
            mSplashAdView.removeAllViews();
            mSplashAdView.setVisibility(View.GONE);
            // A stored login goes straight to startGame. Otherwise the login group is shown, and
            // the login button continues the flow.
            if (UnityRequest.getWxLogin()) {
                startGame();
            } else {
                mLoginGroup.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Registers the broadcast receiver, wires the login button and the two policy links, and
     * caches the views. The cover is made visible here, so it hides the player from the start.
     */
    private void initUi() {
        mGameReceiver = new GameReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("openGame");
        filter.addAction("wxLogin");
        registerReceiver(mGameReceiver, filter);

        mLoginGroup = findViewById(R.id.login_group);
        findViewById(R.id.login_btn).setOnClickListener(v -> {
            if (ClickGuard.isFastClick(v)) {
                return;
            }
            // Login proceeds only when the agreement box is ticked. The loading dialog is created
            // on the first tap and reused on later ones.
            if (mCheckBox.isChecked()) {
                UnityRequest.onEvent("wx_login_click");
                if (mLoadingDialog == null) {
                    mLoadingDialog = new LoadingDialog(UnityPlayerActivity.this);
                }
                mLoadingDialog.show();
                // The callback dismisses the loading dialog whatever the result. A null or empty
                // openId leaves the login group on screen, so the user can try again.
                UnityRequest.wxLogin(openId -> {
                    mLoadingDialog.dismiss();
                    if (!TextUtils.isEmpty(openId)) {
                        startGame();
                    }
                });
            } else {
                ToastUtil.show(R.string.please_agree_tos_privacy);
            }
        });
        mUnityLayout = findViewById(R.id.unity_layout);
        mCoverView = findViewById(R.id.cover_view);
        mProgressText = findViewById(R.id.loading);
        mCheckBox = findViewById(R.id.check_box);
        mSplashAdView = findViewById(R.id.splash_ad);
        mProgressBar = findViewById(R.id.progress_bar);
        TextView tosText = findViewById(R.id.tos);
        TextView privacyText = findViewById(R.id.privacy);
        tosText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tosText.setOnClickListener(v -> {
            String url = getString(R.string.game_user_agreement_url);
            startURL(url);
        });
        privacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        privacyText.setOnClickListener(v -> {
            String url = getString(R.string.game_privacy_policy_url);
            startURL(url);
        });

        mCoverView.setVisibility(View.VISIBLE);
    }

    private void initUnityPlayer() {
        // The player is created only after privacy acceptance and stays null until then, which is
        // why every forwarding method below checks for null.
        this.mUnityPlayer = new UnityPlayer(this, this);
        this.mUnityLayout.addView(this.mUnityPlayer.getView());
        this.mUnityPlayer.requestFocus();
        UnityRequest.init(this);
    }

    private void loadSplash() {
        // The SDK init callback can arrive after the activity has started closing; in that case
        // nothing is loaded.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        String sid = getString(R.string.game_splash_sid);
        Logger.log("FunAdSdk loadSplash " + sid);
        // Without a configured splash id there is no ad to wait for, so the game is entered at
        // once.
        if (TextUtils.isEmpty(sid)) {
            enterGame();
            return;
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        AdRequest request = new AdRequest.AdRequestBuilder()
                .setSid(sid)
                .setWidth(DensityUtil.px2dp(displayMetrics.widthPixels))
                .setHeight(DensityUtil.px2dp(displayMetrics.heightPixels))
                .build();

        AdBlockList.getInstance().load(this, request, new AdLoadListener() {

            @Override
            public void onAdLoaded(String adId) {
                // Stops the progress animation and fills the bar to its maximum before the ad is
                // shown.
                mValueAnimator.cancel();
                mProgressBar.setProgress(mProgressBar.getMax());
                showSplash(sid);
            }

            @Override
            public void onError(String posId) {
                // A load error can still leave an ad ready for this sid, in which case that ad is
                // shown; otherwise the game is entered.
                if (AdBlockList.getInstance().isAdReady(sid)) {
                    showSplash(sid);
                } else {
                    enterGame();
                }
            }
        });
    }

    private void onPrivacyAccept() {
        ReportManager.getInstance().reportEvent("app_launch");
        initUnityPlayer();
        // Only a logged-in user waits for a splash ad; every other user enters the game at once.
        if (GameRewardManager.getInstance().isLogin()) {
            GameRewardManager.getInstance().refreshAll();
            // Fallback that enters the game after DELAY ms. Both onAdShow and closeCoverView
            // cancel it by clearing the handler.
            mHandler.postDelayed(() -> enterGame(), DELAY);
            startProgress();
            // If ads are already initialized, the splash loads now. Otherwise it waits for the
            // init callback, which is moved to the UI thread before loading.
            if (AdBlockList.isInitialized()) {
                loadSplash();
                return;
            }
            GameRewardManager.getInstance().setAdInitCallback(new AdBlockList.AdInitCallback() {
                @Override
                public void onModulesInitComplete() {
                }

                @Override
                public void onComplete() {
                    runOnUiThread(() -> loadSplash());
                }
            });
            return;
        }
        enterGame();
    }

    private void showSplash(String sid) {
        // Skips showing once the game has been entered, for example when the DELAY fallback fired
        // before the ad finished loading.
        if (isFinishing() || isDestroyed() || mIsGameEntered) {
            return;
        }
        runOnUiThread(() -> mSplashAdView.setVisibility(View.VISIBLE));
        AdBlockList.getInstance().show(this, mSplashAdView, sid, new AdEventAdapter() {

            @Override
            public void onAdClicked(String adType, String posId, String requestId) {
                super.onAdClicked(adType, posId, requestId);
                mIsAdClicked = true;
            }

            @Override
            public void onAdClose(String adId) {
                super.onAdClose(adId);
                // A close after a click is ignored here, because onResume enters the game once the
                // user returns.
                if (!mIsFromClickPause) {
                    enterGame();
                }
            }

            @Override
            public void onAdShow(String adType, String posId, String requestId) {
                super.onAdShow(adType, posId, requestId);
                // Once the ad is on screen the DELAY fallback is cancelled. From then on, only ad
                // close, ad error or returning after a click can enter the game.
                mHandler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onAdError(String message) {
                super.onAdError(message);
                enterGame();
            }
        });
    }

    private void startGame() {
        // Hides the login group, starts the dot ticker and passes the user info to
        // UnityRequest.wxCallBack. The cover stays up until an openGame broadcast arrives.
        runOnUiThread(() -> {
            mLoginGroup.setVisibility(View.GONE);
            mProgressText.setVisibility(View.VISIBLE);
            mHandler.post(mTickRunnable);
            UnityRequest.wxCallBack(UnityRequest.getUserInfo());
        });
    }

    private void startProgress() {
        // Animates from 0 to 1000 linearly over DELAY ms and copies each value into the progress
        // bar.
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

    private void startURL(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE key events go straight to the player here; single presses reach it
        // through onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE && this.mUnityPlayer != null) {
            return this.mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until privacy is accepted. After that it is reported to UnityRequest
        // instead of finishing the activity.
        if(!mIsPrivacyAccept) {
            return;
        }
        UnityRequest.UnityBackPressed("onBackPressed");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.configurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The no-title feature must be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // The command line passes through the overridable updateUnityCommandLineArguments, which
        // here returns it unchanged. It is written back into the intent before the player is
        // created.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);
        setContentView(R.layout.activity_main);
        // initUi must run before checkPrivacy, because onPrivacyAccept adds the player to
        // mUnityLayout and uses the other cached views.
        initUi();
        mIsPrivacyAccept = GameRewardManager.getInstance().isPrivacyAccepted(getApplicationContext());
        checkPrivacy();
    }

    @Override
    protected void onDestroy() {
        // Drops the enterGame fallback and the dot ticker, which touch the views and the player.
        mHandler.removeCallbacksAndMessages(null);
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.destroy();
        }
        if (mGameReceiver != null) {
            unregisterReceiver(mGameReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onGenericMotionEvent(final MotionEvent event) {
        // Without a player, generic motion events are reported as not handled.
        return this.mUnityPlayer != null && this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is kept from the player and left to the activity's default handling, which leads to
        // onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (this.mUnityPlayer != null) {
            return this.mUnityPlayer.injectEvent(event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, event);
        }
        if (this.mUnityPlayer != null) {
            return this.mUnityPlayer.injectEvent(event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.lowMemory();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.newIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Before acceptance there is no player to pause and no ad state to track.
        if(!mIsPrivacyAccept) {
            return;
        }
        // A pause that follows an ad click is remembered, so the next onResume enters the game.
        if (mIsAdClicked) {
            mIsFromClickPause = true;
            mIsAdClicked = false;
        }
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!mIsPrivacyAccept) {
            return;
        }
        // Returning from a clicked ad enters the game. If the game was already entered,
        // enterGame's own guard makes this call do nothing.
        if (mIsFromClickPause) {
            enterGame();
            mIsFromClickPause = false;
        }
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.resume();
            this.mUnityPlayer.windowFocusChanged(true);
        }
        UnityRequest.onResume();
        // Back from the "install unknown apps" screen: run the install that waited for it.
        ApkFeedManager.resumePending(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.mUnityPlayer == null) {
            return false;
        }
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical trim level is forwarded, as a low-memory signal.
        if (this.mUnityPlayer != null && level == TRIM_MEMORY_RUNNING_CRITICAL) {
            this.mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onUnityPlayerQuitted() {
        // Ends the whole process when the player reports that it has quit.
        Process.killProcess(Process.myPid());
    }

    @Override
    public void onUnityPlayerUnloaded() {
        moveTaskToBack(true);
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.windowFocusChanged(focus);
        }
    }

    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    /**
     * Handles the two actions registered in initUi on the UI thread. openGame hides the cover and
     * clears its callbacks. wxLogin shows the cover and login group again with the agreement box
     * unticked, so the user must tick it before logging in.
     */
    class GameReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.log("UnityRequest GameReceiver onReceive " + action);
            runOnUiThread(() -> {
                if ("openGame".equals(action)) {
                    closeCoverView();
                } else if ("wxLogin".equals(action)) {
                    mCoverView.setVisibility(View.VISIBLE);
                    mLoginGroup.setVisibility(View.VISIBLE);
                    mCheckBox.setChecked(false);
                }
            });
        }
    }
}
