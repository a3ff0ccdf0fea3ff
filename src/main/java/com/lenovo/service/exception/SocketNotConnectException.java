/*
 * Checked exception for a failed network connection; its fixed message asks the user to check the
 * network and retry.
 */
package com.lenovo.service.exception;

public class SocketNotConnectException extends Exception {
	private static final long serialVersionUID = -5686044521313557581L;

	public SocketNotConnectException() {
		super("网络连接失败，请检查网络后重试！");
	}
}
