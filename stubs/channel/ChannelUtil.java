// Stand-in for the channel utility (channel.ChannelUtil): reads the channel the app declares in its
// manifest meta-data "app.build.channel".
package channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtil {
    public static String getChannelInfo(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("app.build.channel");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getChannel(Context context) {
        String channel = getChannelInfo(context);
        return channel == null ? "" : channel;
    }
}
