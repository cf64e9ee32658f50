/*
 * Finds the activity behind a context and reports which of two bar-hiding flags are set on its
 * window's decor view.
 */
package helper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * Tells whether the screen hides its system bars: the activity's hide-navigation/fullscreen
 * system UI flags, 0 when none are set or the context has no activity. A dialog shown over
 * such a screen without taking focus keeps the bars hidden.
 */
public class SystemStateHelper {

    public static int getState(Context context) {
        // Unwraps wrapper layers until an Activity appears. The loop stops at the first context
        // that is not a wrapper, and that context then yields 0.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return 0;
        }
        return ((Activity) context).getWindow().getDecorView().getSystemUiVisibility()
                & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
