/*
 * A binder interface with two calls. Stub routes incoming transactions to startService and
 * stopService, which the service implements. Each call checks the interface token the caller
 * wrote, runs the method and writes a no-exception reply. The descriptor query is answered with
 * DESCRIPTOR, and unknown codes go to Binder's own handling.
 */
package com.garbenor.gocom.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The IM service's binder interface (AIDL): starts and stops the defend service that restarts it. Written as
 * the aidl tool generates it (service side only).
 */
public interface MainService extends IInterface {

	void startService() throws RemoteException;

	void stopService() throws RemoteException;

	abstract class Stub extends Binder implements MainService {

		/**
		 * enforceInterface compares the caller's token with this string, so the caller must write
		 * the same descriptor.
		 */
		private static final String DESCRIPTOR = "com.garbenor.gocom.im.MainService";
		/**
		 * Codes start at FIRST_CALL_TRANSACTION. Their order must match the caller's, or the two
		 * calls would be swapped.
		 */
		static final int TRANSACTION_startService = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_stopService = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			// attachInterface lets queryLocalInterface return this object to callers in the same
			// process.
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_startService:
				data.enforceInterface(DESCRIPTOR);
				startService();
				// The reply carries only the no-exception marker, since the method returns
				// nothing.
				reply.writeNoException();
				return true;
			case TRANSACTION_stopService:
				data.enforceInterface(DESCRIPTOR);
				stopService();
				reply.writeNoException();
				return true;
			}
			// Codes not handled above, such as Binder's own dump or ping transactions, go to the
			// default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}
}
