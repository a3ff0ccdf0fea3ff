/*
 * Packet whose constructor argument, a state, is stored as the type.
 */
package com.zalnolio.cchelper.lenovo.event;

public class ConnectPacket extends Packet {

	public ConnectPacket(int state) {
		super(state);
	}

	public ConnectPacket() {
		super();
	}
}
