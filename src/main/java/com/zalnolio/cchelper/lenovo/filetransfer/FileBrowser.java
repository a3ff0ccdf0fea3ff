/*
 * Keeps a navigation stack of FileNode objects that starts at the filesystem root. It encodes a
 * directory's visible children into one byte listing for sending. The first stack entry is the
 * root and the last is the current directory; resetToRoot fills the stack, enterDirectory pushes a
 * child directory and navigateUp pops one. The listing methods move or read the stack, then pass
 * the chosen node's children to buildListing. One shared instance comes from getInstance, and
 * every stack method except isAtRoot is synchronized on it.
 */
package com.zalnolio.cchelper.lenovo.filetransfer;

import android.text.TextUtils;
import android.util.Log;

import com.zalnolio.cchelper.lenovo.util.HelperUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedList;

public class FileBrowser {

	/**
	 * Created on the first getInstance call.
	 */
	private static FileBrowser instance = null;

	/**
	 * The first element is the root node and the last is the current directory. The stack is empty
	 * until resetToRoot or getRootListing runs.
	 */
	private LinkedList<FileNode> pathStack = new LinkedList<FileNode>();

	private FileBrowser() {
		super();
	}

	public static FileBrowser getInstance() {
		if (instance == null) {
			instance = new FileBrowser();
		}
		return instance;
	}

	/**
	 * Each record holds, in order: the name length without its terminator, one flag byte (1 for a
	 * directory, 0 otherwise), the modified date passed through toPaddedBytes with 32, the size,
	 * and the name bytes plus a 0 terminator. The widths of the length and size fields come from
	 * HelperUtils. A null or empty list returns null. Null or vanished children are skipped, and
	 * if every child is skipped the result is also null.
	 */
	private synchronized byte[] buildListing(LinkedList<FileNode> children) {
		byte[] listing = null;

		if (children == null || children.size() == 0) {
			return null;
		}

		for (FileNode child : children) {
			if (child == null) {
				continue;
			}

			if (!child.isExisting()) {
				continue;
			}

			byte[] isDirectory = new byte[1];
			isDirectory[0] = (byte) (child.isDirectory() ? 1 : 0);

			String fileName = child.getFileName();
			byte[] fileNameBytes;
			if (TextUtils.isEmpty(fileName)) {
				fileName = "unknown";
			}
			Log.d("xxx", "fileName(" + isDirectory[0] + "):" + fileName);
			try {
				fileNameBytes = fileName.getBytes("UTF-8");
			} catch (UnsupportedEncodingException unsupportedE) {
				unsupportedE.printStackTrace();
				// The fallback uses the platform default charset.
				fileNameBytes = fileName.getBytes();
			}

			// Example: the name a.txt gives 5 UTF-8 bytes and a 6-byte terminated copy, and the
			// length field holds 5.
			byte[] nullTerminatedFileName = new byte[fileNameBytes.length + 1];
			System.arraycopy(fileNameBytes, 0, nullTerminatedFileName, 0,
					fileNameBytes.length);
			nullTerminatedFileName[nullTerminatedFileName.length - 1] = 0;

			byte[] modifiedDate = HelperUtils.toPaddedBytes(
					child.getModifiedDate(), 32);

			byte[] fileSize = HelperUtils.longToBytes(child.getSize());

			// the length field holds the name length without the terminator
			byte[] fileNameLength = HelperUtils
					.intToBytes(fileNameBytes.length);

			byte[] newBuf = new byte[isDirectory.length + modifiedDate.length
					+ fileSize.length
					+ fileNameLength.length
					+ nullTerminatedFileName.length];
			int offset = 0;

			// Each pass allocates a buffer sized for the earlier listing plus this record. It
			// copies the old listing to the front and writes the new record after it, so records
			// keep the children's order.
			if (listing != null) {
				newBuf = new byte[newBuf.length + listing.length];
				System.arraycopy(listing, 0, newBuf, offset, listing.length);
				offset += listing.length;
			}

			System.arraycopy(fileNameLength, 0, newBuf, offset,
					fileNameLength.length);
			offset += fileNameLength.length;

			System.arraycopy(isDirectory, 0, newBuf, offset,
					isDirectory.length);
			offset += isDirectory.length;

			System.arraycopy(modifiedDate, 0, newBuf, offset,
					modifiedDate.length);
			offset += modifiedDate.length;

			System.arraycopy(fileSize, 0, newBuf, offset, fileSize.length);
			offset += fileSize.length;

			System.arraycopy(nullTerminatedFileName, 0, newBuf, offset,
					nullTerminatedFileName.length);

			listing = newBuf;
		}
		if (listing != null) {
			Log.d("xxx", "data size:" + listing.length);
		}
		return listing;
	}

