/*
 * Collects device, app and network attributes into a key-value map and can append them as a query
 * string to a URL. buildParams gathers screen metrics, build fields, version info cached in
 * DeviceUtils, locale, operator and network type. It also adds device identifiers, a hashed
 * gateway address and its MAC, device-state flags, a signature hash and two ids kept in shared
 * preferences. The trace id embeds a counter that grows on each build, while the cache id is
 * created once and reused. appendParams calls buildParams afresh for every URL, so each call
 * advances that counter.
 */
package net.valnelor;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.milavia.openid.sdk.FunOpenIDSdk;
import com.lorsalin.coin.sdk.CoinSdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import app.net.DeviceUtils;
import app.net.PrefsManager;

public class RequestParams {

    /**
     * Only strings are percent-encoded; numbers pass through and are written by their toString,
     * and a null value is written as the text null.
     */
    private static Object encodeValue(Object value) {
        if (value instanceof String) {
            return Uri.encode((String) value);
        }

        return value;
    }

    /**
     * Created on first use as the lowercase md5 of the app id plus a random UUID, then read back
     * from preferences on later calls.
     */
    private static String getCacheId() {
        SharedPreferences prefs = PrefsManager.getInstance().prefs;
        String cacheId = prefs.getString("key_cache_id", "");

        if (TextUtils.isEmpty(cacheId)) {

            String uuid = UUID.randomUUID().toString();
            String appId = CoinSdk.getInstance().getConfig().appId;
            cacheId = DeviceUtils.md5(appId + uuid).toLowerCase();

            PrefsManager.getInstance().prefs.edit().putString("key_cache_id", cacheId).apply();
        }

        return cacheId;
    }

    public static Map<String, Object> buildParams(Context context) {
        Map<String, Object> params = new HashMap<>();

        long ts = System.currentTimeMillis();

        String tsStr = "" + ts;
        String appId = CoinSdk.getInstance().getConfig().appId;
        String packageName = context.getPackageName();
        String versionName = DeviceUtils.versionName;
        // Version name and code are read from the package manager once and cached in static fields
        // of DeviceUtils; a lookup failure caches an empty string, so it is not retried.
        if (versionName == null) {
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                DeviceUtils.versionName = versionName;
            } catch (Throwable th) {
                th.printStackTrace();
                versionName = "";
                DeviceUtils.versionName = versionName;

            }
        }

        String lang = getLanguage();
        String imei = FunOpenIDSdk.getImei(context);
        String imeinew = FunOpenIDSdk.getImeiNew(context);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        params.put("w", displayMetrics.widthPixels);
        params.put("h", displayMetrics.heightPixels);
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("vendor", Build.MANUFACTURER);
        params.put("sdk", Build.VERSION.SDK_INT);
        params.put("dpi", displayMetrics.densityDpi);
        params.put("pkg", packageName);

        String versionCode = DeviceUtils.versionCode;
        if (versionCode == null) {
            try {
                versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
                DeviceUtils.versionCode = versionCode;
            } catch (Throwable th) {
                th.printStackTrace();
                versionCode = "";
                DeviceUtils.versionCode = versionCode;
            }
        }

        params.put("v", versionCode);//versionCode
        params.put("vn", versionName);//versionName
        params.put("cvn", CoinSdk.getInstance().getChannelCode());
        params.put("lang", lang);

