/*
 * Blocking lock across processes, built on an exclusive FileLock over a file in external storage
 * whose name comes from the MD5 digest of the task string. Every process that uses the same task
 * string contends for the same file. tryLock and unlock must be paired on one instance, and the
 * three fields carry the file, stream and lock between those calls.
 */
package com.lenovo.lsf.deviceinfo;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class InterProcessLock {
	private File m_lockFile = null;
	private FileOutputStream m_lockStream = null;
	private FileLock m_fileLock = null;
	
	private static File lockFileFor(final String lockTask) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e0) {
			Log.e("InterProcessLock", e0.getLocalizedMessage());
			return null;
		}
		digest.update(lockTask.getBytes());
		// Building the name from the digest instead of the raw task string keeps any characters in
		// the task out of the file name.
		final String fileName = HexUtil.toHexString(digest.digest()) + ".lock";
		return new File(Environment.getExternalStorageDirectory(), fileName);
	}
	
	/**
	 * Returns true when this instance already holds the lock, when MD5 is unavailable, or when the
	 * file cannot be opened, so in those cases the caller goes ahead without exclusion. Returns
	 * false only when lock() throws an IOException.
	 */
	public final boolean tryLock(final String lockTask) {
		if (m_fileLock == null) {
			m_lockFile = lockFileFor(lockTask);
			if (m_lockFile == null) {
				return true;
			}
		} else {
			return true;
		}
		boolean result = false;
		try {
			m_lockStream = new FileOutputStream(m_lockFile);
		} catch (FileNotFoundException e) {
			Log.e("InterProcessLock", e.getLocalizedMessage());
			return true;
		}
		try {
			// FileChannel.lock blocks until no other process holds the file, so this call can wait
			// without limit.
			m_fileLock = m_lockStream.getChannel().lock();
			result = true;
		} catch (IOException e) {
			// On failure the stream is closed and cleared, so the next tryLock starts from
			// scratch.
			try {
				m_lockStream.close();
			} catch (IOException e0) {
				Log.e("InterProcessLock", e.getLocalizedMessage());
			}
			m_lockStream = null;
		}
		return result;
	}
	
	public final void unlock() {
		// Has no effect when no lock is held, so a second unlock, or one after a failed tryLock,
		// changes nothing.
		if (m_fileLock != null) {
			try {
				m_fileLock.release();
			} catch (IOException e0) {}
			try {
				m_lockStream.close();
			} catch (IOException e1) {}

			m_fileLock = null;
			m_lockStream = null;
			// The file stays, so a process still waiting in tryLock and one that comes later lock
			// the same file.
			m_lockFile = null;
		}
	}

}
