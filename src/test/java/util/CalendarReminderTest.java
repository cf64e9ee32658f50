package util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarReminderTest {

    @Test
    public void writesEventWithAlertAtStart() {
        Application app = RuntimeEnvironment.getApplication();
        RoboCursor calendars = new RoboCursor();
        calendars.setColumnNames(Collections.singletonList(Calendars._ID));
        calendars.setResults(new Object[][]{{7L}});
        shadowOf(app.getContentResolver()).setCursor(Calendars.CONTENT_URI, calendars);
        CalendarReminder.addEvent(app, "Sign in", 1_700_000_000_000L, 0);

        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        assertEquals(2, inserts.size());
        ContentValues event = inserts.get(0).getContentValues();
        assertEquals(Events.CONTENT_URI, inserts.get(0).getUri());
        assertEquals(7L, (long) event.getAsLong(Events.CALENDAR_ID));
        assertEquals("Sign in", event.getAsString(Events.TITLE));
        assertEquals(1_700_000_000_000L, (long) event.getAsLong(Events.DTSTART));
        assertEquals(Reminders.CONTENT_URI, inserts.get(1).getUri());
        assertEquals(0, (int) inserts.get(1).getContentValues().getAsInteger(Reminders.MINUTES));
    }
}
