/*
 * Builds request parameters twice, about 5 ms apart, after starting the SDK as a later launch
 * would. It checks that ts and vc change, that traceId keeps its 32-character prefix while its
 * numeric tail goes up by exactly one, and that cid stays the same.
 */
package net.valnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.ralbevik.sdk.GameRewardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Signature rules: each request gets a fresh ts and vc, the trace counter advances, the install id stays. */
@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {
    @Test
    public void eachRequestIsSignedAnewWithTheNextTraceId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A later launch: consent given before, so the app starts the SDK.
        GameRewardManager.getInstance().setPrivacyAccepted(app);
        app.onCreate();
        Map<String, Object> first = RequestParams.buildParams(app);
        // The pause separates the two timestamps the test expects to differ. Because vc changes
        // with them, it differs too.
        Thread.sleep(5);
        Map<String, Object> second = RequestParams.buildParams(app);

        assertNotEquals(first.get("ts"), second.get("ts"));
        assertNotEquals(first.get("vc"), second.get("vc"));
        String trace = (String) first.get("traceId");
        String prefix = trace.substring(0, 32);
        // For example, a first traceId of prefix + "41" must be followed by prefix + "42". Any
        // other request made in between would break this.
        assertEquals(prefix + (Long.parseLong(trace.substring(32)) + 1), second.get("traceId"));
        assertEquals(first.get("cid"), second.get("cid"));
    }
}
