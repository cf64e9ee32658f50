/*
 * Implements IVersionService as a single transaction, code 1 with no argument, and returns the
 * reply string.
 */
package aidl;

import android.os.IBinder;
import android.os.RemoteException;

public class VersionServiceProxy extends BinderProxy implements IVersionService {
    public VersionServiceProxy(IBinder remote) {
        super(remote, VersionBinderHelper.decode("", 59));
    }

    @Override
    public String getVersion() throws RemoteException {
        return callString(1, null);
    }
}
