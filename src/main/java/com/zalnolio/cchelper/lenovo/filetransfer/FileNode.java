/*
 * Wraps a File and caches its visible children, one level deep, as further FileNode objects.
 * update re-reads the directory, getChildren calls update and hands out a copy of the list, and
 * release empties the cache. The other getters read straight from the File on every call. Each of
 * the node's own methods synchronizes on the node.
 */
package com.zalnolio.cchelper.lenovo.filetransfer;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class FileNode {
	private File file;

	private LinkedList<FileNode> children = new LinkedList<FileNode>();

	public FileNode(File file) {
		super();
		// A null file is rejected here, so file is never null afterward.
		if (file == null) {
			throw new NullPointerException();
		}
		this.file = file;
	}

	public synchronized String getPath() {
		if (file != null) {
			return file.getPath();
		}
		return null;
	}

	public synchronized String getFileName() {
		String fileName = "";
		if (file != null) {
			fileName = file.getName();
		}
		return fileName;
	}

	/**
	 * Formats in the default locale and time zone. A missing file has lastModified 0, which
	 * formats as the epoch in that zone.
	 */
	public synchronized String getModifiedDate() {
		String modifiedDate = "";
		if (file != null) {
			long lastModifiedDate = file.lastModified();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date = new Date(lastModifiedDate);
			modifiedDate = simpleDateFormat.format(date);
		}
		return modifiedDate;
	}

	public synchronized long getSize() {
		long lenght = 0;
		if (file != null) {
			lenght = file.length();
		}
		return lenght;
	}

	public synchronized boolean isDirectory() {
		boolean isDirectory = false;
		if (file != null) {
			isDirectory = file.isDirectory();
		}
		return isDirectory;
	}

	public synchronized boolean isExisting() {
		boolean isExisting = false;
		if (file != null) {
			isExisting = file.exists();
		}
		return isExisting;
	}

	/**
	 * Re-reads the directory on every call and returns a shallow copy, so callers can iterate over
	 * the list while the node is updated or released. The children are new nodes each time, with
	 * empty caches.
	 */
	public synchronized LinkedList<FileNode> getChildren() {
		update();
		return (LinkedList<FileNode>) children.clone();
	}

	public synchronized void release() {

		children.clear();
	}

	/**
	 * A missing file or a non-directory ends with an empty cache. So does a null from listFiles,
	 * which File returns on an I/O error.
	 */
	public synchronized void update() {
		release();
		if (file.exists() && file.isDirectory()) {
			File[] fileArray = file.listFiles(new VisibleFileFilter());
			if (fileArray == null) {
				return;
			}
			for (File subFile : fileArray) {
				if (subFile == null) {
					continue;
				}
				FileNode fileNode = new FileNode(subFile);
				children.add(fileNode);
			}
		}
	}

	public class VisibleFileFilter implements FileFilter {

		@Override
		public boolean accept(File pathname) {

			boolean result = false;
			// Rejects null and hides any name that starts with a dot.
			if (pathname != null && !pathname.getName().startsWith(".")) {
				result = true;
			}
			return result;
		}
	}
}
