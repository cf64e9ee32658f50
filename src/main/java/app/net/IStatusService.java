/*
 * Remote interface for a session token, an active flag and an app id; StatusServiceProxy sends
 * them as codes 1 to 3 in order.
 */
package app.net;

import android.os.IInterface;
import android.os.RemoteException;

public interface IStatusService extends IInterface {
    String getSessionToken() throws RemoteException;

    boolean isActive() throws RemoteException;

    String getAppId() throws RemoteException;
}
