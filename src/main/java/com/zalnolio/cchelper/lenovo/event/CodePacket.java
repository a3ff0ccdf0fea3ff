/*
 * Packet that adds a read-only integer code to the type.
 */
package com.zalnolio.cchelper.lenovo.event;

public class CodePacket extends Packet {
	private int code;

	public int getCode() {
		return code;
	}

	public CodePacket(int type) {
		super(type);
	}

	public CodePacket() {
		super();
	}
}