        params.put("os", "android");
        // getNetworkOperator returns the MCC plus MNC digits of the registered network; any
        // failure leaves an empty string.
        String op = "";
        try {
            TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tel != null) {
                op = tel.getNetworkOperator();
            }
        } catch (Throwable th) {
            th.printStackTrace();
            op = "";
        }
        params.put("op", op);//运营商
        params.put("locale", getCountry());

        int networkType = 0;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE the type stays 0, the unknown value; API 24 and above use
        // getDataNetworkType, older ones getNetworkType.
        if (telephonyManager != null && DeviceUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                networkType = telephonyManager.getDataNetworkType();
            } else {
                networkType = telephonyManager.getNetworkType();
            }
        }
        params.put("ntt", networkType);//联网方式

        params.put("ts", tsStr);
        params.put("tk", appId);

        // The signature joins app id, package, version name, language and timestamp with a fixed
        // suffix, so changing any part or their order changes vc.
        String rawSign = appId + packageName + versionName + lang + tsStr + "YOUR_SIGN_SALT";
        params.put("vc", DeviceUtils.md5(rawSign));
        params.put("telecom", "");
        params.put("imei", imei);
        String immd5 = "";
        // The raw IMEI is sent as well as its md5; the hash is empty when no IMEI is returned.
        if (!TextUtils.isEmpty(imei)) {
            immd5 = DeviceUtils.md5(imei);
        }
        params.put("immd5", immd5);

        String imnewmd5 = "";
        if (!TextUtils.isEmpty(imeinew)) {
            imnewmd5 = DeviceUtils.md5(imeinew);
        }
        params.put("imnewmd5", imnewmd5);

        params.put("oaid", CoinSdk.getInstance().getOaid());
        params.put("anid", FunOpenIDSdk.getAndroidId(context));

        params.put("channel", CoinSdk.getInstance().getConfig().channel);

        String ip = "";

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        if (dhcp != null) {
            int addr = dhcp.gateway;
            ip = ((addr >>> 0) & 0xff) + "." + ((addr >>> 8) & 0xff)
                    + "." + ((addr >>> 16) & 0xff) + "."
                    + ((addr >>> 24) & 0xff);
        }

        String mac = null;
        if (ip != null) {
            final Map<String, String> arpEntries = new HashMap<>();
            try {
                Process proc = Runtime.getRuntime().exec("ip neigh show");
                proc.waitFor();
                proc.exitValue();
                InputStreamReader reader = new InputStreamReader(proc.getInputStream());
                BufferedReader in = new BufferedReader(reader);
                String line;
                while ((line = in.readLine()) != null) {
                    String[] lineSplit = line.split(" ");
                    if (lineSplit.length < 5) {
                        continue;
                    }
                    String ipAddress = lineSplit[0];
                    String macAddress = lineSplit[4];
                    arpEntries.put(ipAddress, macAddress);
                }
                // Also closes the process's streams.
                proc.destroy();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Entries from /proc/net/arp are a fallback: a line is used only if its fourth column
            // looks like a MAC, is not all zeros, and its address was not already found by ip
            // neigh.
            String[] PROC_FILES = {"/proc/net/arp"};
            List<String> allArp = new ArrayList<>();
            for (String filename : PROC_FILES) {
                File fileFd = new File(filename);
                if (!fileFd.canRead()) {
                    continue;
                }
                BufferedReader bufferedReader = null;
                try {
                    bufferedReader = new BufferedReader(new FileReader(filename));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        allArp.add(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }

            for (String line : allArp) {
                // Columns are separated by runs of spaces (IP address, HW type, Flags, HW
                // address), so index 3 is the MAC; the header line fails the MAC pattern and is
                // skipped.
                String[] lineSplit = line.split(" +");
                if (lineSplit.length < 4 || !lineSplit[3].matches("..:..:..:..:..:..")) {
                    continue;
                }
                if (lineSplit[3].equals("00:00:00:00:00:00")) {
                    continue;
                }
                if (arpEntries.containsKey(lineSplit[0])) {
                    continue;
                }
                arpEntries.put(lineSplit[0], lineSplit[3]);
            }

            // With no gateway, ip is empty, the lookup finds nothing and mac ends up empty.
            mac = arpEntries.get(ip);
        }
        // Both address values are sent only as md5 hashes; a missing IP is sent as NA but a
        // missing MAC as an empty string.
        params.put("ip", !TextUtils.isEmpty(ip) ? DeviceUtils.md5(ip) : "NA");
        params.put("mac", !TextUtils.isEmpty(mac) ? DeviceUtils.md5(mac) : "");

        // Each device-state flag is sent as t or f rather than as a boolean.
        boolean isADBOpen = Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
        params.put("adb", isADBOpen ? "t" : "f");

        boolean rooted = DeviceUtils.isRooted();
        params.put("root", rooted ? "t" : "f");

        boolean accessibilityEnabled = DeviceUtils.isAccessibilityEnabled(context);
        params.put("a11y", accessibilityEnabled ? "t" : "f");

        boolean activeVpn = DeviceUtils.isVpnActive(context);
        params.put("vpn", activeVpn ? "t" : "f");

        // Each build consumes one trace id, so the counter in preferences advances once per call.
        params.put("traceId", getTraceId());
        params.put("cid", getCacheId());

        return params;
    }

    /**
     * The first call stores the current time; 0 is the not-yet-set marker, and later calls return
     * the stored value.
     */
    private static long getFirstOpenTime() {
        SharedPreferences prefs = PrefsManager.getInstance().prefs;
        long firstOpenTime = prefs.getLong("key_first_open_time", 0);
        if (firstOpenTime == 0) {
            firstOpenTime = System.currentTimeMillis();
            PrefsManager.getInstance().prefs.edit().putLong("key_first_open_time", firstOpenTime).apply();
        }

        return firstOpenTime;
    }

    private static String getLanguage() {
        //获取系统语言
        String language = Locale.getDefault().getLanguage();
        // Falls back to cn only when the default locale has no language.
        if (TextUtils.isEmpty(language)) {
            language = "cn"; //兜底方案,默认cn
        }
        return language;
    }

    private static String getCountry() {
        //获取系统国家
        String country = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(country)) {
            country = "CN"; //兜底方案,默认CN
        }
        return country;
    }

    /**
     * Builds the lowercase md5 of the app id plus the first-open time and appends the current
     * counter, then saves counter + 1. With counter 0 the first id ends in 0 and the next in 1, so
     * the value returned is the one from before the increment.
     */
    private static String getTraceId() {
        SharedPreferences prefs = PrefsManager.getInstance().prefs;
        long generate = prefs.getLong("key_id_generate", 0);
        //traceId = md5(appId+首次打开时间)+id生成次数
        long firstOpenTime = getFirstOpenTime();

        String appId = CoinSdk.getInstance().getConfig().appId;
        String md5 = DeviceUtils.md5(appId + firstOpenTime).toLowerCase();
        String result = md5 + generate;

        PrefsManager.getInstance().prefs.edit().putLong("key_id_generate", generate + 1).apply();

        return result;
    }

    public static String appendParams(Context context, String baseUrl) {

        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        // Adds & when the URL already has a query so the new pairs extend it, otherwise ? to start
        // one.
        if (baseUrl.contains("?")) {
            urlBuilder.append("&");
        } else {
            urlBuilder.append("?");
        }

        Map<String, Object> params = buildParams(context);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            urlBuilder.append(entry.getKey()).append("=")
                    .append(encodeValue(entry.getValue())).append("&");
        }

        // Drops the trailing & left by the loop; because a HashMap is used, the pairs appear in no
        // fixed order.
        urlBuilder.deleteCharAt(urlBuilder.length() - 1);
        return urlBuilder.toString();
    }
}
