/*
 * Binder interface the game process calls into: fetch the user, register a charge callback, start
 * an exchange with a uid and token, signal game start, and exit. DDZGameStub attaches itself under
 * its descriptor and decodes each transaction code into one of these methods. Callback binders in
 * the data parcel are wrapped through the callback stubs' asInterface. Its subclasses supply the
 * five methods.
 */
package com.cydero.m95xiu.process.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface AIDLDDZGame extends IInterface {

    DDZGameUser getUser();

    void registerChargeCallback(AIDLChargeCallback chargeCallback);

    void startExchange(int uid, String token, AIDLExchangeCallback exchangeCallback)
            throws RemoteException;

    void startGame();

    void exit();

    abstract class DDZGameStub extends Binder implements AIDLDDZGame {

        /**
         * Codes must match the numbering used by the calling process; HANDSHAKE dispatches to
         * startGame.
         */
        private static final int TRANSACTION_HANDSHAKE = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_EXCHANGE = IBinder.FIRST_CALL_TRANSACTION + 1;
        private static final int TRANSACTION_CHARGE = IBinder.FIRST_CALL_TRANSACTION + 2;
        private static final int TRANSACTION_USER = IBinder.FIRST_CALL_TRANSACTION + 3;
        private static final int TRANSACTION_EXIT = IBinder.FIRST_CALL_TRANSACTION + 4;

        private static final String DESCRIPTOR = "com.cydero.m95xiu.process.aidl.AIDLDDZGame";

        public DDZGameStub() {
            // Lets queryLocalInterface return this stub directly when the caller is in the same
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code){
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_USER:
                    data.enforceInterface(DESCRIPTOR);
                    final DDZGameUser gameUser = getUser();
                    reply.writeNoException();
                    // The reply holds no exception, then a 1/0 presence flag, then the user fields
                    // when present.
                    if(gameUser != null){
                        reply.writeInt(1);
                        // Marks the write as a method return value, as generated Binder code does
                        // for return values.
                        gameUser.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }else{
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_CHARGE:
                    data.enforceInterface(DESCRIPTOR);
                    // The caller sends a binder; wrapping it gives a proxy for a remote callback,
                    // or null when the binder is null.
                    registerChargeCallback(AIDLChargeCallback.ChargeCallbackStub.asInterface(data
                            .readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_EXCHANGE:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads uid, token, then the callback binder, the order the caller must write
                    // them.
                    startExchange(data.readInt(), data.readString(),
                            AIDLExchangeCallback.ExchangeCallbackStub
                            .asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // The handshake code carries no arguments and only triggers startGame.
                case TRANSACTION_HANDSHAKE:
                    data.enforceInterface(DESCRIPTOR);
                    startGame();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_EXIT:
                    data.enforceInterface(DESCRIPTOR);
                    exit();
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
