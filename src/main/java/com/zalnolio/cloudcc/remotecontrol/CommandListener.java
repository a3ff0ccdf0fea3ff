package com.zalnolio.cloudcc.remotecontrol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 命令处理回调
 * 
 */
public interface CommandListener extends IInterface {
	/**
	 * 发送数据 回调
	 * 
	 * @param buf
	 *            数据
	 * @param code
	 *            Code类型
	 */
	void onData(byte[] buf, int code) throws RemoteException;

	/**
	 * 启动服务 回调
	 */
	void onStart() throws RemoteException;

	/**
	 * 终止服务 回调
	 */
	void onStop() throws RemoteException;

	/**
	 * 暂停服务 回调
	 */
	void onPause() throws RemoteException;

	/**
	 * 恢复服务 回调
	 */
	void onResume() throws RemoteException;

	/**
	 * 获取服务 状态 回调
	 */
	String getStatus() throws RemoteException;

	/**
	 * 发送消息 回调
	 * 
	 * @param message
	 *            消息
	 */
	void onMessage(String message) throws RemoteException;

	/**
	 * 处理命令 回调
	 * 
	 * @param cmd
	 *            命令
	 */
	boolean handleCommand(String cmd) throws RemoteException;

	abstract class Stub extends Binder implements CommandListener {
		private static final String DESCRIPTOR = "com.zalnolio.cloudcc.service.remotecontrol.ICommandListener";

		// 顺序不能随意改变
		static final int TRANSACTION_onData = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_onStart = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onStop = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_onPause = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_onResume = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_onMessage = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_handleCommand = IBinder.FIRST_CALL_TRANSACTION + 7;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an CommandListener interface, generating a
		 * proxy if needed.
		 */
		public static CommandListener asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof CommandListener))) {
				return ((CommandListener) iin);
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * 接受请求
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onData: {
				data.enforceInterface(DESCRIPTOR);
				byte[] arg0 = data.createByteArray();
				int arg1 = data.readInt();
				onData(arg0, arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onStart: {
				data.enforceInterface(DESCRIPTOR);
				onStart();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onStop: {
				data.enforceInterface(DESCRIPTOR);
				onStop();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onPause: {
				data.enforceInterface(DESCRIPTOR);
				onPause();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onResume: {
				data.enforceInterface(DESCRIPTOR);
				onResume();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getStatus: {
				data.enforceInterface(DESCRIPTOR);
				String _result = getStatus();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_onMessage: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				onMessage(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_handleCommand: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				boolean _result = handleCommand(_arg0);
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements CommandListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void onData(byte[] buf, int code) throws RemoteException {
				Parcel _data;
				Parcel _reply;

				_data = Parcel.obtain();
				_reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(buf);
					_data.writeInt(code);
					mRemote.transact(Stub.TRANSACTION_onData, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onStart() throws RemoteException {
				Parcel _data;
				Parcel _reply;

				_data = Parcel.obtain();
				_reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_onStart, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onStop() throws RemoteException {
				Parcel _data;
				Parcel _reply;

				_data = Parcel.obtain();
				_reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_onStop, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onPause() throws RemoteException {
				Parcel _data;
				Parcel _reply;

				_data = Parcel.obtain();
				_reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_onPause, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onResume() throws RemoteException {
				Parcel _data;
				Parcel _reply;

				_data = Parcel.obtain();
				_reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_onResume, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getStatus() throws RemoteException {
				Parcel _data;
				Parcel _reply;

				_data = Parcel.obtain();
				_reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getStatus, _data, _reply, 0);
					_reply.readException();
					String _result;
					_result = _reply.readString();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onMessage(String message) throws RemoteException {
				Parcel _data;
				Parcel _reply;

				_data = Parcel.obtain();
				_reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(message);
					mRemote.transact(Stub.TRANSACTION_onMessage, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean handleCommand(String cmd) throws RemoteException {
				Parcel _data;
				Parcel _reply;

				_data = Parcel.obtain();
				_reply = Parcel.obtain();

				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(cmd);
					mRemote.transact(Stub.TRANSACTION_handleCommand, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}

				return _result;
			}
		}
	}
}
