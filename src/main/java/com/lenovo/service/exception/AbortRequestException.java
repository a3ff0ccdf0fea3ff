/*
 * Checked exception signalling that a request was aborted, with a fixed message.
 */
package com.lenovo.service.exception;

public class AbortRequestException extends Exception {
	private static final long serialVersionUID = -5686044521313557581L;

	public AbortRequestException() {
		super("abort request");
	}
}
