/*
 * Tests the Unity host activity from consent through game lifecycle and log-out. Each test starts
 * StandInServer and clears UnityPlayer.sentMessages, so sent() only sees messages sent to Unity
 * during that test. A first launch shows UserAgreementDialog, and the choice made in it decides
 * whether the SDK starts or the activity finishes. launchWithConsent stores consent and re-runs
 * the application's onCreate before building the activity, which is a later launch. The lifecycle
 * test then drives UnityRequest calls and checks the cover, the login group, back handling and
 * what unregister clears.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralbevik.balls.R;
import com.ralbevik.balls.api.UnityRequest;
import com.ralbevik.sdk.GameRewardManager;
import com.ralbevik.sdk.UserAgreementDialog;
import com.ralbevik.sdk.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.net.PrefsManager;
import standin.StandInServer;

/** Start and consent, game lifecycle and log-out. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandInServer.start();
        UnityPlayer.sentMessages.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Linear search for an exact match on all three parts of a message: object, method and text. A
     * message with the same method but other text does not count.
     */
    private static boolean sent(String object, String method, String text) {
        for (String[] m : UnityPlayer.sentMessages) {
            if (m[0].equals(object) && m[1].equals(method) && m[2].equals(text)) {
                return true;
            }
        }
        return false;
    }

    /** A later launch: consent was given before this process started. */
    static UnityPlayerActivity launchWithConsent(Application app) {
        // Consent must be stored before app.onCreate() runs again, so the application's start path
        // sees it and starts the SDK, as it would in a new process.
        GameRewardManager.getInstance().setPrivacyAccepted(app);
        app.onCreate();
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Runs work the activity posted during setup, so the Unity view and login state are in
        // place before the test looks.
        idle();
        return activity;
    }

    private static UserAgreementDialog consentDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is a UserAgreementDialog that is still showing, so a
        // dismissed or different dialog is caught here and not later.
        assertTrue(dialog instanceof UserAgreementDialog && dialog.isShowing());
        return (UserAgreementDialog) dialog;
    }

    @Test
    public void firstLaunchAgreeStartsSdkAndShowsLogin() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        consentDialog().findViewById(com.ralbevik.sdk.R.id.a).performClick();
        // Lets the SDK start that the click sets off, before the application context and Unity
        // view are checked.
        idle();
        assertTrue(GameRewardManager.getInstance().isPrivacyAccepted(app));
        assertSame(app, GameRewardManager.getInstance().getAppContext());
        ViewGroup unityLayout = activity.findViewById(R.id.unity_layout);
        assertTrue(unityLayout.getChildAt(0) instanceof UnityPlayer);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_group).getVisibility());
    }

    @Test
    public void firstLaunchDisagreeFinishes() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // R.id.c0 finishes the activity and leaves consent unset, so a later start will ask again.
        consentDialog().findViewById(com.ralbevik.sdk.R.id.c0).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(GameRewardManager.getInstance().isPrivacyAccepted(app));
    }

    @Test
    public void consentLinkOpensWebPage() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        TextView message = consentDialog().findViewById(com.ralbevik.sdk.R.id.w);
        // The message text is a Spanned with exactly two ClickableSpans. The first one is clicked
        // directly, because Robolectric does not route touches to spans.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(message);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        TextView title = page.findViewById(com.ralbevik.sdk.R.id.k0);
        assertEquals(app.getString(com.ralbevik.sdk.R.string.Y), title.getText().toString());
        // The WebView is not found by id but taken as the first child of the R.id.v container.
        WebView web = (WebView) ((ViewGroup) page.findViewById(com.ralbevik.sdk.R.id.v)).getChildAt(0);
        assertEquals(app.getString(com.ralbevik.sdk.R.string.r), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void laterLaunchSkipsDialogAndStartsSdkAtOnce() {
        UnityPlayerActivity activity = launchWithConsent(app);
        // Robolectric resets its dialog record between tests, so null means no dialog was shown in
        // this test.
        assertNull(ShadowDialog.getLatestDialog());
        assertSame(app, GameRewardManager.getInstance().getAppContext());
        ViewGroup unityLayout = activity.findViewById(R.id.unity_layout);
        assertTrue(unityLayout.getChildAt(0) instanceof UnityPlayer);
    }

    @Test
    public void gameLifecycleAndLogout() {
        UnityPlayerActivity activity = launchWithConsent(app);
        UnityRequest.openGame();
        idle();
        // openGame hides the cover view and tells SignInPanel the splash is closed.
        assertEquals(View.GONE, activity.findViewById(R.id.cover_view).getVisibility());
        assertTrue(sent("SignInPanel", "onSplashClose", "close"));

        activity.onBackPressed();
        assertTrue(sent("GameRoot", "onBackPressed", "onBackPressed"));

        UnityRequest.logoutWX();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cover_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_group).getVisibility());

        // The first back request from Unity only leaves the activity running. The second one
        // finishes it.
        UnityRequest.onBackPressed();
        assertFalse(activity.isFinishing());
        UnityRequest.onBackPressed();
        assertTrue(activity.isFinishing());

        // The access token is written straight into the prefs key isLogin reads, so unregister has
        // a login to clear. apply() updates the in-memory prefs at once.
        PrefsManager.getInstance().prefs.edit().putString("lck_acctk", "token").apply();
        assertTrue(GameRewardManager.getInstance().isLogin());
        UnityRequest.unregister();
        assertFalse(GameRewardManager.getInstance().isPrivacyAccepted(app));
        assertFalse(GameRewardManager.getInstance().isLogin());
    }
}
