/*
 * Base for service connections that fetch device identifiers. Subclasses name the service through
 * createIntent and read the ids once bound. This class binds and unbinds through the stored
 * context, passing itself as the ServiceConnection.
 */
package cn.zenbedex.android.identifier.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import androidx.annotation.Nullable;

/**
 * A binding to one vendor's device-id service. bind() starts it; the subclass reads the ids once
 * onServiceConnected hands it the binder.
 */
public abstract class BaseIdConnection implements ServiceConnection {
    protected final Context context;
    /**
     * Held for subclasses to report to; this class itself never calls it.
     */
    protected final ConnectionConfig callback;

    public BaseIdConnection(Context context, ConnectionConfig config) {
        this.context = context;
        this.callback = config;
    }

    public abstract String getIdentifier();

    public abstract boolean isSupported();

    public abstract String getSecondaryId();

    public abstract String getServiceName();

    public abstract String getVendorId();

    public abstract Intent createIntent();

    @Nullable
    public String getServiceDisplayName() {
        // Null unless a subclass provides a display name.
        return null;
    }

    /**
     * False when the device has no such service.
     */
    public boolean bind() {
        try {
            // An exception from building the intent or binding, such as a SecurityException, is
            // reported as false.
            return context.bindService(createIntent(), this, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            return false;
        }
    }

    public void unbind() {
        try {
            // Unbinding an instance that was never bound throws IllegalArgumentException, which is
            // swallowed here so unbind can be called in any state.
            context.unbindService(this);
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing: a lost service is not reported to callback.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
