package com.zalnolio.cchelper.lenovo.filetransfer;

import java.io.IOException;
import java.util.HashMap;

public class TransferManager {

	private static TransferManager instance = null;

	private HashMap<String, Transfer> transfers = new HashMap<String, Transfer>();

	private Channel channel;

	private TransferManager() {
		super();
	}

	public static TransferManager getInstance() {
		if (instance == null) {
			instance = new TransferManager();
		}
		return instance;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public void writeData(String fileFullPath, long dataRemain, byte[] buf) {
		if (transfers.containsKey(fileFullPath)) {
			Transfer transfer = transfers.get(fileFullPath);
			try {
				transfer.write(buf);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (dataRemain == 0) {
				transfers.remove(fileFullPath);
				transfer.release();
			}
		} else {
			// 第一次创建session
			createTransfer(fileFullPath, dataRemain, buf);
		}
	}

	public void writeNamedData(String tag, String fileFullPath,
			long dataRemain, byte[] buf) {
		if (transfers.containsKey(fileFullPath)) {
			Transfer transfer = transfers.get(fileFullPath);
			try {
				transfer.write(buf);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (dataRemain == 0) {
				transfers.remove(fileFullPath);
				transfer.release();
			}
		} else {
			// 第一次创建session
			createNamedTransfer(tag, fileFullPath, dataRemain, buf);
		}
	}

	public void createTransfer(String fileFullPath, long dataRemain, byte[] buf) {
		try {
			Transfer transfer = new FileWriteTask(fileFullPath);
			transfers.put(fileFullPath, transfer);
			transfer.write(buf);
		} catch (Exception e) {
			e.printStackTrace();
			Transfer failed = transfers.remove(fileFullPath);
			if (failed != null) {
				failed.release();
			}
			if (channel != null) {
				channel.sendStatus((short) 1);
			}
			return;
		}
		if (dataRemain == 0) {
			Transfer transfer = transfers.remove(fileFullPath);
			transfer.release();
		}

	}

	public void createNamedTransfer(String tag, String fileFullPath,
			long dataRemain, byte[] buf) {
		try {

			Transfer transfer = new FileWriteTask(fileFullPath);
			transfer.setRemoteName(tag);
			transfers.put(fileFullPath, transfer);
			transfer.write(buf);
		} catch (Exception e) {
			e.printStackTrace();
			Transfer failed = transfers.remove(fileFullPath);
			if (failed != null) {
				failed.release();
			}
			if (channel != null) {
				channel.sendStatusTo(tag, (short) 1);
			}
			return;
		}
		if (dataRemain == 0) {
			Transfer transfer = transfers.remove(fileFullPath);
			transfer.release();
		}

	}

	public void clearAll() {

		if (!transfers.isEmpty()) {
			for (Transfer transfer : transfers.values()) {
				if (transfer != null) {
					transfer.release();
				}
			}
		}
		transfers.clear();
	}

}
