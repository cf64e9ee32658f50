/*
 * Checks what the reward report carries when it reaches StandInServer, and how the identity
 * helpers answer their callbacks. The first test logs in and sends a reward request, waiting
 * through await() while background calls post results back to the main looper. It then reads the
 * recorded request and checks the device JSON, the query parameters and the vc signature. The
 * second test hands a VersionIdConnection a local Binder and checks that it reads the id and
 * reports support.
 */
package net.valnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.lorsalin.coin.sdk.CoinSdk;
import com.lorsalin.coin.sdk.DeviceIdentity;
import com.ralbevik.sdk.GameRewardManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import aidl.IVersionService;
import app.net.DeviceUtils;
import cn.zenbedex.android.identifier.connection.impl.VersionIdConnection;
import login.LoginApi;
import standin.StandInServer;
import x1.AdReportRequest;
import x1.AdReportResult;
import x1.UserInfo;
import y1.ApiCallback;

/** A reward report as the server sees it carries the device JSON, the common parameters and their signature. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdentityTest {
    /**
     * Adapts a callback into a reference that await() polls. Results and errors are both stored,
     * so the wait ends either way. Callers then tell them apart with instanceof. A null result
     * would leave the reference empty and end in the timeout.
     */
    private static <T> ApiCallback<T> into(AtomicReference<Object> ref) {
        return new ApiCallback<T>() {
            @Override
            public void onResponse(T result) {
                ref.set(result);
            }

            @Override
            public void onError(ApiResult error) {
                ref.set(error);
            }

            @Override
            public void onResponseBody(String body) {
            }
        };
    }

    /**
     * Polls for up to 20 s of real time. Each round moves the main looper forward 50 ms so
     * callbacks posted from network threads run, then sleeps 20 ms so those threads can progress.
     */
    private static void await(AtomicReference<Object> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (ref.get() == null) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Test
    public void rewardReportCarriesDeviceJsonAndSignedParams() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        GameRewardManager.getInstance().setPrivacyAccepted(app);
        app.onCreate();
        AtomicReference<Object> login = new AtomicReference<>();
        // Logging in first gives the SDK the token that the reward request sends as tk.
        LoginApi.login(into(login));
        await(login);
        assertTrue(login.get() instanceof UserInfo);

        AdReportRequest.RewardReportRequest request = new AdReportRequest.RewardReportRequest();
        request.code = "reward";
        AtomicReference<Object> reply = new AtomicReference<>();
        CoinSdk.getInstance().requestReward(request, into(reply));
        await(reply);
        assertTrue(reply.get() instanceof AdReportResult);

        String[] seen = null;
        synchronized (StandInServer.requests) {
            // The loop keeps overwriting seen, so the last request whose path starts with the
            // reward route is checked, not the first.
            for (String[] r : StandInServer.requests) {
                if (r[0].startsWith("/api/v1/task/adar")) {
                    seen = r;
                }
            }
        }
        assertNotNull(seen);
        // The device JSON (under its hidden key): OAID-based risk id, fingerprint id and hardware id are filled.
        JSONObject device = new JSONObject(seen[1]).getJSONObject("");
        for (String id : new String[]{"atId", "tdId", "hsId"}) {
            assertFalse(id, device.getString(id).isEmpty());
        }
        assertTrue(device.has("tyId"));
        Uri url = Uri.parse(seen[0]);
        assertFalse(url.getQueryParameter("oaid").isEmpty());
        assertEquals(CoinSdk.getInstance().getOaid(), url.getQueryParameter("oaid"));
        assertEquals(app.getPackageName(), url.getQueryParameter("pkg"));
        String tk = url.getQueryParameter("tk");
        // The signature is md5 over tk, pkg, vn, lang and ts in that order, followed by the salt,
        // compared with vc. Swapping two parameters, or signing with a stale ts, would give a
        // different vc.
        String signed = tk + url.getQueryParameter("pkg") + url.getQueryParameter("vn") + url.getQueryParameter("lang")
                + url.getQueryParameter("ts") + "YOUR_SIGN_SALT";
        assertEquals(DeviceUtils.md5(signed), url.getQueryParameter("vc"));

        // Each id fetch answers its callback: the fingerprint id, or "" for a risk token it cannot get.
        AtomicReference<Object> fingerprint = new AtomicReference<>();
        DeviceIdentity.initSdk(app, fingerprint::set);
        assertEquals(DeviceIdentity.tdId, fingerprint.get());
        AtomicReference<Object> token = new AtomicReference<>();
        DeviceIdentity.fetchDeviceTokenNow(token::set);
        assertEquals("", token.get());
    }

    @Test
    public void versionIdServiceIsSupportedWhenItAnswersAnId() {
        Binder binder = new Binder();
        // attachInterface stores the object as the Binder's local interface, so a same-process
        // lookup with a matching descriptor returns it directly, without a remote call.
        binder.attachInterface(new IVersionService() {
            @Override
            public String getVersion() {
                return "version-id";
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        }, "");
        AtomicReference<Object> connected = new AtomicReference<>();
        VersionIdConnection connection = new VersionIdConnection(RuntimeEnvironment.getApplication(), connected::set);
        // The component name is passed as null, so this only works as long as the connection reads
        // nothing but the binder.
        connection.onServiceConnected(null, binder);
        // The callback is expected to receive the connection itself, once the id has been read.
        assertEquals(connection, connected.get());
        assertEquals("version-id", connection.getIdentifier());
        assertTrue(connection.isSupported());
    }
}
