/*
 * Packet that adds a mutable path string, null until setPath is called.
 */
package com.zalnolio.cchelper.lenovo.event;

public class PathPacket extends Packet {
	private String path;

	public PathPacket(int type) {
		super(type);
	}

	public PathPacket() {
		super();
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