	/**
	 * Lists the first stack entry, building the stack from "/" first when it is empty. The current
	 * directory does not move.
	 */
	public synchronized byte[] getRootListing() {
		byte[] listing = null;
		if (pathStack.isEmpty()) {
			resetToRoot();
		}

		FileNode root = pathStack.getFirst();
		if (root != null) {
			listing = buildListing(root.getChildren());
		}
		return listing;
	}

	/**
	 * Releases and drops every node, then pushes a freshly listed node for "/". Afterward the
	 * stack has exactly one entry and isAtRoot is true.
	 */
	public synchronized void resetToRoot() {
		clearPath();
		File rootFile = new File("/");
		if (rootFile != null) {
			FileNode rootNode = new FileNode(rootFile);
			rootNode.update();
			pathStack.add(rootNode);
		}
	}

	/**
	 * Returns null when the stack is empty, when no visible child directory has that name, or when
	 * the new directory lists no children.
	 */
	public synchronized byte[] enterDirectoryAndList(String directoryName) {
		byte[] listing = null;
		if (enterDirectory(directoryName) && !pathStack.isEmpty()) {
			FileNode target = pathStack.getLast();
			if (target != null) {
				listing = buildListing(target.getChildren());
			}
		}
		return listing;
	}

	/**
	 * Matches directoryName exactly against the current directory's children, which getChildren
	 * re-reads into a copy. The first matching directory is refreshed and pushed. A null
	 * directoryName throws NullPointerException once any child directory is reached.
	 */
	public synchronized boolean enterDirectory(String directoryName) {
		if (pathStack.isEmpty()) {
			return false;
		}

		FileNode target = pathStack.getLast();
		if (target != null) {
			Iterator<FileNode> iter = target.getChildren().iterator();
			while (iter.hasNext()) {
				FileNode node = iter.next();
				if (node != null && node.isDirectory()) {
					if (directoryName.equals(node.getFileName())) {
						node.update();
						pathStack.add(node);
						return true;
					}
				}
			}
		}
		return false;
	}

	public synchronized byte[] navigateUpAndList() {
		byte[] listing = null;
		if (navigateUp() && !pathStack.isEmpty()) {
			FileNode target = pathStack.getLast();
			if (target != null) {
				listing = buildListing(target.getChildren());
			}
		}
		return listing;
	}

	/**
	 * Never pops the root: with one entry it returns false. Otherwise it pops and releases the
	 * current node, and returns true only if the new last entry still exists as a directory. The
	 * pop stays in effect even when it returns false.
	 */
	public synchronized boolean navigateUp() {
		if (pathStack.isEmpty()) {
			return false;
		}

		if (isAtRoot()) {
			return false;
		}

		FileNode removedNode = pathStack.removeLast();
		if (removedNode != null) {
			removedNode.release();
		}

		FileNode level = pathStack.getLast();
		if (level != null && level.isExisting() && level.isDirectory()) {
			return true;
		}
		return false;
	}

	/**
	 * Rebuilds the current directory's listing without moving. It returns null when the stack is
	 * empty or the current node is gone or is not a directory.
	 */
	public synchronized byte[] refreshCurrent() {
		byte[] listing = null;
		if (isInDirectory() && !pathStack.isEmpty()) {
			FileNode target = pathStack.getLast();
			if (target != null) {
				listing = buildListing(target.getChildren());
			}
		}
		return listing;
	}

	public synchronized boolean isInDirectory() {
		if (pathStack.isEmpty()) {
			return false;
		}

		FileNode target = pathStack.getLast();
		if (target != null && target.isExisting() && target.isDirectory()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns an empty string, not null, when there is no valid current directory.
	 */
	public synchronized String getCurrentPath() {
		if (!pathStack.isEmpty()) {
			FileNode target = pathStack.getLast();
			if (target != null && target.isExisting() && target.isDirectory()) {
				return target.getPath();
			}
		}
		return "";
	}

	/**
	 * Releases each node's cached children before the stack is emptied.
	 */
	public synchronized void clearPath() {
		if (pathStack.isEmpty()) {
			return;
		}

		for (FileNode node : pathStack) {
			if (node != null) {
				node.release();
			}
		}
		pathStack.clear();
	}

	/**
	 * True only with exactly one entry, so an empty stack does not count as being at root.
	 */
	public boolean isAtRoot() {

		return (pathStack.size() == 1);
	}
}
