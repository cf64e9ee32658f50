// Stand-in for the ad SDK: the app's device-state snapshot the SDK may ask for.
package j0;

import org.json.JSONObject;

public interface StateProvider {
    JSONObject getState();
}
