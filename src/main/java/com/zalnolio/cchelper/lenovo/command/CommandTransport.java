package com.zalnolio.cchelper.lenovo.command;

/**
 * A link that delivers remote commands and takes back their results as zip files.
 */
public abstract class CommandTransport {

	/**
	 * Uploads the zip file at zipPath; true when all of it was sent.
	 */
	public abstract boolean sendZip(String zipPath);

	/**
	 * Waits for and handles one incoming message; false when the link is gone.
	 */
	public abstract boolean receiveCommand();
}
