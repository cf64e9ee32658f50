/*
 * Implements IStatusService over BinderProxy with codes 1 (session token), 2 (active flag) and 3
 * (app id), none of which sends an argument.
 */
package aidl;

import android.os.IBinder;
import android.os.RemoteException;

import app.net.IStatusService;

public class StatusServiceProxy extends BinderProxy implements IStatusService {
    public StatusServiceProxy(IBinder remote) {
        super(remote, StatusBinderHelper.decode("", 7));
    }

    @Override
    public String getSessionToken() throws RemoteException {
        return callString(1, null);
    }

    @Override
    public boolean isActive() throws RemoteException {
        // The reply is an int, which callBoolean maps to true when nonzero.
        return callBoolean(2);
    }

    @Override
    public String getAppId() throws RemoteException {
        return callString(3, null);
    }
}
