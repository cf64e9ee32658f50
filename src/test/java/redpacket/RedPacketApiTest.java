/*
 * Drives sign-in, ranking and broadcasts through UnityRequest the way the game calls them, and
 * reads the answers from UnityPlayer.sentMessages. setUp starts the SDK with an activity, waits
 * for user info, then resets the shared StandInServer user and clears the messages. waitFor()
 * pulls one matching message per call, so a test can wait for successive answers to the same
 * object and method in order. Expected values come from STATE (signNeedAds, signRewards) and the
 * user fields, not from constants.
 */
package redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.lorsalin.coin.sdk.CoinSdk;
import com.lorsalin.coin.sdk.redpacket.Ranking;
import com.ralbevik.balls.api.UnityRequest;
import com.ralbevik.sdk.GameRewardManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Daily sign-in, ranking and broadcasts, from the game's calls to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketApiTest {
    private StandInServer.User user;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        GameRewardManager.getInstance().setPrivacyAccepted(app);
        app.onCreate();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        GameRewardManager.getInstance().fetchUserInfo();
        // Waits for the avatar name, at most 200 × 25 ms = 5 s. Because of the i < 20 term it
        // always waits at least 20 rounds, about 0.5 s, even if the name is already set.
        for (int i = 0; i < 200 && (GameRewardManager.getInstance().getUserAvatarName().isEmpty() || i < 20); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        user = StandInServer.STATE.tokens.get(CoinSdk.getInstance().getAccessToken());
        synchronized (StandInServer.STATE) {                                // other tests may share this user
            user.signedDay = "";
            user.viewAdCount = user.signDays = 0;
            user.claimedDays.clear();
            user.tierUses.clear();
            user.bound = user.realName = true;
        }
        // Cleared after setup, so waitFor only sees messages caused by the test itself.
        UnityPlayer.sentMessages.clear();
    }

    private static String waitFor(String object, String method) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The messages are copied to an array before searching, so removing the match does not
            // change the collection while it is being walked.
            for (String[] m : UnityPlayer.sentMessages.toArray(new String[0][])) {
                if (m[0].equals(object) && m[1].equals(method)) {
                    // The match is removed, so the next wait for the same pair gets the next
                    // answer and not this one again.
                    UnityPlayer.sentMessages.remove(m);
                    return m[2];
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no " + object + "." + method);
    }

    @Test
    public void dailySignIn() throws Exception {
        UnityRequest.setSignTask4UnityListner("Sign");
        UnityRequest.setRedPacketChangeListener("Red");
        UnityRequest.doSign("Sign");
        // Sign-in is refused before the ad count is met. The task message then starts with need,
        // then 0, 0 and false. With need = 3 that is "3，0，0，false，".
        assertEquals("false", waitFor("Sign", "onDoSignCallBack"));       // the day's ads are not watched yet
        int need = StandInServer.STATE.signNeedAds;
        assertTrue(waitFor("Sign", "onSignTask4UnityCallBack").startsWith(need + "，0，0，false，"));

        synchronized (StandInServer.STATE) {
            user.viewAdCount = need;
        }
        UnityRequest.doSign("Sign");
        assertEquals("true", waitFor("Sign", "onDoSignCallBack"));
        String[] task = waitFor("Sign", "onSignTask4UnityCallBack").split("，");
        // Once viewAdCount reaches need, the first four fields become need, need, 1 and true. The
        // fifth field is a JSON array with one entry per sign reward.
        assertEquals(need + "，" + need + "，1，true", String.join("，", task[0], task[1], task[2], task[3]));
        assertEquals(StandInServer.STATE.signRewards.length, new JSONArray(task[4]).length());

        // Argument 1 is paid as signRewards[0], and the change message reports both that amount
        // and the user's new red-packet total.
        UnityRequest.getSignReward(1);
        JSONObject reward = new JSONObject(waitFor("Red", "onRedPacketChangeCallBack"));
        assertEquals(StandInServer.STATE.signRewards[0], reward.getLong("number"));
        assertEquals(user.redPacket, reward.getLong("totalNumber"));
        assertTrue(waitFor("Sign", "onSignTask4UnityCallBack").startsWith(need + "，" + need + "，0，true，"));
    }

    @Test
    public void rankingAndBroadcasts() throws Exception {
        synchronized (StandInServer.STATE) {
            // A large balance keeps the "Tx,T30" withdrawal from being refused, so the ranking and
            // broadcast below have an entry for this user.
            user.coin = 1_000_000;
        }
        UnityRequest.wxtx("Tx,T30");
        assertEquals("suss", waitFor("Tx", "onTXCallBack"));

        UnityRequest.getRanking("Rank");
        Ranking[] ranking = new Gson().fromJson(waitFor("Rank", "onRankingCallback"), Ranking[].class);
        assertEquals(user.nickName, ranking[0].nickName);
        assertEquals(user.coin, ranking[0].coin);

        UnityRequest.queryBroadcasts("News");
        JSONObject latest = new JSONArray(waitFor("News", "onResponseBody")).getJSONObject(0);
        assertEquals(user.nickName, latest.getString("nickName"));
        // The newest broadcast is the first element of the array and carries this user's name and
        // an amount of 30.
        assertEquals(30, latest.getLong("amount"));
    }
}
