/*
 * Stores events as one JSON array string under the "events" key of a private preferences file and
 * turns that array into upload packs. saveEvents appends to the array. queryEvents parses it back
 * into a single EventPack and then removes the key. updateEvents maintains the in-memory list of
 * packs whose sends failed. Every method locks on the instance, so the read-modify-write steps do
 * not interleave.
 */
package app.register;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event store. Saved events are kept in preferences until queryEvents packs them; packs that
 * fail to send stay pending for the next run.
 */
public class EventSender {
    public final EventDispatcher dispatcher;
    public final SharedPreferences store;
    /**
     * Packs are matched by identity in removeAll and contains, since EventPack does not override
     * equals.
     */
    public final ArrayList<EventPack> pending = new ArrayList<>();

    public EventSender(EventDispatcher dispatcher, String storeName) {
        this.dispatcher = dispatcher;
        this.store = dispatcher.app.getSharedPreferences(storeName, Context.MODE_PRIVATE);
    }

    public synchronized JSONArray savedEvents() {
        try {
            // A missing key reads as an empty array, and stored text that does not parse is also
            // treated as empty.
            return new JSONArray(this.store.getString("events", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public synchronized void saveEvents(List<Event> events) {
        JSONArray saved = savedEvents();
        for (Event event : events) {
            saved.put(event.toJsonObject());
        }
        // apply writes to disk asynchronously, but later reads in this process already see the new
        // string.
        this.store.edit().putString("events", saved.toString()).apply();
    }

    public synchronized ArrayList<EventPack> queryEvents(JSONObject header) {
        ArrayList<EventPack> packs = new ArrayList<>();
        JSONArray saved = savedEvents();
        // All stored events go into one pack, however many there are. With none stored, the
        // returned list is empty.
        if (saved.length() > 0) {
            ArrayList<Event> events = new ArrayList<>();
            for (int i = 0; i < saved.length(); i++) {
                // optString on an object element returns that object's JSON text, which is what
                // parse expects.
                events.add(Event.parse(saved.optString(i)));
            }
            packs.add(new EventPack(EventBuilder.buildBody(events, header), events.size()));
            this.store.edit().remove("events").apply();
        }
        return packs;
    }

    /**
     * Packs in deleted leave the pending list, and each pack in failed joins it at most once.
     */
    public synchronized void updateEvents(ArrayList<EventPack> deleted, ArrayList<EventPack> failed, ArrayList<EventPack> all) {
        this.pending.removeAll(deleted);
        for (EventPack pack : failed) {
            if (!this.pending.contains(pack)) {
                this.pending.add(pack);
            }
        }
    }

    public synchronized ArrayList<EventPack> queryPendingEvents() {
        return new ArrayList<>(this.pending);
    }
}
