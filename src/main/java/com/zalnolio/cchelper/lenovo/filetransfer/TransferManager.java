/*
 * Routes incoming file chunks to open Transfer objects keyed by file name. The first chunk for a
 * name creates a FileWriteTask, and a chunk with dataRemain 0 releases and drops the entry. The
 * peer variants do the same, but they tag the new task with the peer id and report failures to
 * that peer. A failed creation is reported as status 1 through the channel set by setChannel. One
 * shared instance comes from getInstance.
 */
package com.zalnolio.cchelper.lenovo.filetransfer;

import java.io.IOException;
import java.util.HashMap;

public class TransferManager {

	private static TransferManager instance = null;

	/**
	 * Keyed only by file name, so a server transfer and a peer transfer with the same name share
	 * one entry.
	 */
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

	public void writeData(String fileName, long dataRemain, byte[] buf) {
		if (transfers.containsKey(fileName)) {
			Transfer transfer = transfers.get(fileName);
			try {
				// A failed write is only logged: the transfer stays open and later chunks still go
				// to it.
				transfer.write(buf);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// dataRemain 0 marks the last chunk, so a file arriving with 200, 100 and 0 remaining
			// closes on the third chunk.
			if (dataRemain == 0) {
				transfers.remove(fileName);
				transfer.release();
			}
		} else {
			// 第一次创建session
			createTransfer(fileName, dataRemain, buf);
		}
	}

	public void writePeerData(String puuid, String fileName,
			long dataRemain, byte[] buf) {
		if (transfers.containsKey(fileName)) {
			Transfer transfer = transfers.get(fileName);
			try {
				transfer.write(buf);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (dataRemain == 0) {
				transfers.remove(fileName);
				transfer.release();
			}
		} else {
			// 第一次创建session
			createPeerTransfer(puuid, fileName, dataRemain, buf);
		}
	}

	/**
	 * If the constructor or the first write throws, the entry is removed and released, and status
	 * 1 is sent. A single-chunk file, with dataRemain 0 on its first chunk, is opened and closed
	 * in this one call.
	 */
	public void createTransfer(String fileName, long dataRemain, byte[] buf) {
		try {
			Transfer transfer = new FileWriteTask(fileName);
			transfers.put(fileName, transfer);
			transfer.write(buf);
		} catch (Exception e) {
			e.printStackTrace();
			Transfer failed = transfers.remove(fileName);
			if (failed != null) {
				failed.release();
			}
			if (channel != null) {
				channel.sendStatus((short) 1);
			}
			return;
		}
		if (dataRemain == 0) {
			Transfer transfer = transfers.remove(fileName);
			transfer.release();
		}

	}

	public void createPeerTransfer(String puuid, String fileName,
			long dataRemain, byte[] buf) {
		try {

			Transfer transfer = new FileWriteTask(fileName);
			// Records which peer owns the transfer, but the map key is still only the file name.
			transfer.setRemoteName(puuid);
			transfers.put(fileName, transfer);
			transfer.write(buf);
		} catch (Exception e) {
			e.printStackTrace();
			Transfer failed = transfers.remove(fileName);
			if (failed != null) {
				failed.release();
			}
			if (channel != null) {
				channel.sendStatusTo(puuid, (short) 1);
			}
			return;
		}
		if (dataRemain == 0) {
			Transfer transfer = transfers.remove(fileName);
			transfer.release();
		}

	}

	/**
	 * Releases every open transfer, then empties the map.
	 */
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
