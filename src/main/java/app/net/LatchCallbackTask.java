/*
 * Waits up to five seconds for the latch to reach zero, then calls AdControlManager.login with the
 * stored code and callback. The login runs in every case: when the latch opens, when the wait
 * times out and when the thread is interrupted.
 */
package app.net;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.valnelor.JsonCallback;

public class LatchCallbackTask implements Runnable {
    public final CountDownLatch latch;
    public final String code;
    public final JsonCallback callback;

    public LatchCallbackTask(CountDownLatch latch, String code, JsonCallback callback) {
        this.latch = latch;
        this.code = code;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            this.latch.await(5L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        AdControlManager.login(this.code, false, this.callback);
    }
}
