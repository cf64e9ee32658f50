/*
 * Runs the app's start path once and prints what a user would see. It starts StandInServer,
 * resolves the launcher activity from the package's launch intent and builds it with that intent.
 * It then runs the main looper, prints the visible text of the screen and of any dialog still
 * showing, and lists each message sent to UnityPlayer. It asserts nothing, so it only fails on an
 * exception.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The start example (README: mvn test -Dtest=StartApp): the host's part only. Robolectric has
 * created AppApplication from the manifest; this starts the launcher activity the manifest names,
 * with the stand-in server running and the app's hosts pointed at it, then prints the screen and
 * what reached Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + StandInServer.start());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // getLaunchIntentForPackage resolves the manifest's main launcher activity. If the
        // manifest has none it returns null and the next line throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs posted work such as dialogs or SDK callbacks started in onCreate, so the printout
        // shows the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("launcher: " + launcher.getName());
        print("screen", activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is printed. One already dismissed in this run would
        // be stale.
        if (dialog != null && dialog.isShowing()) {
            print("dialog " + dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
        }
        for (String[] m : UnityPlayer.sentMessages) {
            System.out.println("to Unity: " + m[0] + "." + m[1] + "(" + m[2] + ")");
        }
    }

    private static void print(String title, View root) {
        System.out.println("== " + title);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Depth-first walk. A view that is GONE or INVISIBLE stops the walk for its whole subtree,
        // so children of a hidden parent never print even if they are VISIBLE themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses print too. Empty texts are skipped to keep the
        // listing short.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
