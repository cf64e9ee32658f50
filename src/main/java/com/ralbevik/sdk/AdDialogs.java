/*
 * Runs a rewarded video ad flow and shows the two dialogs built on it: a prompt that starts an ad,
 * and a reward dialog that animates the amount earned and lets the user watch more ads to add to
 * it. runAdFlow wraps the caller's optional callbacks in a RewardVideoListener that drives the
 * waiting dialog and toasts. When the ad closes with a reward granted, it asks CoinSdk for the
 * reward and hands the coin and balloon counts to the caller or opens a RewardDialog. Both dialogs
 * report to the shared static rewardCallback: the prompt reports 0 when closed, and the reward
 * dialog reports its coins when claimed.
 */
package com.ralbevik.sdk;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorsalin.coin.sdk.CoinSdk;

import e2.TextBuilder;
import util.MainThread;
import util.ToastUtil;

import net.valnelor.ApiResult;

import x1.AdReportResult;

public class AdDialogs {

    /**
     * A finishing or destroyed activity can no longer host a dialog, so the prompt is dropped in
     * those cases.
     */
    private static void showPrompt(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        new AdPromptDialog(activity).show();
    }

    /**
     * Every callback may be null. onShown and onDismissed get an empty string, and onReward gets
     * (coin, balloon). onDismissed fires only when the ad closes with no reward granted. onAdError
     * fires only when the reward request fails, not when the ad itself fails.
     */
    public static void runAdFlow(Activity activity, @Nullable Callback<String> onShown, @Nullable Callback<String> onDismissed, @Nullable Callback<Pair<Long, Long>> onReward, @Nullable Callback<String> onAdError) {
        GameRewardManager gm = GameRewardManager.getInstance();
        // Each override calls super first, so the base listener's own handling runs before the
        // dialog and callback steps added here.
        RewardVideoListener taskListener = new RewardVideoListener(null) {
            @Override
            public void notifyError(String e) {
                super.notifyError(e);
                ToastUtil.show(e);
            }
            @Override
            public void onReset() {
                super.onReset();
                // The waiting dialog shown here is taken down again by either onShown or
                // onAdError.
                GameRewardManager.getInstance().showWaitingDialog(activity);
            }

            @Override
            public void onShown() {
                super.onShown();
                GameRewardManager.getInstance().dismissWaitingDialog();
                GameRewardManager.getInstance().showRewardTip();
                if (onShown != null) {
                    onShown.call("");
                }
            }

            @Override
            public void onDismissed() {
                super.onDismissed();
                if (!isRewardGranted()) {
                   if (onDismissed != null) {
                       onDismissed.call("");
                   }
                } else {
                    // The reward is requested from the server only after the ad closes, using the
                    // listener's adRecord.
                    CoinSdk.getInstance().requestReward(adRecord, new CoinRewardCallback() {
                        @Override
                        public void onResponse(@NonNull AdReportResult data) {
                            // The stored total is the manager's coinTotal read now plus the new
                            // coins: 100 held plus 30 earned stores 130.
                            CoinStore.saveCoinTotal(gm.coinTotal + data.coin);
                            if (onReward != null) {
                                onReward.call(new Pair<>(data.coin, data.balloon));
                            } else {
                                RewardDialog dialog = new RewardDialog(activity, data.coin, data.balloon);
                                dialog.show();
                            }
                        }

                        @Override
                        public void onError(ApiResult result) {
                            super.onError(result);
                            if (onAdError != null) {
                                onAdError.call("");
                            }
                        }
                    });
                }
            }

            @Override
            public void onAdError(String error) {
                super.onAdError(error);
                GameRewardManager.getInstance().dismissWaitingDialog();
                // Ad failures end here with a toast; the caller's onAdError callback is left for
                // reward request failures.
                ToastUtil.showRes(R.string.A);
            }
        };

        gm.loadAndShowAd(activity, taskListener);
    }

    /**
     * Confirming starts the ad flow. Closing the ad without a reward closes the prompt through
     * closeDialog, which reports 0. Earning a reward dismisses the prompt and opens a
     * RewardDialog, which does the reporting itself.
     */
    public static class AdPromptDialog extends ActivityDialog {

