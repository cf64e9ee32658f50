/*
 * Each call builds a new wrapper from CoinSdk's stored context, so it works only after that
 * context is set. The wrappers are not cached, but the platform shares one SharedPreferences
 * object per file name within the process.
 */
package app.net;

import android.content.Context;

import com.lorsalin.coin.sdk.CoinSdk;

import util.Prefs;

/**
 * The coin SDK's access to preferences without a Context argument: it uses the context that
 * CoinSdk.init stored. getInstance is the app's one default file (util.Prefs).
 */
public class PrefsManager extends Prefs {

    private PrefsManager(Context context, String name, int mode) {
        super(context.getSharedPreferences(name, mode));
    }

    public static PrefsManager getInstance() {
        Context context = CoinSdk.getInstance().getContext();
        // The file name comes from util.Prefs.defaultName for this context.
        return new PrefsManager(context, defaultName(context), Context.MODE_PRIVATE);
    }

    public static PrefsManager open(String name, int mode) {
        return new PrefsManager(CoinSdk.getInstance().getContext(), name, mode);
    }
}
