/*
 * Holds events in a shared static list until merge moves them into a caller's pending list.
 */
package app.register;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Keeps events made before the dispatcher exists, until message 10 merges them in.
 */
public class EventCache {
    public static final ArrayList<Event> cachedEvents = new ArrayList<>();
    public static final LinkedList<String> cachedJson = new LinkedList<>();

    public static void cacheEvent(Event event) {
        synchronized (cachedEvents) {
            cachedEvents.add(event);
        }
    }

    public static void merge(ArrayList<Event> pending) {
        // The copy and the clear happen under the same lock that cacheEvent takes, so a
        // concurrently cached event lands in exactly one batch.
        synchronized (cachedEvents) {
            pending.addAll(cachedEvents);
            cachedEvents.clear();
        }
    }
}
