/*
 * Sends requests to the server started by StandInServer and waits for the answers by driving the
 * Robolectric main looper, keeping whatever arrives in an AtomicReference.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.lorsalin.coin.sdk.CoinSdk;
import com.lorsalin.coin.sdk.CoinSdkConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import net.valnelor.ApiResult;
import net.valnelor.JsonCallback;
import net.valnelor.JsonRequest;
import standin.StandInServer;

/** The envelope rules: errors reach the callback and the global listener, server time is kept, raw replies pass. */
@RunWith(RobolectricTestRunner.class)
public class JsonRequestTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls for up to 20 s, advancing the paused main looper 50 ms at a time so callbacks posted
     * there can run. A null value means nothing has arrived yet.
     */
    private static Object await(AtomicReference<Object> ref) {
        long end = System.currentTimeMillis() + 20000;
        while (ref.get() == null) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return ref.get();
    }

    /**
     * Success and error both land in the same reference, so await returns whichever came and the
     * test casts it.
     */
    private static JsonCallback into(AtomicReference<Object> ref) {
        return new JsonCallback() {
            @Override
            public void onSuccess(@NonNull Object result) {
                ref.set(result);
            }

            @Override
            public void onError(ApiResult error) {
                ref.set(error);
            }
        };
    }

    @Test
    public void envelopeErrorReachesCallbackAndGlobalListener() {
        StandInServer.start();
        AtomicReference<Object> global = new AtomicReference<>();
        // The global error listener stores into its own reference, so the test can check that it
        // received the very same ApiResult.
        CoinSdk.getInstance().init(app, new CoinSdkConfig.Builder().withGlobalErrorListener(global::set).build());
        AtomicReference<Object> answer = new AtomicReference<>();
        // No token stored: the server answers relogin.
        new JsonRequest(AdUrlProvider.resolve("https://api.example/api/v1/users"), new JSONObject(), into(answer)).postAsync();
        ApiResult error = (ApiResult) await(answer);
        assertEquals(301, error.code);
        assertTrue(error.isRelogin());
        assertEquals(error, await(global));
        // A positive server time shows that even the failed call recorded it.
        assertTrue(CoinSdk.getInstance().getServerTime() > 0);

        AtomicReference<Object> raw = new AtomicReference<>();
        // A file without the envelope comes back as its raw String rather than as an error.
        new JsonRequest(AdUrlProvider.resolve("https://res.example/config/customer_service.json"), new JSONObject(), into(raw)).postAsync();
        assertTrue(await(raw) instanceof String);
    }
}
