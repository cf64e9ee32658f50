/*
 * Remote interface for per-package id, token and secret lookups; PackageServiceProxy sends them as
 * codes 1 to 3, each with the package name.
 */
package aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageService extends IInterface {
    String getPackageId(String packageName) throws RemoteException;

    String getPackageToken(String packageName) throws RemoteException;

    String getPackageSecret(String packageName) throws RemoteException;
}
