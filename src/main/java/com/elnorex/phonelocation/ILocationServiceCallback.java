/*
 * Declares a one-method binder callback, requestLocation, with both ends of the call. asInterface
 * hands back the local object when the binder lives in this process, and otherwise wraps the
 * binder in Proxy. Proxy.requestLocation writes the interface token, sends the transaction and
 * rethrows any remote exception. On the other side, Stub.onTransact checks the token and runs the
 * subclass's requestLocation. If the remote side does not handle the code, Proxy falls back to the
 * shared sDefaultImpl when one is set.
 */
package com.elnorex.phonelocation;

import android.os.IBinder;

public interface ILocationServiceCallback extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements ILocationServiceCallback {
        /**
         * Both sides must use this exact string, since it is written as the token and checked on
         * receipt.
         */
        private static final java.lang.String DESCRIPTOR = "com.elnorex.phonelocation.ILocationServiceCallback";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.elnorex.phonelocation.ILocationServiceCallback interface,
         * generating a proxy if needed.
         */
        public static ILocationServiceCallback asInterface(android.os.IBinder obj) {
            // A null binder gives a null callback.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
            // A local object is returned as is, so calls on it skip parceling entirely.
            if (((iin != null) && (iin instanceof ILocationServiceCallback))) {
                return ((ILocationServiceCallback) iin);
            }
            return new ILocationServiceCallback.Stub.Proxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                                  int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_requestLocation: {
                    // Rejects parcels whose token is not DESCRIPTOR with a SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    this.requestLocation();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILocationServiceCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public void requestLocation() throws android.os.RemoteException {
                // Both parcels come from a pool and are recycled in the finally block, even when
                // transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes a blocking two-way call; a false result means the remote did
                    // not handle the code.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_requestLocation, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().requestLocation();
                        return;
                    }
                    // Rethrows an exception the remote wrote into the reply; after
                    // writeNoException on the other side it returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Static, so it is shared by every proxy; while it is null the fallback is skipped.
             */
            public static ILocationServiceCallback sDefaultImpl;
        }

        static final int TRANSACTION_requestLocation = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public static ILocationServiceCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    public void requestLocation() throws android.os.RemoteException;
}
