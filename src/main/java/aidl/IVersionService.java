/*
 * Remote interface with one call that returns a version string; VersionServiceProxy sends it as
 * code 1.
 */
package aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IVersionService extends IInterface {
    String getVersion() throws RemoteException;
}
