/*
 * Assigns session ids to events and tracks whether a session is running. process stamps each
 * ordinary event with the current id, and onPageEvent can force a new session for a launch.
 * buildPlaySession measures elapsed time from sessionStart and then resets it.
 */
package app.register;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Puts events into sessions. A session starts with the first event after none or after the
 * session timeout event, and the timeout event ends it.
 */
public class SessionSampler {
    public static TimeoutEvent timeoutEvent;
    public String sessionId;
    public boolean hasNewSession;
    public boolean active;
    public long sessionStart;

    public boolean process(Event event, ArrayList<Event> out) {
        // A TimeoutEvent is not added to out and returns true. A TerminateEvent also returns true,
        // but only after it is added.
        if (event instanceof TimeoutEvent) {
            this.active = false;
            this.sessionId = null;
            return true;
        }
        if (this.sessionId == null) {
            this.sessionId = UUID.randomUUID().toString();
            this.sessionStart = event.time;
            // Nothing in this class clears hasNewSession; that is left to the caller.
            this.hasNewSession = true;
        }
        this.active = true;
        event.sessionId = this.sessionId;
        out.add(event);
        return event instanceof TerminateEvent;
    }

    public static boolean isPageEnd(Event event) {
        return event instanceof PageEvent && ((PageEvent) event).duration > 0L;
    }

    public void track(PageEvent event) {
        // Copies the current id, which is null when no session is running.
        event.sessionId = this.sessionId;
    }

    public Event onPageEvent(PageEvent event, ArrayList<Event> out, boolean launch) {
        // A launch always starts a new session, even while one is running. The event itself is not
        // stamped and is not added to out.
        if (launch || this.sessionId == null) {
            this.sessionId = UUID.randomUUID().toString();
            this.sessionStart = event.time;
            this.hasNewSession = true;
        }
        this.active = true;
        return event;
    }

    /**
     * The length of the running session once it reaches minDuration ms, then counted anew.
     */
    public Bundle buildPlaySession(long now, long minDuration) {
        // Example: sessionStart 1000, now 61000 and minDuration 60000 give a duration of 60000 and
        // move sessionStart to 61000. The next call then returns null until another 60000 ms pass.
        if (!this.active || now - this.sessionStart < minDuration) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("session_id", this.sessionId);
        bundle.putLong("duration", now - this.sessionStart);
        this.sessionStart = now;
        return bundle;
    }

    public static class TimeoutEvent extends Event {
        public TimeoutEvent(Object unused) {
        }
    }
}
