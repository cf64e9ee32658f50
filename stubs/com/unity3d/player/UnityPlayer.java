// Stand-in for the Unity engine player (the game itself is not here): a plain view the activity
// hosts, the lifecycle calls the activity forwards, and UnitySendMessage, which keeps every message
// sent to the game in sentMessages ({object, method, text}) and logs it.
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<>());

    private boolean paused = true;
    private boolean destroyed;

    /**
     * The lifecycleEvents argument is ignored, so neither callback ever fires; Unity's player
     * reports unload and quit through it.
     */
    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * This only logs and records the message, while Unity delivers it to the named method on the
     * named GameObject.
     */
    public static void UnitySendMessage(String object, String method, String text) {
        Log.i(TAG, "UnitySendMessage " + object + "." + method + "(" + text + ")");
        sentMessages.add(new String[]{object, method, text});
    }

    public View getView() {
        return this;
    }

    /** The game takes input only while it runs. */
    public boolean injectEvent(KeyEvent event) {
        return !paused && !destroyed;
    }

    public boolean injectEvent(MotionEvent event) {
        return !paused && !destroyed;
    }

    public void configurationChanged(Configuration newConfig) {
        Log.i(TAG, "configurationChanged " + newConfig.orientation);
    }

    public void newIntent(Intent intent) {
        Log.i(TAG, "newIntent " + intent);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged " + hasFocus);
    }

    public void lowMemory() {
        Log.i(TAG, "lowMemory");
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        paused = true;
    }
}
