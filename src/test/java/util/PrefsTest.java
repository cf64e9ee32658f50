package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorsalin.coin.sdk.CoinSdk;
import com.ralbevik.sdk.GameRewardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.PrefsManager;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    @Test
    public void everyHelperSharesOneFile() {
        Application app = RuntimeEnvironment.getApplication();
        CoinSdk.getInstance().setContext(app);
        GameRewardManager.getInstance().setPrivacyAccepted(app);
        assertTrue(PrefsManager.getInstance().prefs.getBoolean("isPrivacyAccept", false));

        PrefsManager.getDefault().putString("lck_acctk", "token");
        assertEquals("token", Prefs.getDefault(app).getString("lck_acctk"));

        // UnityRequest.unregister removes the flag through the default file
        Prefs.getDefault(app).remove("isPrivacyAccept");
        assertFalse(GameRewardManager.getInstance().isPrivacyAccepted(app));
    }
}
