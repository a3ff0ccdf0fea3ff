/*
 * Abstract sink fed chunk by chunk through write and ended by release; remoteName has only a
 * setter.
 */
package com.zalnolio.cchelper.lenovo.filetransfer;

import java.io.IOException;

public abstract class Transfer {
	private String remoteName;

	public void setRemoteName(String remoteName) {
		this.remoteName = remoteName;
	}
	public abstract void write(byte[] data) throws IOException;
	public abstract void release();
}
