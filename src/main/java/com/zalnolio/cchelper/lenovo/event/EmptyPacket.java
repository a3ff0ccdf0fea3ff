/*
 * Packet with no fields of its own, whose type is 0.
 */
package com.zalnolio.cchelper.lenovo.event;

public class EmptyPacket extends Packet {
	public EmptyPacket() {
		super();
	}
}
