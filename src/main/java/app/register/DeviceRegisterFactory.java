/*
 * Decides whether the app runs in the local test channel and uses that to gate the debug new-user
 * mode. The channel name is read from configProvider and cached in the static channelName.
 */
package app.register;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

public class DeviceRegisterFactory {

    public static @Nullable
    RuntimeConfig configProvider;
    public static String channelName;

    public static boolean isLocalTest() {
        // The channel is fetched only while channelName is empty, so a null provider leaves it
        // unset and the check false.
        if (TextUtils.isEmpty(channelName) && configProvider != null) {
            channelName = configProvider.getChannel();
        }
        return "local_test".equals(channelName);
    }

    public static boolean isNewUserMode(Context context) {
        if (context != null && DeviceRegisterFactory.isLocalTest()) {
            return DebugSettings.getInstance(context).newUserMode;
        }
        Logger.log("DeviceRegisterParameterFactory isNewUserMode false. context="+context+" isDebugChannel()="+isLocalTest(), null);
        return false;
    }
}
