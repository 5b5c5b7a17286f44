/*
 * Defines a Binder call contract with five methods so a client can drive the check-image service
 * across process boundaries. On the client side, Proxy packs each call into a Parcel and sends it
 * with transact. On the service side, Stub.onTransact unpacks the Parcel and calls the matching
 * method that its subclass implements. asInterface picks between a direct local object and a
 * Proxy. In A2iaService, readFrontBytes, readBackBytes and setParamsFolder store state that
 * validateImages then uses, so callers make those calls first.
 */
package com.tordaria.ingosdk.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface A2iaServiceRemoteInterface extends IInterface {
    int getPid() throws RemoteException;

    void readBackBytes(int i) throws RemoteException;

    void readFrontBytes(int i) throws RemoteException;

    void setParamsFolder(String paramsFolder) throws RemoteException;

    void validateImages() throws RemoteException;

    /**
     * Service-side base class: a subclass supplies the five methods, and incoming transactions
     * reach them through onTransact below.
     */
    public static abstract class Stub extends Binder implements A2iaServiceRemoteInterface {
        private static final String DESCRIPTOR = "com.tordaria.ingosdk.android.service.A2iaServiceRemoteInterface";
        /**
         * These codes must equal the literal codes used by Proxy's transact calls and by the
         * onTransact cases; note that readFrontBytes is 2 and readBackBytes is 3.
         */
        static final int TRANSACTION_getPid = 1;
        static final int TRANSACTION_readBackBytes = 3;
        static final int TRANSACTION_readFrontBytes = 2;
        static final int TRANSACTION_setParamsFolder = 4;
        static final int TRANSACTION_validateImages = 5;

        private static class Proxy implements A2iaServiceRemoteInterface {
            /**
             * Static, so a single fallback is shared by every proxy in the process; it is set only
             * through Stub.setDefaultImpl.
             */
            public static A2iaServiceRemoteInterface sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public int getPid() throws RemoteException {
                int _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // transact returns false when the remote does not handle the code; only then,
                    // and only if a fallback is set, does the call go to the fallback; otherwise
                    // readException rethrows any exception the remote reported before the int is
                    // read.
                    if (this.mRemote.transact(1, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    }
                    _result = Stub.getDefaultImpl().getPid();
                    return _result;
                } finally {
                    // Recycling in finally returns both parcels to the pool on every path,
                    // including when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void readFrontBytes(int dummy) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The int goes after the interface token, which is the same order onTransact
                    // reads them in.
                    _data.writeInt(dummy);
                    if (this.mRemote.transact(2, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().readFrontBytes(dummy);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void readBackBytes(int dummy) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(dummy);
                    if (this.mRemote.transact(3, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().readBackBytes(dummy);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setParamsFolder(String paramsFolder) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null folder is written as a null string, and onTransact's readString hands
                    // it back as null.
                    _data.writeString(paramsFolder);
                    if (this.mRemote.transact(4, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().setParamsFolder(paramsFolder);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void validateImages() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(5, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().validateImages();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Returns null for a null binder; in the same process it returns the Stub itself, so calls
         * skip parceling; otherwise it wraps the binder in a new Proxy.
         */
        public static A2iaServiceRemoteInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Finds the object registered by the Stub constructor's attachInterface call; a binder
            // from another process has no local interface.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof A2iaServiceRemoteInterface)) {
                return new Proxy(obj);
            }
            return (A2iaServiceRemoteInterface) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches on the transaction code; returning true tells Binder the call was handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Rejects a parcel whose interface token does not match DESCRIPTOR before any
                    // arguments are read.
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getPid();
                    // The no-exception marker must come before the result, because Proxy calls
                    // readException and then readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    readFrontBytes(data.readInt());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    readBackBytes(data.readInt());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    setParamsFolder(data.readString());
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    validateImages();
                    reply.writeNoException();
                    return true;
                // The standard descriptor query is answered without an interface-token check.
                case INTERFACE_TRANSACTION /*1598968902*/:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder's default handling; when that reports them
                    // unhandled, Proxy can fall back to the default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public Stub() {
            // Registering here is what lets asInterface return this object directly to callers in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Rejects a second setting with IllegalStateException, even if the new value is null; a
         * null first setting is refused with false and leaves the fallback unset.
         */
        public static boolean setDefaultImpl(A2iaServiceRemoteInterface impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static A2iaServiceRemoteInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation: getPid answers 0, the other calls do nothing, and asBinder is null.
     */
    public static class Default implements A2iaServiceRemoteInterface {
        public IBinder asBinder() {
            return null;
        }

        public int getPid() throws RemoteException {
            return 0;
        }

        public void readBackBytes(int i) throws RemoteException {
        }

        public void readFrontBytes(int i) throws RemoteException {
        }

        public void setParamsFolder(String paramsFolder) throws RemoteException {
        }

        public void validateImages() throws RemoteException {
        }
    }
}
