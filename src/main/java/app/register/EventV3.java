/*
 * Default event type that Event.parse rebuilds; creating one stamps the current time.
 */
package app.register;

import org.json.JSONObject;

public class EventV3 extends Event {
    public EventV3(String name, JSONObject params) {
        super(name, params);
    }
}
