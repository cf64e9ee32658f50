/*
 * Tests of the rewarded-video flow the game drives through UnityRequest: which coin types pay
 * coins or red packets, the daily continue and direct view counts, the splash ad on a later
 * launch, and the new-user cash dialog. setUp logs in through Launch, takes the server user that
 * owns the current access token and zeroes its used view counts. Each paid play goes through
 * playAndWaitForReward, which clears messages, starts the video, closes it and waits for the JSON
 * sent to Coins.onCoinCallBack.
 */
package com.ralbevik.sdk;

import static com.ralbevik.sdk.Launch.idle;
import static com.ralbevik.sdk.Launch.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsalin.coin.sdk.CoinSdk;
import com.ralbevik.balls.api.UnityRequest;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StandInServer;

/** Splash ad, rewarded video for coins and red packets, its coin types and view counts; new-user cash. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UnityPlayerActivity activity;
    private StandInServer.User user;

    @Before
    public void setUp() throws Exception {
        activity = Launch.loggedIn(app);
        // The server's token map gives the user the SDK is logged in as, so server-side balances
        // can be compared with what the game is told.
        user = StandInServer.STATE.tokens.get(CoinSdk.getInstance().getAccessToken());
        // Zeroed so each test starts with the day's continue and direct views unused.
        user.continueUsed = 0;
        user.directUsed = 0;
        UnityPlayer.sentMessages.clear();
    }

    /**
     * Returns the text of the latest message to that object and method, or null if none. It scans
     * a copied array so messages added during the scan cannot break the loop.
     */
    private static String last(String object, String method) {
        String text = null;
        for (String[] m : UnityPlayer.sentMessages.toArray(new String[0][])) {
            if (m[0].equals(object) && m[1].equals(method)) {
                text = m[2];
            }
        }
        return text;
    }

    /** Lets the video show, watches it to the end and closes it. */
    private void watchAd() {
        // idle first so the ad view exists before its close button is looked up.
        idle();
        activity.getWindow().getDecorView().findViewWithTag("ad_close").performClick();
    }

    private JSONObject playAndWaitForReward(Runnable play) throws Exception {
        UnityPlayer.sentMessages.clear();
        play.run();
        watchAd();
        waitFor(() -> last("Coins", "onCoinCallBack") != null);
        return new JSONObject(last("Coins", "onCoinCallBack"));
    }

    @Test
    public void rewardedVideoPaysCoinsAndRedPacket() throws Exception {
        UnityRequest.setVideoListener("Video");
        UnityRequest.setCoinsChangeListener("Coins");
        UnityRequest.setBalanceChangeListener();
        // Coin type 3 pays both parts: the JSON holds coinsReward.number and redReward.number.
        JSONObject reward = playAndWaitForReward(() -> UnityRequest.playRewardedVideo(3));

        assertEquals(StandInServer.STATE.adCoin, reward.getJSONObject("coinsReward").getLong("number"));
        assertTrue(reward.getJSONObject("redReward").getLong("number") > 0);
        // The Video listener gets "start" when the video begins and "close" as its last message.
        assertTrue(UnityPlayer.sentMessages.stream().anyMatch(m -> m[1].equals("onVideoCoinsCallBack") && m[2].equals("start")));
        assertEquals("close", last("Video", "onVideoCoinsCallBack"));
        // The balance text is "redPacket,coin" and must match the server user once the reward has
        // been booked.
        waitFor(() -> (user.redPacket + "," + user.coin).equals(last("GameRoot", "onBalanceChanged")));
        assertEquals("true", last("GameRoot", "onDirectViewEnable"));
        assertEquals("true", last("GameRoot", "onContinueViewEnable"));
    }

    @Test
    public void loggedInLaunchShowsSplashThenEntersGame() {
        // setUp launched before the login: that user saw the login group.
        assertEquals(View.VISIBLE, activity.findViewById(com.ralbevik.balls.R.id.login_group).getVisibility());
        // A second onCreate and activity build stand for a later launch with the user already
        // logged in.
        app.onCreate();
        UnityPlayerActivity launch = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        idle();
        ViewGroup splash = launch.findViewById(com.ralbevik.balls.R.id.splash_ad);
        splash.findViewWithTag("ad_close").performClick();
        idle();
        // Closing the splash ad hides it, and the game is then told the saved avatar name through
        // wxCallBack.
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(GameRewardManager.getInstance().getUserAvatarName(), last("NewWxCallback", "wxCallBack"));
    }

    @Test
    public void coinTypeDecidesWhatIsPaid() throws Exception {
        UnityRequest.setCoinsChangeListener("Coins");
        // Coin type 0 pays nothing, so no onCoinCallBack message is sent after the video.
        UnityRequest.playRewardedVideo(0);
        watchAd();
        idle();
        assertNull(last("Coins", "onCoinCallBack"));

        // Type 1 pays only a red packet; type 2 pays only coins.
        JSONObject red = playAndWaitForReward(() -> UnityRequest.playRewardedVideo(1));
        assertTrue(red.has("redReward") && !red.has("coinsReward"));
        JSONObject coins = playAndWaitForReward(() -> UnityRequest.playRewardedVideo(2));
        assertTrue(coins.has("coinsReward") && !coins.has("redReward"));
    }

    @Test
    public void continueAndDirectViewsAreCounted() throws Exception {
        UnityRequest.setCoinsChangeListener("Coins");
        int continueCount = user.continueCount;
        // The balloon variant reports the balloon amount; type 2 is a direct view.
        JSONObject direct = playAndWaitForReward(() -> UnityRequest.playRewardedVideoBalloon(2, 2));
        assertEquals(StandInServer.STATE.adBalloon, direct.getJSONObject("coinsReward").getLong("number"));
        // The direct view just watched leaves one fewer for the day.
        assertEquals(StandInServer.STATE.directViewsPerDay - 1, ViewCountStore.INSTANCE.getDirectViewCountLeft());

        // Second argument 1 plays a continue view, which getVdLevel counts.
        playAndWaitForReward(() -> UnityRequest.playRewardedVideoBalloon(2, 1));
        // The continue count is kept even with no vd-level listener registered.
        assertEquals(continueCount + 1, UnityRequest.getVdLevel());

        // With one direct view left, the next play uses it up, and the game is told direct views
        // are no longer enabled.
        user.directUsed = StandInServer.STATE.directViewsPerDay - 1;
        playAndWaitForReward(() -> UnityRequest.playRewardedVideoBalloon(2, 2));
        assertEquals("false", last("GameRoot", "onDirectViewEnable"));
    }

    /**
     * The RecyclerView has no child rows until it is measured and laid out, so it is laid out at
     * 1080 by 1920 before the first row is taken.
     */
    private static View firstDay(Dialog dialog) {
        RecyclerView list = dialog.findViewById(R.id.b0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void newUserCashKeepsProgressAndTotal() throws Exception {
        NewCash.showCash(activity);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View day = firstDay(dialog);
        // The first day's two counters start at 0/1 and 0/3.
        assertEquals("0/1", text(day, R.id.X));
        assertEquals("0/3", text(day, R.id.Y));

        // One watched ad advances every ad task of the day.
        day.findViewById(R.id.r).performClick();
        watchAd();
        // The row is fetched anew after the ad, as the list may have rebound its views.
        day = firstDay(dialog);
        assertEquals("1/1", text(day, R.id.X));
        assertEquals("1/3", text(day, R.id.Y));

        day.findViewById(R.id.q).performClick();
        firstDay(dialog).findViewById(R.id.r).performClick();
        // Two seconds of simulated time let delayed posts run before the total is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("220", text(dialog.findViewById(android.R.id.content), R.id.m));
        dialog.dismiss();

        // A later launch reloads the saved tasks and total.
        NewCash.loadDefaultTasks();
        NewCash.showCash(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog again = ShadowDialog.getLatestDialog();
        // showCash built a new dialog rather than showing the dismissed one again.
        assertFalse(again == dialog);
        assertEquals("220", text(again.findViewById(android.R.id.content), R.id.m));
        assertEquals("1/3", text(firstDay(again), R.id.Y));
    }
}
