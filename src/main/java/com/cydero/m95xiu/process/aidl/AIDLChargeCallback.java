/*
 * Binder interface for returning a charge result across processes: an error code, a message and an
 * optional user. ChargeCallbackStub turns incoming transactions into onChargeResult calls.
 * asInterface gives back a local object when the binder's descriptor matches one, and otherwise
 * wraps the binder in ChargeCallbackProxy, which writes the same fields into a parcel. Both sides
 * must use the same descriptor, code and field order.
 */
package com.cydero.m95xiu.process.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AIDLChargeCallback extends IInterface {

    void onChargeResult(int errno, String errmsg, DDZGameUser user) throws RemoteException;

    abstract class ChargeCallbackStub extends Binder implements AIDLChargeCallback {
        private static final String DESCRIPTOR = "com.cydero.m95xiu.process.aidl.AIDLChargeCallback";
        /**
         * Transaction code for onChargeResult; the proxy sends it and the stub switches on it, so
         * the two must stay equal.
         */
        private static final int TRANSACTION_onChargeResult = IBinder.FIRST_CALL_TRANSACTION + 0;

        public static AIDLChargeCallback asInterface(IBinder iBinder){
            if (iBinder == null){
                return null;
            }
            // A local match skips parcelling entirely; anything else, including a binder from
            // another process, goes through the proxy.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof  AIDLChargeCallback) {
                return (AIDLChargeCallback)iInterface;
            } else {
                return new AIDLChargeCallback.ChargeCallbackStub.ChargeCallbackProxy(iBinder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answering with the descriptor lets a caller check which interface the binder
                // implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onChargeResult:{
                    // Fails unless the parcel starts with the token the proxy writes through
                    // writeInterfaceToken.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads errno, then errmsg, then a flag where 0 means a null user, the exact
                    // order the proxy writes them.
                    onChargeResult(data.readInt(), data.readString(), data.readInt()!=0 ?
                            DDZGameUser.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class ChargeCallbackProxy implements AIDLChargeCallback{

            private IBinder remote;

            ChargeCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onChargeResult(int errno, String errmsg, DDZGameUser user)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errno);
                    data.writeString(errmsg);
                    // The 1/0 flag tells the receiving side whether user bytes follow.
                    if(user!=null){
                        data.writeInt(1);
                        user.writeToParcel(data, 0);
                    }else{
                        data.writeInt(0);
                    }
                    // Flags 0 makes a blocking call that waits for the reply.
                    remote.transact(ChargeCallbackStub.TRANSACTION_onChargeResult,
                            data, reply, 0);
                    // Rethrows an exception the remote side wrote into the reply; writeNoException
                    // on the stub side lets it pass.
                    reply.readException();
                } finally {
                    // Recycled in finally, so both parcels go back to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
