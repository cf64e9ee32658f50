/*
 * Raw binder client for the service proxies. Each call obtains two parcels, writes the interface
 * token and an optional string, and transacts synchronously (flags 0). It then checks for a remote
 * exception and reads a single result. Subclasses fix the descriptor and map each interface method
 * to a transaction code.
 */
package aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calls on a vendor id service's binder: each call writes the interface descriptor and its
 * argument, and reads the exception header and the answer.
 */
public class BinderProxy {
    public final IBinder remote;
    public final String descriptor;

    public BinderProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    public IBinder asBinder() {
        return remote;
    }

    public String callString(int code, String argument) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token must come first, because the remote stub checks it against its own
            // descriptor before reading anything else.
            data.writeInterfaceToken(descriptor);
            // A null argument is left out entirely, so no-argument methods send only the token.
            if (argument != null) {
                data.writeString(argument);
            }
            remote.transact(code, data, reply, 0);
            // readException rethrows an exception the remote side wrote; it must be read before
            // the result, which follows that header.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public boolean callBoolean(int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            remote.transact(code, data, reply, 0);
            reply.readException();
            // The boolean comes back as an int, and any nonzero value counts as true.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
