/*
 * Sends a body built from no events plus the stored header to the single active uri. Only HTTP 200
 * counts as success; anything else falls to BaseTask's retry schedule.
 */
package app.register;

import java.net.HttpURLConnection;

/**
 * The "active" ping to the active uri.
 */
public class BootTask extends BaseTask {
    public BootTask(EventDispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    public boolean execute() {
        EventDispatcher d = this.dispatcher;
        byte[] body = EventBuilder.buildBody(new java.util.ArrayList<Event>(), HeaderBuilder.build(d.headerStore.getHeader()));
        return NetUtil.send(new String[]{d.getAppConfig().getActiveUri()}, body, d.config) == HttpURLConnection.HTTP_OK;
    }
}
