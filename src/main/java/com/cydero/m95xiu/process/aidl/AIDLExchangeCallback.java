/*
 * Binder interface for returning an exchange result across processes: an error code, a message, an
 * optional user and a token. ExchangeCallbackStub turns incoming transactions into
 * onExchangeResult calls. asInterface returns a local object when one matches the descriptor, and
 * otherwise wraps the binder in ExchangeCallbackProxy. The proxy writes the fields in the same
 * order the stub reads them, with the token last.
 */
package com.cydero.m95xiu.process.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AIDLExchangeCallback extends IInterface {

    void onExchangeResult(int errno, String errmsg, DDZGameUser user, String token)
            throws RemoteException;

    abstract class ExchangeCallbackStub extends Binder implements AIDLExchangeCallback{

        private static final String DESCRIPTOR = "com.cydero.m95xiu.process.aidl.AIDLExchangeCallback";
        /**
         * Single transaction code; proxy and stub must agree on it.
         */
        private static final int TRANSACTION_onExchangeResult = IBinder.FIRST_CALL_TRANSACTION + 0;

        public static AIDLExchangeCallback asInterface(IBinder iBinder){
            if(iBinder == null){
                return null;
            }
            // Any result that is not a local AIDLExchangeCallback is wrapped in a proxy.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if(iInterface!=null && iInterface instanceof AIDLExchangeCallback){
                return (AIDLExchangeCallback) iInterface;
            }else{
                return new ExchangeCallbackProxy(iBinder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code){
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onExchangeResult:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads errno, errmsg, a user presence flag with the user when the flag is
                    // nonzero, and finally the token, after the user bytes.
                    onExchangeResult(data.readInt(), data.readString(),
                            data.readInt()!=0 ?
                                    DDZGameUser.CREATOR.createFromParcel(data) : null,
                            data.readString());
                    reply.writeNoException();
                    return true;
            }
            // Codes other than these two fall to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class ExchangeCallbackProxy implements AIDLExchangeCallback{

            private IBinder remote;

            ExchangeCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onExchangeResult(int errno, String errmsg, DDZGameUser user, String token)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errno);
                    data.writeString(errmsg);
                    // Presence flag 1 or 0 before the user, so a null user still keeps the token
                    // at the right position.
                    if(user!=null){
                        data.writeInt(1);
                        user.writeToParcel(data, 0);
                    }else{
                        data.writeInt(0);
                    }
                    // The token is written after the user fields, matching the stub's final
                    // readString.
                    data.writeString(token);
                    // Blocking call; readException then rethrows anything the remote side
                    // reported.
                    remote.transact(TRANSACTION_onExchangeResult, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled even if the transaction throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
