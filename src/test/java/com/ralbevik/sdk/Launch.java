/*
 * Shared setup for the logged-in game tests: loggedIn launches after consent, logs in, and returns
 * only once the ad block list is initialised and every queued CoinSdk request and main-looper task
 * has finished. idle drains the main looper once, and waitFor polls a condition with real sleeps
 * between looper drains.
 */
package com.ralbevik.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lorsalin.coin.sdk.CoinSdk;
import com.unity3d.player.UnityPlayerActivity;

import org.robolectric.Robolectric;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import ad.AdBlockList;
import standin.StandInServer;

/** What the tests of the logged-in game share: a later launch, the login, and waiting on the main looper. */
public final class Launch {
    private Launch() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 s of real time; the assertion after the loop fails
        // without a message if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A launch after consent, then a first login, which also starts the ad SDK. */
    public static UnityPlayerActivity loggedIn(Application app) throws InterruptedException {
        StandInServer.start();
        GameRewardManager.getInstance().setPrivacyAccepted(app);
        app.onCreate();
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Logs in directly; the login is taken as done once the avatar-name text is non-empty.
        GameRewardManager.getInstance().fetchUserInfo();
        waitFor(() -> !GameRewardManager.getInstance().getUserAvatarName().isEmpty() && AdBlockList.isInitialized());
        // The login's own refreshes (balance, sign task, tasks) land before the test goes on, so
        // none of them answers after, and over, what the test does.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) CoinSdk.executor;
        // The completed count equals the task count only when nothing is queued or running. Both
        // counts are approximate in ThreadPoolExecutor, so they are read again on every poll until
        // they match while the looper is idle.
        waitFor(() -> requests.getCompletedTaskCount() == requests.getTaskCount() && shadowOf(Looper.getMainLooper()).isIdle());
        return game;
    }
}
