/*
 * Stateless helpers for dp and px conversion at the system display density, local-day keys and
 * comparison, Gson list parsing, and checking, launching and installing apps. The helpers that
 * start activities add the new-task flag so any context can call them.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Density conversions (with the system display metrics) and the small device, date, JSON and
 * APK-install helpers of the SDK. Installs go through the FileProvider "<package>.fileprovider".
 */
public class DensityUtil {

    public static int px2dp(int px) {
        // Adding 0.5 before the cast rounds positive values to the nearest whole number. At
        // density 2.75, 100 px gives 36.36 + 0.5, which is cut to 36 dp.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        // At density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** Today's local date as "yyyyMMdd". */
    public static String currentDayKey() {
        // Locale.US keeps the digits ASCII. The day follows the default time zone, and the keys
        // sort in date order.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** True when both times fall on the same local calendar day. */
    public static boolean isSameDay(long time1, long time2) {
        // Both calendars use the default zone; year and day-of-year together pin down one local
        // day.
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(time1);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(time2);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** A JSON array as a mutable list; empty for empty or "null" text. */
    public static <T> List<T> parseList(String json, Class<T[]> type) {
        // Gson gives null for empty input. The copy into an ArrayList makes the list resizable,
        // since Arrays.asList is fixed-size.
        T[] array = new Gson().fromJson(json, type);
        return array == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(array));
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags of 0 ask for no extra info; an unknown package throws, which is read as not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean fileExists(String dir, String fileName) {
        return new File(dir, fileName).isFile();
    }

    public static void launchApp(Context context, String packageName) {
        // The intent is null when the package is missing or has no launcher activity, and nothing
        // is started then.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void installApk(Context context, String path) {
        // getUriForFile throws unless that authority is declared with a path covering the file.
        // The read grant lets the installer open the content uri.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** Whether this app may start package installs ("install unknown apps", Android 8+). */
    public static boolean canInstallPackages(Context context) {
        // Below Android 8 this permission does not exist, so the answer is true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls();
    }

    /** Opens the system screen where the user allows this app to install packages. */
    public static void requestInstallPermission(Context context) {
        // The package uri opens the setting for this app alone.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
