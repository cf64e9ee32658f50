/*
 * Boots the app under Robolectric and fires a game event, then checks the report SDK's event list
 * and the packs stored by the pipeline.
 */
package app.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.milavia.report.sdk.ReportManager;
import com.ralbevik.balls.api.UnityRequest;
import com.ralbevik.sdk.GameRewardManager;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The game's events reach the report SDK and go through the event pipeline to its store and sender. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    /**
     * Each turn idles the main looper for 50 ms and sleeps 20 ms so background threads also get
     * time; it gives up after 20 s.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Each pending pack holds gzip text. The packs are unzipped and joined as UTF-8, so one
     * substring search covers all of them.
     */
    private static String packed(EventSender store) {
        StringBuilder text = new StringBuilder();
        for (EventPack pack : store.queryPendingEvents()) {
            try (java.util.zip.GZIPInputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(pack.data))) {
                text.append(new String(in.readAllBytes(), "UTF-8"));
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        return text.toString();
    }

    @Test
    public void eventsGoThroughReportSdkAndPipeline() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Privacy is accepted before onCreate runs, so startup already sees it set.
        GameRewardManager.getInstance().setPrivacyAccepted(app);
        app.onCreate();
        // setup takes the activity through create, start and resume.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityRequest.onEvent("level_pass");
        ReportManager report = ReportManager.getInstance();
        assertTrue(report.events.contains("app_launch"));
        assertTrue(report.events.contains("level_pass"));

        // The level flush sends what the pipeline stored: the batch is packed for upload (and kept, as
        // this build names no send uri).
        UnityRequest.gamePassLevel();
        EventSender store = EventDispatcher.instance.getSender();
        // Passes once the saved list is empty and the packed batches hold the event.
        await(() -> store.savedEvents().length() == 0 && packed(store).contains("level_pass"));
        assertTrue(packed(store).contains("app_launch"));

        // isIbu must be true exactly when the default locale's country is not CN.
        assertEquals(!"CN".equals(Locale.getDefault().getCountry()), UnityRequest.isIbu());
    }
}
