/*
 * Defines the one-method binder callback through which a checkResource result is reported back, in
 * the same stub/proxy form as the service interface. Proxy sends a boolean and a message-id
 * string; Stub.onTransact decodes them and calls onCheckResult on the implementation. The boolean
 * crosses the binder as an int: true is sent as 1, and any nonzero value is read as true.
 */
package com.iflytek.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMusicServiceListener extends IInterface {
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements
			IMusicServiceListener {
		/**
		 * The token checked on each onCheckResult transaction; it must match what Proxy writes, or
		 * enforceInterface throws SecurityException.
		 */
		private static final String DESCRIPTOR = "com.iflytek.service.IMusicServiceListener";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IMusicServiceListener interface,
		 * generating a proxy if needed.
		 */
		public static IMusicServiceListener asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IMusicServiceListener))) {
				return ((IMusicServiceListener) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onCheckResult: {
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				// Any nonzero int decodes as true, so only 0 means false.
				_arg0 = (0 != data.readInt());
				java.lang.String _arg1;
				_arg1 = data.readString();
				this.onCheckResult(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IMusicServiceListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void onCheckResult(boolean result, java.lang.String msgid)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// true goes out as 1 and false as 0, matching the nonzero test in onTransact.
					_data.writeInt(((result) ? (1) : (0)));
					_data.writeString(msgid);
					// The call blocks the caller until the listener's onCheckResult returns,
					// because no one-way flag is passed.
					mRemote.transact(Stub.TRANSACTION_onCheckResult, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * This is the single call code, FIRST_CALL_TRANSACTION itself; it must match on both the
		 * sending and receiving sides.
		 */
		static final int TRANSACTION_onCheckResult = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}

	/**
	 * 检查结果
	 * 
	 * @param result
	 *            检查结果
	 * @param msgid
	 *            提示信息id
	 * @throws RemoteException
	 */
	public void onCheckResult(boolean result, java.lang.String msgid)
			throws RemoteException;
}
