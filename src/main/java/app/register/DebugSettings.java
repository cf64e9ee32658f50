/*
 * Lazily creates one instance under the class lock and reads new_user_mode from bav_config once;
 * later changes to that preference are not seen by this instance.
 */
package app.register;

import android.content.Context;

public class DebugSettings {
    private static DebugSettings instance;
    public boolean newUserMode;

    public static synchronized DebugSettings getInstance(Context context) {
        if (instance == null) {
            instance = new DebugSettings();
            // The context is used only on the first call; later calls ignore it.
            instance.newUserMode = context.getSharedPreferences("bav_config", Context.MODE_PRIVATE).getBoolean("new_user_mode", false);
        }
        return instance;
    }
}
