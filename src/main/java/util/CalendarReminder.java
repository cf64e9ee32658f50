/*
 * First resolves a calendar id, either by reading the first calendar row or, if there is none, by
 * inserting a local calendar as a sync adapter. It then inserts the event and a reminder row tied
 * to the event's new id. A missing calendar id or event uri ends the call quietly.
 */
package util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.util.TimeZone;

/**
 * Writes a one-hour calendar event with an alert at its start. It goes into the first calendar
 * on the device, or into a local calendar created for the app when there is none. Needs the
 * calendar permissions (the caller asks for them).
 */
public class CalendarReminder {
    /**
     * One hour: 60 * 60 * 1000 = 3,600,000 ms.
     */
    private static final long EVENT_MILLIS = 60 * 60 * 1000L;

    public static void addEvent(Context context, String title, long startMillis, int drawId) {
        ContentResolver resolver = context.getContentResolver();
        long calendarId = findCalendar(resolver);
        // A -1 from findCalendar means there is no calendar row, so one is created. A second -1
        // means creation failed too, and nothing is written.
        if (calendarId < 0) {
            calendarId = createCalendar(context);
        }
        if (calendarId < 0) {
            return;
        }
        ContentValues event = new ContentValues();
        event.put(Events.CALENDAR_ID, calendarId);
        event.put(Events.TITLE, title);
        event.put(Events.DTSTART, startMillis);
        event.put(Events.DTEND, startMillis + EVENT_MILLIS);
        event.put(Events.HAS_ALARM, 1);
        // The provider requires a time zone for timed events, so the device default is used.
        event.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri eventUri = resolver.insert(Events.CONTENT_URI, event);
        if (eventUri == null) {
            return;
        }
        ContentValues reminder = new ContentValues();
        // parseId reads the new event's id from the last segment of the returned uri.
        reminder.put(Reminders.EVENT_ID, ContentUris.parseId(eventUri));
        // A value of 0 minutes puts the alert at the event's start.
        reminder.put(Reminders.MINUTES, 0);
        reminder.put(Reminders.METHOD, Reminders.METHOD_ALERT);
        resolver.insert(Reminders.CONTENT_URI, reminder);
    }

    private static long findCalendar(ContentResolver resolver) {
        try (Cursor cursor = resolver.query(Calendars.CONTENT_URI, new String[]{Calendars._ID}, null, null, null)) {
            // A null cursor and an empty result both give -1. try-with-resources skips close when
            // the cursor is null.
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    private static long createCalendar(Context context) {
        String name = context.getPackageName();
        ContentValues values = new ContentValues();
        values.put(Calendars.NAME, name);
        values.put(Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(Calendars.ACCOUNT_NAME, name);
        values.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(Calendars.OWNER_ACCOUNT, name);
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        values.put(Calendars.VISIBLE, 1);
        values.put(Calendars.SYNC_EVENTS, 1);
        // Only a sync adapter may create a calendar, so the uri marks the call as one and names
        // the local account that owns the row.
        Uri uri = Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, name)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri created = context.getContentResolver().insert(uri, values);
        return created == null ? -1 : ContentUris.parseId(created);
    }
}
