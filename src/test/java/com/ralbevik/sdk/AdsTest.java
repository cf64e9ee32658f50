/*
 * Tests of the ads the game starts through UnityRequest, run on a logged-in launch from Launch. Ad
 * views are found in the window's decor view by the tags "ad_close" and "ad_view", and idle()
 * drains the main looper after each call so posted view changes are in place before the checks.
 * The block-list test feeds AdControlManager a control object and checks which banner loads
 * succeed.
 */
package com.ralbevik.sdk;

import static com.ralbevik.sdk.Launch.idle;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;

import com.ralbevik.balls.api.UnityRequest;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.net.AdControlManager;

/** Reward prompt dialog, the other ads, and the ad-control block list. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UnityPlayerActivity activity;
    private View root;

    @Before
    public void setUp() throws Exception {
        activity = Launch.loggedIn(app);
        root = activity.getWindow().getDecorView();
        // Cleared after the login so only this test's messages are checked.
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void otherAdsShowAsTheGameStartsThem() {
        UnityRequest.loadInterstitial();
        idle();
        assertTrue(UnityRequest.isInterstitialReady());
        // Shows the interstitial loaded above, which leaves none ready until it is closed.
        UnityRequest.showCardAd(1);
        idle();
        assertFalse(UnityRequest.isInterstitialReady());
        root.findViewWithTag("ad_close").performClick();
        idle();
        // Closing the interstitial preloads the next one.
        assertTrue(UnityRequest.isInterstitialReady());

        UnityRequest.showFullscreenVideo();
        idle();
        root.findViewWithTag("ad_close").performClick();
        // No idle() before this check, so closing removes the video's view within the click
        // itself.
        assertNull(root.findViewWithTag("ad_view"));

        UnityRequest.loadBanner();
        idle();
        assertNotNull(root.findViewById(R.id.C).findViewWithTag("ad_view"));
        UnityRequest.closeBanner();
        idle();
        // closeBanner removes the whole view with id C, not just the ad inside it.
        assertNull(root.findViewById(R.id.C));

        UnityRequest.showHbNativeAd("300");
        idle();
        assertNotNull(root.findViewById(R.id.D));
        UnityRequest.closeHbNativeAd();
        idle();
        assertNull(root.findViewById(R.id.D));
    }

    @Test
    public void rewardPromptReportsTheClaimedAmountToTheGame() throws Exception {
        UnityRequest.showRewardDialog();
        idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.K).performClick();
        idle();
        // The rewarded video started from the prompt is watched to its end and closed.
        root.findViewWithTag("ad_close").performClick();
        // The reward dialog only shows once the report answers asynchronously, so this polls up to
        // 100 times, 50 ms apart, draining the looper each time.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AdDialogs.RewardDialog); i++) {
            Thread.sleep(50);
            idle();
        }
        Dialog reward = ShadowDialog.getLatestDialog();
        // By the time the reward dialog shows, the prompt has been closed.
        assertFalse(prompt.isShowing());
        reward.findViewById(R.id.d0).performClick();
        // The claimed amount reaches GameRoot.OnCloseRewardDialog as a positive number in text.
        assertTrue(UnityPlayer.sentMessages.stream().anyMatch(m -> m[0].equals("GameRoot")
                && m[1].equals("OnCloseRewardDialog") && Long.parseLong(m[2]) > 0));
    }

    @Test
    public void blockListFromAdControlStopsLoads() throws Exception {
        // The hidden keys are all "", so "" is both the entry's slot id and its expiry; the title "AD"
        // matches the stand-in's placeholder ad.
        JSONObject entry = new JSONObject().put("platform", "standin").put("", Long.MAX_VALUE)
                .put("match_type", "title").put("match_ct", "AD");
        // Long.MAX_VALUE as the expiry keeps the entry live for any current time passed in.
        AdControlManager.applyAdControl(new JSONObject().put("", new JSONArray().put(entry)), System.currentTimeMillis());
        // A banner loaded before the block still shows; the next load fails.
        UnityRequest.loadBanner();
        idle();
        UnityRequest.closeBanner();
        UnityRequest.loadBanner();
        idle();
        // The load after the block produces no banner container at all.
        assertNull(root.findViewById(R.id.C));

        // An empty control object lifts the block, so the next load shows a banner again.
        AdControlManager.applyAdControl(new JSONObject(), System.currentTimeMillis());
        UnityRequest.loadBanner();
        idle();
        assertNotNull(root.findViewById(R.id.C));
    }
}
