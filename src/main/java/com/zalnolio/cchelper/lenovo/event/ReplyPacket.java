/*
 * Packet subclass with no fields beyond the inherited type.
 */
package com.zalnolio.cchelper.lenovo.event;

public class ReplyPacket extends Packet {
	public ReplyPacket(int type) {
		super(type);
	}

	public ReplyPacket() {
		super();
	}
}
