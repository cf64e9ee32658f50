// Stand-in for the risk-control SDK (Turing-like, renamed into app.net): the device token, derived from the device's ANDROID_ID and the channel in force.
package app.net;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class TokenFetcher {
    public static TokenResult fetch(Context context, boolean force, boolean wait) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        TokenResult result = new TokenResult(0);
        result.token = UUID.nameUUIDFromBytes((androidId + ":" + ChannelRegistry.channelId).getBytes()).toString();
        return result;
    }
}
