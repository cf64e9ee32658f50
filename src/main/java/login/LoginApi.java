/*
 * Runs the login on CoinSdk's executor with the Android ID as the device code. Before the parsed
 * UserInfo goes on, the token and uid from the reply are saved into the preferences that CoinSdk
 * reads.
 */
package login;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.lorsalin.coin.sdk.CoinSdk;
import com.lorsalin.coin.sdk.DeviceIdentity;

import org.json.JSONObject;

import app.net.LatchCallbackTask;
import app.net.PrefsManager;
import app.net.ResponseCallbackAdapter;

import x1.UserInfo;

import y1.ApiCallback;

/**
 * Logs the user in at the app server.
 */
public class LoginApi {

    /**
     * Waits (at most 5 s) for the risk engine so the device ids go with the login, logs in with
     * this device's code, stores the token and uid where CoinSdk reads them and answers with the
     * user profile. A refused login reaches callback.onError with the server's message.
     */
    public static void login(@NonNull ApiCallback<UserInfo> callback) {
        Context context = CoinSdk.getInstance().getContext();
        String code = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        CoinSdk.executor.execute(new LatchCallbackTask(DeviceIdentity.initLatch, code,
                new ResponseCallbackAdapter<UserInfo>(callback, UserInfo.class) {
                    @Override
                    public void onSuccess(@NonNull Object responseBody) {
                        // Only a JSONObject body carries the token; any other body goes straight
                        // to the adapter and the preferences are left untouched.
                        if (responseBody instanceof JSONObject) {
                            JSONObject json = (JSONObject) responseBody;
                            // When a field is missing, optString gives an empty string and optLong
                            // gives 0, so a partial reply still overwrites both keys.
                            PrefsManager.getInstance().prefs.edit()
                                    .putString("lck_acctk", json.optString("token"))
                                    .putLong("lck_uid", json.optLong("uid"))
                                    .apply();
                        }
                        // The write comes first because apply updates the in-memory values at
                        // once, so code run from the callback already reads the new token.
                        super.onSuccess(responseBody);
                    }
                }));
    }
}
