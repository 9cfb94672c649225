/*
 * Declares the binder interface of a location service: callers register or unregister an
 * ILocationServiceCallback and start or stop requests. Stub is the receiving side. Its onTransact
 * reads each incoming parcel, checks the interface token, turns any callback binder into an
 * ILocationServiceCallback and calls the matching abstract method, which a subclass implements.
 * Transaction codes are numbered upward from FIRST_CALL_TRANSACTION in declaration order, so the
 * sending side must use the same numbering.
 */
package com.elnorex.phonelocation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ILocationService extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements ILocationService {
        public Stub() {
            // attachInterface ties this object to DESCRIPTOR, so queryLocalInterface in the same
            // process returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }
        public android.os.IBinder asBinder() {
            return this;
        }
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's interface-descriptor query with DESCRIPTOR.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    // enforceInterface throws SecurityException when the token written by the
                    // caller differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder becomes a null callback, so implementations receive null in
                    // that case.
                    registerCallback(ILocationServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    // Marks success, so the caller's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(ILocationServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    startRequest();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    stopRequest();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static final java.lang.String DESCRIPTOR = "com.elnorex.phonelocation.ILocationService";

        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_startRequest = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_stopRequest = (IBinder.FIRST_CALL_TRANSACTION + 3);
    }

    void registerCallback(ILocationServiceCallback callback) throws android.os.RemoteException;

    void unregisterCallback(ILocationServiceCallback callback) throws android.os.RemoteException;

    void startRequest() throws android.os.RemoteException;

    void stopRequest() throws android.os.RemoteException;

}
