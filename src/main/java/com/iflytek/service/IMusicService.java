/*
 * Defines a two-call binder interface in the standard Android stub/proxy form. The service extends
 * Stub, whose onTransact decodes each incoming transaction and dispatches to checkResource or
 * setServiceListener. Clients reach it through Proxy, which writes the same arguments in the same
 * order. asInterface returns the object itself when caller and service share a process, and
 * otherwise wraps the binder in a Proxy. Both proxy calls are blocking two-way transactions that
 * wait for the reply so remote exceptions can be rethrown locally.
 */
package com.iflytek.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMusicService extends IInterface {
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements IMusicService {
		/**
		 * The proxy writes this string as an interface token and the stub enforces it on each
		 * call; if the two sides disagree, enforceInterface throws SecurityException.
		 */
		private static final String DESCRIPTOR = "com.iflytek.service.IMusicService";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registering this object under the descriptor lets queryLocalInterface in asInterface
			// find it within the same process, so no proxy is created.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IMusicService interface, generating a
		 * proxy if needed.
		 */
		public static IMusicService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IMusicService))) {
				return ((IMusicService) iin);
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
			case TRANSACTION_checkResource: {
				// The three strings are read in exactly the order Proxy.checkResource writes them:
				// rscType, keyword, param. Changing one side alone shifts the arguments.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				java.lang.String _arg1;
				_arg1 = data.readString();
				java.lang.String _arg2;
				_arg2 = data.readString();
				this.checkResource(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setServiceListener: {
				data.enforceInterface(DESCRIPTOR);
				com.iflytek.service.IMusicServiceListener _arg0;
				// The listener arrives as a raw binder and is wrapped again; a null binder becomes
				// a null listener.
				_arg0 = com.iflytek.service.IMusicServiceListener.Stub
						.asInterface(data.readStrongBinder());
				this.setServiceListener(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not handled above, such as system ping or dump transactions, go to the default
			// Binder handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IMusicService {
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
			public void checkResource(java.lang.String rscType,
					java.lang.String keyword, java.lang.String param)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(rscType);
					_data.writeString(keyword);
					_data.writeString(param);
					// Flags 0 make this a synchronous call; readException then rethrows any
					// exception the stub recorded in the reply.
					mRemote.transact(Stub.TRANSACTION_checkResource, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					// The parcels are returned to the pool in finally, so they are released even
					// when transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setServiceListener(
					com.iflytek.service.IMusicServiceListener listener)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null listener is sent as a null binder, which the stub side turns back
					// into null.
					_data.writeStrongBinder((((listener != null)) ? (listener
							.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_setServiceListener,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * The codes are offsets from FIRST_CALL_TRANSACTION; the proxy and the stub must agree on
		 * them, so reordering changes which method a caller built against the other numbering
		 * reaches.
		 */
		static final int TRANSACTION_checkResource = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_setServiceListener = (IBinder.FIRST_CALL_TRANSACTION + 1);
	}

	/**
	 * 检查资源
	 * 
	 * @param rscType
	 *            资源类型
	 * @param keyword
	 *            关键字
	 * @param param
	 *            附加信息
	 * @throws RemoteException
	 */
	public void checkResource(java.lang.String rscType,
			java.lang.String keyword, java.lang.String param)
			throws RemoteException;

	/**
	 * 设置监听
	 * 
	 * @param listener
	 * @throws RemoteException
	 */
	public void setServiceListener(
			com.iflytek.service.IMusicServiceListener listener)
			throws RemoteException;
}