        public AdPromptDialog(@NonNull Activity activity) {
            super(activity);
            setContentView(R.layout.j);

            findViewById(R.id.K).setOnClickListener(this::onConfirmClick);
            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // A native ad is loaded into the container each time the dialog is shown.
                    NativeAdLoader.INSTANCE.showNativeAd((ViewGroup) findViewById(R.id.k));
                }
            });
        }

        private void onConfirmClick(View v) {
            startAdFlow();

        }

        private void onClosedWithoutReward(String ignored) {
            closeDialog();
        }

        private void onRewardEarned(Pair<Long, Long> rewards) {
            // dismiss() is used rather than closeDialog, so the 0 report is skipped; the
            // RewardDialog reports the coins when claimed.
            dismiss();
            RewardDialog dialog = new RewardDialog(activity, rewards.first, rewards.second);
            dialog.show();
        }
        private void startAdFlow() {
            AdDialogs.runAdFlow(activity, null, (e) -> onClosedWithoutReward(e), (r) -> onRewardEarned(r), null);
        }

        @Override
        protected void closeDialog() {
            super.closeDialog();
            // rewardCallback stays null until setRewardCallback is called.
            if (AdDialogs.rewardCallback != null) {
                AdDialogs.rewardCallback.call(0L);
            }
        }
    }

    /**
     * coins and bonus hold the running totals to be granted. shownCoins is the value the counter
     * last animated to, so each refresh counts up from there.
     */
    public static class RewardDialog extends ActivityDialog {
        private TextView amountView;
        private ValueAnimator animator;
        private long shownCoins;
        private long coins;
        private long bonus;

        public RewardDialog(@NonNull Activity activity, long coins, long bonus) {
            super(activity);
            setContentView(R.layout.k);

            findViewById(R.id.d0).setOnClickListener(this::onClaimClick);
            findViewById(R.id.K).setOnClickListener(this::onWatchAdClick);
            amountView = findViewById(R.id.v0);

            // The zero range is a placeholder; refreshDisplay sets the real start and end values
            // before each run.
            animator = ValueAnimator.ofInt(0, 0);
            animator.setDuration(1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated value is read as cents: 250 is formatted from 2.5 and shown as
                    // "+" plus that amount plus "元".
                    int cents = (int) animation.getAnimatedValue();
                    String money = GameRewardManager.getInstance().getMoneyFormat().format(((double) cents / 100));
                    TextBuilder textBuilder = new TextBuilder()
                            .append("+").append(money).append("元")
                            .size(30, true);
                  amountView.setText(textBuilder.build());
                }
            });

            this.coins = coins;
            this.bonus = bonus;
            // The first count-up runs from 0 to the initial coins.
            refreshDisplay();

            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    NativeAdLoader.INSTANCE.showNativeAd((ViewGroup) findViewById(R.id.k));
                    // The interstitial is shown only when the manager reports one ready, so a
                    // dialog shown before loading finishes skips it.
                    if (GameRewardManager.getInstance().isInterstitialReady()) {
                        GameRewardManager.getInstance().showInterstitial();
                    }
                }
            });
        }

        /**
         * Closing through closeDialog claims the rewards, so they are granted rather than
         * discarded.
         */
        @Override
        protected void closeDialog() {
            claim();
        }

        /**
         * Both totals are granted, but only coins is passed to rewardCallback.
         */
        private void claim() {
            GameRewardManager.getInstance().addRewards(coins, bonus);
            dismiss();
            if (AdDialogs.rewardCallback != null) {
                AdDialogs.rewardCallback.call(coins);
            }
        }

        private void onClaimClick(View v) {
            claim();
        }

        private void onWatchAdClick(View v) {
            watchAd();
        }

        /**
         * Here coins has not changed, so the animation replays from the current value to the same
         * value.
         */
        private void onClosedWithoutReward(String ignored) {
            refreshDisplay();
        }

        private void onRewardEarned(Pair<Long, Long> rewards) {
            // Extra ads add to the totals: 250 plus a reward of 100 makes 350, and the counter
            // animates from 250 to 350.
            coins += rewards.first;
            bonus += rewards.second;
            refreshDisplay();

        }

        private void watchAd() {
            AdDialogs.runAdFlow(activity, null, (e) -> onClosedWithoutReward(e), (r) -> onRewardEarned(r), null);
        }

        private void refreshDisplay() {
            // The long totals are narrowed to int for the animator.
            animator.setIntValues((int) shownCoins, (int) coins);
            animator.start();
            // Updated right after start so the next refresh begins where this animation ends.
            shownCoins = coins;
        }
    }

    /**
     * The callback is one static slot shared by every dialog; each call replaces the previous one.
     */
    public static void setRewardCallback(Callback<Long> rewardCallback) {
        AdDialogs.rewardCallback = rewardCallback;
    }

    private static Callback<Long> rewardCallback;

    /**
     * MainThread.post lets callers on any thread open the prompt; the dialog is built on the main
     * thread.
     */
    public static void showPromptOnUiThread(Activity activity) {
        MainThread.post(()-> {
            showPrompt(activity);
        });
    }
}
