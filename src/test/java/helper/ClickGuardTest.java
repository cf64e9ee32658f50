package helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ClickGuardTest {

    @Test
    public void repeatOnSameViewWithinIntervalIsFast() {
        View button = new View(RuntimeEnvironment.getApplication());
        button.setId(1);
        View other = new View(RuntimeEnvironment.getApplication());
        other.setId(2);
        assertFalse(ClickGuard.isFastClick(button));
        ShadowSystemClock.advanceBy(Duration.ofMillis(ClickGuard.INTERVAL_MS - 1));
        assertTrue(ClickGuard.isFastClick(button));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertFalse(ClickGuard.isFastClick(button));
        assertFalse(ClickGuard.isFastClick(other));
    }
}
