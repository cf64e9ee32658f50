/*
 * Robolectric tests that drive the coin SDK through the game's own entry points, either the login
 * screen or UnityRequest calls, against StandInServer, and check both the SDK's state and the
 * messages sent back to the game in UnityPlayer.sentMessages. setUp gives each test a new
 * ANDROID_ID and takes the server user that code maps to. A test then either clicks the login
 * button on a launched game activity or calls login(), which waits for the wxLogin answer. Answers
 * arrive asynchronously, so every check goes through waitFor, which keeps draining the main looper
 * until the condition holds. Server user fields are changed under StandInServer.STATE's lock
 * before the call that reads them.
 */
package com.lorsalin.coin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralbevik.balls.api.UnityRequest;
import com.ralbevik.sdk.GameRewardManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import helper.ClickGuard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.net.PrefsManager;
import net.valnelor.ApiResult;
import standin.StandInServer;
import x1.AdReportRequest;
import x1.AdReportResult;
import y1.ApiCallback;

/**
 * Log in, balances, behaviour reward, withdrawal from the game, captcha before a reward, and the relogin
 * rule.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinSdkJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Server record for this test's login code: tests read it for the expected avatar, nickname,
     * token, uid and balances, and write it to change what the server will answer.
     */
    private StandInServer.User user;

    @Before
    public void setUp() {
        StandInServer.start();
        // The message list is static and outlives a test, so it is emptied here to keep sent()
        // from matching messages left by an earlier test.
        UnityPlayer.sentMessages.clear();
        // A login code of its own for each test, so each test has a fresh server user.
        String code = "client-" + System.nanoTime();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, code);
        // Fetched with the same code that was just stored as ANDROID_ID, so this is the user the
        // SDK will be logged in as.
        user = StandInServer.user(code);
    }

    /**
     * Polls condition until it holds and fails after 20 s of real time. Each round moves the main
     * looper 50 ms of simulated time, which runs delayed posts too, and then sleeps 20 ms of real
     * time so background work can progress.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * True if any message to the game matched all three parts exactly; each entry is an array of
     * object, method and text. The list's lock is held during the scan, the same lock the balance
     * test takes.
     */
    static boolean sent(String object, String method, String text) {
        synchronized (UnityPlayer.sentMessages) {
            for (String[] m : UnityPlayer.sentMessages) {
                if (m[0].equals(object) && m[1].equals(method) && m[2].equals(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Privacy is marked accepted before app.onCreate so the application starts as it would after
     * consent. The game activity is then built through setup, and the looper is drained so work
     * posted during creation has run before the test goes on.
     */
    private UnityPlayerActivity launch() {
        GameRewardManager.getInstance().setPrivacyAccepted(app);
        app.onCreate();
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Ticks check_box before clicking login_btn, as a user would.
     */
    private void clickLogin(UnityPlayerActivity activity) {
        ((CompoundButton) activity.findViewById(com.ralbevik.balls.R.id.check_box)).setChecked(true);
        // ClickGuard keeps the last accepted click across tests; one on another view clears it.
        ClickGuard.isFastClick(activity.findViewById(com.ralbevik.balls.R.id.check_box));
        activity.findViewById(com.ralbevik.balls.R.id.login_btn).performClick();
    }

    /** The game's login (UnityRequest.wxLogin), answered with "avatar,nickName". */
    private void login() {
        launch();
        AtomicReference<String> info = new AtomicReference<>();
        UnityRequest.wxLogin(info::set);
        // Blocks until the wxLogin callback fires; the answer must be the server user's avatar and
        // nickname joined by a comma.
        waitFor(() -> info.get() != null);
        assertEquals(user.avatar + "," + user.nickName, info.get());
    }

    @Test
    public void loginButtonLogsInAndStartsGame() {
        clickLogin(launch());
        // A successful button login is reported to the game through NewWxCallback.wxCallBack with
        // the same "avatar,nickName" text that wxLogin returns.
        waitFor(() -> sent("NewWxCallback", "wxCallBack", user.avatar + "," + user.nickName));
        assertEquals(user.token, CoinSdk.getInstance().getAccessToken());
        assertEquals(user.uid, CoinSdk.getInstance().getUid());
    }

    @Test
    public void refusedLoginShowsServerMessage() {
        // Set before the click so the server refuses this user's login, and the dialog must then
        // carry the server's own message.
        user.banned = true;
        clickLogin(launch());
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && texts(dialog.getWindow().getDecorView()).contains("该账号已被封禁");
        });
        // A refused login leaves the access token empty rather than null.
        assertEquals("", CoinSdk.getInstance().getAccessToken());
    }

    @Test
    public void balancesComeFromServerUser() {
        login();
        // Registered before the balance changes so the later onBalanceChanged message is sent to
        // the game.
        UnityRequest.setBalanceChangeListener();
        synchronized (StandInServer.STATE) {
            user.coin = 12345;
        }
        UnityRequest.queryGoldCoin();
        // getCoins returns the balance as text.
        waitFor(() -> "12345".equals(UnityRequest.getCoins()));
        // The amount is derived from the coin count; for 12345 coins it is "123".
        assertEquals("123", UnityRequest.getAmount());
        waitFor(() -> {
            synchronized (UnityPlayer.sentMessages) {
                for (String[] m : UnityPlayer.sentMessages) {
                    // Only the text's tail is checked: its last comma-separated field is the coin
                    // count, and the part before it is left unchecked.
                    if (m[1].equals("onBalanceChanged") && m[2].endsWith(",12345")) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    @Test
    public void behaviourRewardReachesGame() {
        login();
        long balloon = user.balloon;
        UnityRequest.getBehaviorRewardBalloon("BalloonPanel");
        // A claim is answered to the named object as JSON holding the number paid, here 200.
        waitFor(() -> sent("BalloonPanel", "getBehaviorReward", "{\"number\":200}"));
        // The server-side balloon count has grown by the same 200.
        assertEquals(balloon + 200, user.balloon);
        // The same day claims once: the second answer is "{}".
        UnityRequest.getBehaviorRewardBalloon("BalloonPanel");
        // The second claim must reach the game as a separate message; sent() then finds the "{}"
        // answer.
        waitFor(() -> sent("BalloonPanel", "getBehaviorReward", "{}"));
    }

    @Test
    public void withdrawalFromGameAnswersSussOrFailureText() {
        login();
        synchronized (StandInServer.STATE) {
            // A large balance so that a balance check cannot be the reason the first withdrawal
            // fails.
            user.coin = 1000000;
        }
        // The argument's first comma field names the game object that receives onTXCallBack.
        UnityRequest.wxtx("TxPanel,T30");
        waitFor(() -> sent("TxPanel", "onTXCallBack", "suss"));
        // Exactly one server record results from the successful withdrawal.
        assertEquals(1, user.records.size());

        synchronized (StandInServer.STATE) {
            // Clearing bound makes the next withdrawal fail, and the game then gets the text of
            // string b0 instead of "suss".
            user.bound = false;
        }
        UnityRequest.wxtx("TxPanel,T30");
        waitFor(() -> sent("TxPanel", "onTXCallBack", app.getString(com.ralbevik.sdk.R.string.b0)));
    }

    @Test
    public void captchaTokenGoesWithRewardReport() throws Exception {
        login();
        synchronized (StandInServer.STATE) {
            user.captchaRequired = true;
        }
        // The stored captcha flag that CoinSdk reads: the next report waits for the captcha.
        PrefsManager.getInstance().prefs.edit().putBoolean("lck_rvndcapa", true).apply();
        AdReportRequest.RewardReportRequest request = new AdReportRequest.RewardReportRequest();
        request.code = "VC0002";
        request.rewardType = 4;
        AtomicReference<AdReportResult> result = new AtomicReference<>();
        // With the flag set, the report is held and CaptchaActivity is started instead; the
        // assertions below read that started intent.
        CoinSdk.getInstance().requestReward(request, callback(result));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Captcha.CaptchaActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the captured intent so the page gets the same extras the SDK put in it.
        Captcha.CaptchaActivity page = Robolectric.buildActivity(Captcha.CaptchaActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String html;
        // The page the WebView loaded is fetched again over the network, and the token is taken
        // from the captcha.onToken call in its HTML.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        Matcher m = Pattern.compile("captcha\\.onToken\\('([^']+)'\\)").matcher(html);
        assertTrue(m.find());
        // What the page's button does.
        ((Captcha.CaptchaActivity.Bridge) shadowOf(web).getJavascriptInterface("captcha")).onToken(m.group(1));
        waitFor(() -> result.get() != null);
        // Once the token is in, the held report completes and pays STATE.adCoin; the page finishes
        // and the server no longer demands a captcha from this user.
        assertEquals(StandInServer.STATE.adCoin, result.get().coin);
        assertTrue(page.isFinishing());
        assertFalse(user.captchaRequired);
    }

    @Test
    public void reloginAnswerEndsSession() {
        login();
        synchronized (StandInServer.STATE) {
            // Dropping the token from the server's map makes the next authenticated call come back
            // with the relogin answer.
            StandInServer.STATE.tokens.remove(user.token);
        }
        UnityRequest.queryGoldCoin();
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && texts(dialog.getWindow().getDecorView()).contains("登录已失效，请重新登录");
        });
        // The relogin answer clears the session in both CoinSdk and GameRewardManager, not only in
        // the dialog.
        assertEquals("", CoinSdk.getInstance().getAccessToken());
        assertFalse(GameRewardManager.getInstance().isLogin());
    }

    /**
     * Stores a success in out for waitFor to see; any error fails with the error's JSON, and raw
     * bodies are ignored.
     */
    private static ApiCallback<AdReportResult> callback(AtomicReference<AdReportResult> out) {
        return new ApiCallback<AdReportResult>() {
            @Override
            public void onResponse(AdReportResult result) {
                out.set(result);
            }

            @Override
            public void onError(ApiResult error) {
                fail(error.toJson());
            }

            @Override
            public void onResponseBody(String body) {
            }
        };
    }

    /**
     * Gathers the text of every TextView under view, depth first and one per line, so a dialog's
     * message can be found whatever its layout.
     */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
