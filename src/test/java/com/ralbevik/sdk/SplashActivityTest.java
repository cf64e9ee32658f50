/*
 * Drives SplashActivity under Robolectric from first start to hand-off. It clicks R.id.a in the
 * dialog that setup() leaves showing, then moves the main looper's clock forward, and closes a
 * splash ad if one appeared. It expects the next started activity to be the Unity player activity
 * and the splash to be finishing.
 */
package com.ralbevik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The SDK splash screen: consent, then the splash ad or the timeout, then the game activity. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void consentThenTimeoutStartsGameAndFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // getLatestDialog returns the most recent dialog shown in this test. The test then expects
        // consent to be stored for the application.
        ShadowDialog.getLatestDialog().findViewById(R.id.a).performClick();
        assertTrue(GameRewardManager.getInstance().isPrivacyAccepted(RuntimeEnvironment.getApplication()));
        // idleFor moves the main looper's clock forward 5200 ms and runs every post due by then,
        // so delayed steps queued after consent run without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5200));
        // Once the ad stand-in is up a splash ad shows and stops the timeout; closing it goes on.
        View adClose = splash.getWindow().getDecorView().findViewWithTag("ad_close");
        // The ad view is only present if an ad was shown in time, so the click is optional and
        // both paths must end in the same hand-off.
        if (adClose != null) {
            adClose.performClick();
        }
        // getNextStartedActivity takes the intent out of Robolectric's queue. If nothing was
        // started it returns null, and the next line then throws instead of failing an assertion.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("com.unity3d.player.UnityPlayerActivity", next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
