/*
 * Tests of UnityRequest helpers that depend on device state: values saved through "key,value"
 * strings, the runtime-permission screen, and writing a calendar event after the calendar
 * permission is granted. setUp starts StandInServer, marks privacy accepted and launches the game
 * activity, so the helpers run with an activity in front. The permission tests build each started
 * screen from its intent and deliver the result by hand, playing the part of the system.
 */
package com.ralbevik.balls.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.CalendarContract;
import android.widget.TextView;

import com.ralbevik.sdk.GameRewardManager;
import com.ralbevik.sdk.PermissionActivity;
import com.ralbevik.sdk.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import standin.StandInServer;

/** Storage and device helpers: the parts that differ. */
@RunWith(RobolectricTestRunner.class)
public class UnityRequestTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UnityPlayerActivity activity;

    @Before
    public void setUp() {
        StandInServer.start();
        GameRewardManager.getInstance().setPrivacyAccepted(app);
        app.onCreate();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void prefsRoundTrip() {
        // setSP takes "key,value"; getSP takes "key,default" and returns the stored value, or the
        // default when the key was never set.
        UnityRequest.setSP("level,12");
        assertEquals("12", UnityRequest.getSP("level,0"));
        assertEquals("0", UnityRequest.getSP("coins,0"));
        // With no default part, the answer is the four-letter text "null", not a Java null.
        assertEquals("null", UnityRequest.getSP("level"));
    }

    @Test
    public void requestPermissionsAsksPhoneThenStorageOnce() {
        // Starts PermissionActivity from the game activity; the test then builds that screen from
        // the recorded intent.
        UnityRequest.requestPermissions();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        TextView message = screen.findViewById(R.id.Q);

        ShadowActivity.PermissionsRequest ask = shadowOf(screen).getLastRequestedPermission();
        // The first request is for phone state alone, shown with string N as its message.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, ask.requestedPermissions);
        assertEquals(app.getString(R.string.N), message.getText().toString());
        // Denying the phone permission does not end the flow; the screen moves on to storage.
        screen.onRequestPermissionsResult(100, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        ask = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        assertEquals(app.getString(R.string.M), message.getText().toString());
        // Two results are passed because the storage request holds more than one permission; only
        // its first entry is checked, and granting both finishes the screen.
        screen.onRequestPermissionsResult(100, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());

        shadowOf(app).clearNextStartedActivities();
        // A second call starts no screen: the flow runs once, even though phone state was denied.
        UnityRequest.requestPermissions();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void addCalendarAsksPermissionThenWritesEvent() {
        // The device has one calendar, id 1.
        shadowOf(app.getContentResolver()).setCursor(CalendarContract.Calendars.CONTENT_URI, new BaseCursor() {
            // moveToFirst always succeeds and every long column reads 1, so any calendar id lookup
            // finds calendar 1.
            @Override public boolean moveToFirst() { return true; }
            @Override public long getLong(int column) { return 1; }
            @Override public void close() { }
        });
        // Without calendar permission, the call starts SimplePermissionActivity instead of writing
        // at once.
        new UnityRequest().addCalendar("Sign in", 20, 3);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<PermissionActivity.SimplePermissionActivity> controller =
                Robolectric.buildActivity(PermissionActivity.SimplePermissionActivity.class, intent).setup();
        ShadowActivity.PermissionsRequest ask = shadowOf(controller.get()).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                ask.requestedPermissions);
        // A rotation while the request is pending: its result reaches the recreated screen.
        PermissionActivity.SimplePermissionActivity screen = controller.recreate().get();
        // Granted on the application before the result is delivered, so permission checks made
        // during the write pass.
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        // The result is handed to the recreated screen, which must still finish and write the
        // event.
        screen.onRequestPermissionsResult(512, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
        boolean written = false;
        // Searches every insert made on the resolver for a row in Events with the given title.
        for (ShadowContentResolver.InsertStatement insert : shadowOf(app.getContentResolver()).getInsertStatements()) {
            written |= insert.getUri().equals(CalendarContract.Events.CONTENT_URI)
                    && "Sign in".equals(insert.getContentValues().getAsString(CalendarContract.Events.TITLE));
        }
        assertTrue(written);
    }
}
