/*
 * Binds IInfoService to a binder: each method is a fixed transaction code, 1 to 4 in declaration
 * order, sent through BinderProxy without an argument.
 */
package aidl;

import android.os.IBinder;
import android.os.RemoteException;

import app.net.IInfoService;
import app.net.SecureBinder;

public class InfoServiceProxy extends BinderProxy implements IInfoService {
    public InfoServiceProxy(IBinder remote) {
        // The descriptor must match the remote stub's, or the stub's interface check rejects every
        // call.
        super(remote, SecureBinder.decode("", 46));
    }

    @Override
    public String getAppName() throws RemoteException {
        return callString(1, null);
    }

    @Override
    public boolean isRunning() throws RemoteException {
        return callBoolean(2);
    }

    @Override
    public String getDeviceId() throws RemoteException {
        return callString(3, null);
    }

    @Override
    public String getToken() throws RemoteException {
        return callString(4, null);
    }
}
