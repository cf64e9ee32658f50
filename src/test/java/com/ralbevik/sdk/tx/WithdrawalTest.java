/*
 * Exercises the withdrawal screens the way the game reaches them. Each test starts from a
 * logged-in game activity and a StandInServer user reset to 5000 coin, bound, with no tier uses or
 * records. UnityRequest calls start activities or show dialogs, and open() turns each pending
 * start intent into a running activity. withdraw() taps withdraw, closes the rewarded ad and waits
 * for the dialog with the answer. The assertions read the screen and the server's user fields, so
 * they depend on the server's reply going through the main looper before waitFor returns.
 */
package com.ralbevik.sdk.tx;

import static com.ralbevik.sdk.Launch.idle;
import static com.ralbevik.sdk.Launch.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsalin.coin.sdk.CoinSdk;
import com.milavia.report.sdk.ReportManager;
import com.ralbevik.balls.api.UnityRequest;
import com.ralbevik.sdk.Launch;
import com.ralbevik.sdk.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Withdrawal screens, opened as the game opens them. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UnityPlayerActivity game;
    private StandInServer.User user;

    @Before
    public void setUp() throws Exception {
        // The user is looked up by the SDK's current access token, so this must run after
        // Launch.loggedIn has stored one.
        game = Launch.loggedIn(app);
        user = StandInServer.STATE.tokens.get(CoinSdk.getInstance().getAccessToken());
        // The fields are set while holding STATE's lock, so any code that also locks STATE sees
        // all four changes together and not half-applied.
        synchronized (StandInServer.STATE) {
            user.coin = 5000;
            user.bound = true;
            user.tierUses.clear();
            user.records.clear();
        }
    }

    /**
     * Consumes the next start request made by from, checks that it targets type, then builds that
     * activity from the same intent so its extras reach it. If no start is pending the intent is
     * null and the call throws.
     */
    private <T extends Activity> T open(Class<T> type, Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private WithdrawalActivity openScreen() throws Exception {
        UnityRequest.showWithdrawalPage();
        WithdrawalActivity screen = open(WithdrawalActivity.class, game);
        RecyclerView tiers = screen.findViewById(R.id.b0);
        TextView total = screen.findViewById(R.id.p0);
        // The screen fills from a server reply, so it is only ready once all three tier rows
        // exist, the total shows "50" and R.id.Z contains the expected text.
        waitFor(() -> tiers.getChildCount() == 3 && total.getText().toString().equals("50")
                && ((TextView) screen.findViewById(R.id.Z)).getText().toString().contains("8001002"));
        return screen;
    }

    /** Taps withdraw on the selected tier, watches the ad and waits for the dialog with the answer. */
    private Dialog withdraw(WithdrawalActivity screen) throws Exception {
        // Kept so the wait below can tell a new ImageTextDialog from one that was already showing
        // before the tap.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.K).performClick();
        // Runs the click's posted work so the ad view is attached to the window before its close
        // control is looked up. Otherwise findViewWithTag returns null.
        idle();
        // In the ad SDK class used here, closing a rewarded ad reports onRewardVerify and then
        // onAdClose, and that is what lets the withdrawal go ahead.
        screen.getWindow().getDecorView().findViewWithTag("ad_close").performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ImageTextDialog && ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void screenListsTiersAndWithdrawsTheChosenOne() throws Exception {
        WithdrawalActivity screen = openScreen();
        assertEquals("¥ 0.5", ((TextView) screen.findViewById(R.id.q0)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.H)).getText().toString().contains("1%"));
        RecyclerView tiers = screen.findViewById(R.id.b0);
        assertEquals("0.3元", ((TextView) tiers.getChildAt(0).findViewById(R.id.m)).getText().toString());
        // The first tier row comes up selected, so withdraw() uses the 0.3 tier without an extra
        // tap.
        assertTrue(tiers.getChildAt(0).isSelected());

        withdraw(screen);
        // 5000 - 2000 = 3000 coin are taken for the first tier, and one record is added.
        assertEquals(2000, user.coin);
        assertEquals(1, user.records.size());
        // 0.3 yuan withdrawn in all reaches no yuan milestone.
        assertTrue(ReportManager.getInstance().events.contains("tx_succ"));
        assertFalse(ReportManager.getInstance().events.contains("tx_y_30"));

        // Clicking R.id.z0 starts WithdrawalRecordActivity, which the test expects to list the
        // single new record as "0.3元".
        screen.findViewById(R.id.z0).performClick();
        WithdrawalRecordActivity records = open(WithdrawalRecordActivity.class, screen);
        RecyclerView list = records.findViewById(R.id.b0);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("0.3元", ((TextView) list.getChildAt(0).findViewById(R.id.v0)).getText().toString());
    }

    @Test
    public void refusedWithdrawalShowsItsMessage() throws Exception {
        synchronized (StandInServer.STATE) {
            // With the user unbound the server refuses. The dialog shows R.string.b0 and the
            // balance stays at 5000.
            user.bound = false;
        }
        Dialog dialog = withdraw(openScreen());
        assertEquals(app.getString(R.string.b0),
                ((TextView) dialog.findViewById(R.id.x)).getText().toString());
        assertEquals(5000, user.coin);
    }

    @Test
    public void exchangePageShowsBalanceAndTiers() throws Exception {
        // The balance passed in is shown as given, "1234", in a FakeRewardWithdrawalDialog once
        // its list has two rows.
        UnityRequest.showExchangePage(1234);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FakeRewardWithdrawalDialog
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.b0)).getChildCount() == 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1234", ((TextView) dialog.findViewById(R.id.p0)).getText().toString());
    }
}
