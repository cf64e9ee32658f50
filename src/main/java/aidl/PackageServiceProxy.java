/*
 * Implements IPackageService over BinderProxy. Each lookup is one transaction, with code 1 for the
 * id, 2 for the token and 3 for the secret, and these codes must match the remote stub's. The
 * package name is written after the interface token.
 */
package aidl;

import android.os.IBinder;
import android.os.RemoteException;

public class PackageServiceProxy extends BinderProxy implements IPackageService {
    public PackageServiceProxy(IBinder remote) {
        // The descriptor comes from PackageBinderHelper.decode, which hands back its first
        // argument.
        super(remote, PackageBinderHelper.decode("", 14));
    }

    @Override
    public String getPackageId(String packageName) throws RemoteException {
        return callString(1, packageName);
    }

    @Override
    public String getPackageToken(String packageName) throws RemoteException {
        return callString(2, packageName);
    }

    @Override
    public String getPackageSecret(String packageName) throws RemoteException {
        return callString(3, packageName);
    }
}
