package com.lenovo.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * The interface the aidl tool makes from IAIDLServiceForMagicPlus.aidl: four calls, each answering a map.
 */
public interface IAIDLServiceForMagicPlus extends IInterface {

	public static abstract class Stub extends Binder implements IAIDLServiceForMagicPlus {
		private static final String DESCRIPTOR = "com.lenovo.service.aidl.IAIDLServiceForMagicPlus";
		static final int TRANSACTION_getParameterOfStation = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getParameterOfDefaultAnnounceList = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getParameterOfAnnounceListByType = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getParameterOfAnnounceContent = IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IAIDLServiceForMagicPlus asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IAIDLServiceForMagicPlus) {
				return (IAIDLServiceForMagicPlus) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			Map<String, String> result;
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_getParameterOfStation:
				data.enforceInterface(DESCRIPTOR);
				result = getParameterOfStation();
				break;
			case TRANSACTION_getParameterOfDefaultAnnounceList:
				data.enforceInterface(DESCRIPTOR);
				result = getParameterOfDefaultAnnounceList();
				break;
			case TRANSACTION_getParameterOfAnnounceListByType:
				data.enforceInterface(DESCRIPTOR);
				result = getParameterOfAnnounceListByType();
				break;
			case TRANSACTION_getParameterOfAnnounceContent:
				data.enforceInterface(DESCRIPTOR);
				result = getParameterOfAnnounceContent();
				break;
			default:
				return super.onTransact(code, data, reply, flags);
			}
			reply.writeNoException();
			reply.writeMap(result);
			return true;
		}

		private static class Proxy implements IAIDLServiceForMagicPlus {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@SuppressWarnings("unchecked")
			private Map<String, String> call(int code) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					return reply.readHashMap(getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public Map<String, String> getParameterOfStation() throws RemoteException {
				return call(TRANSACTION_getParameterOfStation);
			}

			@Override
			public Map<String, String> getParameterOfDefaultAnnounceList() throws RemoteException {
				return call(TRANSACTION_getParameterOfDefaultAnnounceList);
			}

			@Override
			public Map<String, String> getParameterOfAnnounceListByType() throws RemoteException {
				return call(TRANSACTION_getParameterOfAnnounceListByType);
			}

			@Override
			public Map<String, String> getParameterOfAnnounceContent() throws RemoteException {
				return call(TRANSACTION_getParameterOfAnnounceContent);
			}
		}
	}

	public Map<String, String> getParameterOfStation() throws RemoteException;

	public Map<String, String> getParameterOfDefaultAnnounceList() throws RemoteException;

	public Map<String, String> getParameterOfAnnounceListByType() throws RemoteException;

	public Map<String, String> getParameterOfAnnounceContent() throws RemoteException;
}
