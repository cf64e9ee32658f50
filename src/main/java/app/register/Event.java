/*
 * Holds one tracked event and converts it to and from the JSON object that EventSender stores in
 * preferences and EventBuilder puts into the upload body. toJsonObject writes the runtime subclass
 * name as the kind and only the base fields. parse uses that kind to rebuild either a PageEvent or
 * an EventV3, so every other subclass comes back as EventV3.
 */
package app.register;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tracked event. The JSON form carries its kind, name, params, time and session, and parse
 * reads that form back.
 */
public class Event implements Cloneable {
    public long time;
    public String name;
    public JSONObject params;
    public String sessionId;

    public Event() {
    }

    /**
     * Stamps the wall-clock creation time. The no-argument constructor leaves time at 0 until
     * setTime or parse sets it.
     */
    public Event(String name, JSONObject params) {
        this.name = name;
        this.params = params;
        this.time = System.currentTimeMillis();
    }

    public void setTime(long time) {
        this.time = time;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("kind", getClass().getSimpleName());
            json.put("event", this.name);
            // put with a null value removes the key, so a null params or sessionId is absent from
            // the JSON.
            json.put("params", this.params);
            json.put("local_time_ms", this.time);
            json.put("session_id", this.sessionId);
        } catch (JSONException e) {
            // The keys written before the failing put stay, so the caller gets a partial object
            // rather than null.
            Logger.log("event json", e);
        }
        return json;
    }

    /**
     * Text that is not a JSON object is read as an empty one, so parse never throws. The result is
     * then an EventV3 with an empty name, time 0 and no session.
     */
    public static Event parse(String text) {
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        // The EventV3 constructor stamps the current time. The next lines overwrite the name and
        // time with the stored values.
        Event event = "PageEvent".equals(json.optString("kind")) ? new PageEvent() : new EventV3(json.optString("event"), json.optJSONObject("params"));
        event.name = json.optString("event");
        event.time = json.optLong("local_time_ms");
        // A missing session_id stays null rather than becoming an empty string.
        event.sessionId = json.optString("session_id", null);
        return event;
    }

    /**
     * The copy is shallow: params is shared with the original.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Event implements Cloneable, so super.clone cannot throw here.
            throw new AssertionError(e);
        }
    }
}

class EventV2 extends Event {
}

class EventData extends Event {
}

class LogEvent extends Event {
}

class TerminateEvent extends Event {
}

/**
 * The "launch" event.
 */
class LaunchEvent extends Event {
}
