/*
 * Each run replaces header with a fresh copy of the dispatcher's stored header, which may be null,
 * and always reports success.
 */
package app.register;

import org.json.JSONObject;

/**
 * Keeps the header of the page named by key, which reportEvent adds to v2/v3 events.
 */
public class PageTask extends BaseTask {
    public final String key;
    public JSONObject header;

    public PageTask(EventDispatcher dispatcher, String key) {
        super(dispatcher);
        this.key = key;
    }

    @Override
    public boolean execute() {
        this.header = HeaderBuilder.build(this.dispatcher.headerStore.getHeader());
        return true;
    }
}
