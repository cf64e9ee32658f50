/*
 * Wraps each SharedPreferences in a dynamic proxy before exposing it. Every read, whether by this
 * class or through the public prefs field, therefore passes one exception handler. Writes go
 * through the real editor that edit() returns.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * Key/value store over SharedPreferences. getDefault is the app's one preferences file, shared by
 * the game (setSP/getSP), the SDK flags, the new-user cash data, the view counters and, through
 * app.net.PrefsManager, the coin SDK's "lck_" values. Writes are applied asynchronously.
 */
public class Prefs {
    public final SharedPreferences prefs;

    protected Prefs(SharedPreferences prefs) {
        this.prefs = hiddenKeyTolerant(prefs);
    }

    /**
     * The code's hidden keys all stand here as "", so that one entry gets values of several types
     * (AdControlManager's query count, times and flags). A typed read of "" that finds another type
     * gets the caller's default, as a key of its own would before its first write.
     */
    private static SharedPreferences hiddenKeyTolerant(SharedPreferences shared) {
        return (SharedPreferences) Proxy.newProxyInstance(SharedPreferences.class.getClassLoader(),
                new Class<?>[]{SharedPreferences.class}, (proxy, method, args) -> {
                    try {
                        // Reflection wraps whatever the real call throws in
                        // InvocationTargetException; the cause is rethrown so callers see the
                        // original exception.
                        return method.invoke(shared, args);
                    } catch (InvocationTargetException e) {
                        // Only a ClassCastException for the key "" falls back. If a long is stored
                        // there, getInt("", 5) returns 5 instead of throwing; args[1] is the typed
                        // getter's default.
                        if (e.getCause() instanceof ClassCastException && "".equals(args[0])) {
                            return args[1];
                        }
                        throw e.getCause();
                    }
                });
    }

    public static Prefs getDefault(Context context) {
        // Each call builds a new wrapper, but the context returns the same underlying preferences
        // for a given name, so all wrappers see one data set.
        return getNamed(context, defaultName(context));
    }

    public static Prefs getNamed(Context context, String name) {
        return new Prefs(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    protected static String defaultName(Context context) {
        // For package a.b the file is named a.b_preferences.
        return context.getPackageName() + "_preferences";
    }

    public String getString(String key) {
        // The one-argument getters default to null, and getInt and getLong default to 0.
        return prefs.getString(key, null);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
