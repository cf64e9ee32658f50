/*
 * Receives an AppType and a ChannelType through separate calls.
 */
package callback;

import x1.AppType;
import x1.ChannelType;

public interface AppTypeListener {
    void onAppType(AppType appType);

    void onChannelType(ChannelType channelType);
}
