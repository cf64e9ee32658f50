/*
 * Remote interface for the app name, a running flag, a device id and a token; InfoServiceProxy
 * sends them as codes 1 to 4 in this order.
 */
package app.net;

import android.os.IInterface;
import android.os.RemoteException;

public interface IInfoService extends IInterface {
    String getAppName() throws RemoteException;

    boolean isRunning() throws RemoteException;

    String getDeviceId() throws RemoteException;

    String getToken() throws RemoteException;
}
