/*
 * Packet subclass with nothing beyond the inherited integer type.
 */
package com.zalnolio.cchelper.lenovo.event;

public class DataPacket extends Packet {
	public DataPacket(int type) {
		super(type);
	}

	public DataPacket() {
		super();
	}
}
