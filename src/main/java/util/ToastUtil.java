/*
 * Every method ends in one of two show overloads, which build the toast on the main thread.
 */
package util;

import android.widget.Toast;

import com.ralbevik.sdk.GameRewardManager;

/**
 * Short toasts with the application context; safe to call from any thread.
 */
public class ToastUtil {

    public static void show(int resId) {
        // The app context is fetched inside the task, on the main thread, when the toast is made.
        MainThread.runOnUiThread(() -> Toast.makeText(GameRewardManager.getInstance().getAppContext(), resId, Toast.LENGTH_SHORT).show());
    }

    public static void show(CharSequence text) {
        MainThread.runOnUiThread(() -> Toast.makeText(GameRewardManager.getInstance().getAppContext(), text, Toast.LENGTH_SHORT).show());
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void showText(String text) {
        show(text);
    }

    public static void showSpanned(CharSequence text) {
        show(text);
    }
}
