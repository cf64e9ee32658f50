/*
 * Tests of ApkFeedManager as the game reaches it through UnityRequest. setUp launches the game,
 * points the manager's static APK folder at this test's files dir by reflection, refreshes the
 * feed from StandInServer and waits until it lists com.example.mergetown. The tests then check the
 * feed dialog, download an APK while the game's "Feed" object receives progress and finish
 * messages, and follow getApkAction's label as the package moves from not downloaded to downloaded
 * to installed. Install and open are checked through the intents recorded on the application.
 */
package com.ralbevik.sdk;

import static com.ralbevik.sdk.Launch.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbevik.balls.api.UnityRequest;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import standin.StandInServer;

/** The app feed: its dialog, the game's feed calls, download, install and open. */
@RunWith(RobolectricTestRunner.class)
public class ApkFeedTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<UnityPlayerActivity> game;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        GameRewardManager.getInstance().setPrivacyAccepted(app);
        app.onCreate();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayer.sentMessages.clear();
        // The APK folder is fixed when the class loads; each Robolectric test has its own files dir.
        File apks = new File(app.getExternalFilesDir(null), "apks");
        apks.mkdirs();
        // The field is private and static, so reflection with setAccessible is the only way to
        // redirect it; null is the receiver for a static field.
        Field apkDir = ApkFeedManager.class.getDeclaredField("apkDir");
        apkDir.setAccessible(true);
        apkDir.set(null, apks);
        // Refreshed after the folder swap so what the feed reads and later downloads uses the new
        // folder.
        ApkFeedManager.refreshFeeds();
        waitFor(() -> ApkFeedManager.getFeedListJson().contains("com.example.mergetown"));
    }

    /**
     * Like the other tests' sent(), but fixed to the "Feed" object that the download listener
     * names.
     */
    private static boolean sent(String method, String text) {
        return UnityPlayer.sentMessages.stream().anyMatch(m -> m[0].equals("Feed") && m[1].equals(method) && m[2].equals(text));
    }

    @Test
    public void dialogListsTheFeed() throws Exception {
        UnityRequest.showApkFeed();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ApkFeedManager.FeedDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The feed holds two apps here: Ball Sort is shown by itself and Merge Town is the only
        // row of the list.
        assertEquals("Ball Sort", ((TextView) dialog.findViewById(R.id.N)).getText().toString());
        ViewGroup others = dialog.findViewById(R.id.I);
        assertEquals(1, others.getChildCount());
        assertEquals("Merge Town", ((TextView) others.getChildAt(0).findViewById(R.id.O)).getText().toString());
    }

    @Test
    public void gameDownloadsThenInstallsAfterPermission() throws Exception {
        // getApkFeedData returns a JSON array in text; each item carries the package name and
        // download URL.
        JSONObject item = new JSONArray(UnityRequest.getApkFeedData()).getJSONObject(0);
        String pkg = item.getString("pkg");
        String url = item.getString("url");
        // Before any download, the action label is string y.
        assertEquals(app.getString(R.string.y), UnityRequest.getApkAction(pkg));

        UnityRequest.setApkFeedDownloadListener("Feed");
        // For a package that is neither downloaded nor installed, onApkAction downloads url to
        // apks/<pkg>.apk, sending "url,percent" progress and "url,true" on success.
        UnityRequest.onApkAction(pkg, url);
        waitFor(() -> sent("onApkFeedDownloadFinish", url + ",true"));
        assertTrue(sent("onApkFeedDownloadProgress", url + ",100%"));
        File apk = new File(app.getExternalFilesDir(null), "apks/" + pkg + ".apk");
        try (InputStream served = new URL(url).openStream()) {
            // The saved file matches, byte for byte, a fresh download of the same URL.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        // Once the file is on disk, the label becomes string D.
        assertEquals(app.getString(R.string.D), UnityRequest.getApkAction(pkg));

        // No install permission yet: the settings screen opens; back from it, the install runs.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Pausing and resuming the game stands for the return from settings; the resume runs the
        // pending install now that the permission is held.
        game.pause().resume();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install is a VIEW intent with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void installedAppOpens() {
        String pkg = "com.example.ballsort";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Installed and given a launcher activity, so the package counts as installed and can be
        // opened.
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
        // For an installed package the label is string L.
        assertEquals(app.getString(R.string.L), UnityRequest.getApkAction(pkg));

        // The URL argument is not used when the package is installed; the package's launcher
        // activity is started instead.
        UnityRequest.onApkAction(pkg, "unused");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(pkg + ".Main", started.getComponent().getClassName());
    }
}
