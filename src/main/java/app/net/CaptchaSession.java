/*
 * Holds the state of one captcha hand-over. prepare must run before ipcSession is used.
 */
package app.net;

import java.util.HashMap;
import java.util.Map;

/**
 * The captcha's token hand-over: captchaCallback holds the CaptchaCallback, tokenDelivered marks
 * the token as delivered, ipcSession keeps the flags written for other processes.
 */
public class CaptchaSession {
    public Object captchaCallback;
    public boolean tokenDelivered;
    public IpcSession ipcSession;

    /**
     * Creation is lazy, so calling prepare again keeps the values already put.
     */
    public void prepare() {
        if (ipcSession == null) {
            ipcSession = new IpcSession();
        }
    }

    /**
     * Hidden text: decodes nothing and returns its input.
     */
    public static String encodeBroadcast(String encoded, int key) {
        return encoded;
    }

    public static class IpcSession {
        public final Map<String, Object> values = new HashMap<>();
        public boolean committed;

        public IpcSession put(int index, String key, Object value) {
            // The key joins the index and the name; for example, put(2, "token", v) stores under
            // "2:token". The same name at another index stays separate, while repeating both
            // overwrites. Returns this so calls can be chained.
            values.put(index + ":" + key, value);
            return this;
        }

        public void commit() {
            // commit only sets the flag; the values stay in the in-memory map.
            committed = true;
        }
    }
}
