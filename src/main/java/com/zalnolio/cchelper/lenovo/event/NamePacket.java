/*
 * Packet that adds a mutable name string, null until setName is called.
 */
package com.zalnolio.cchelper.lenovo.event;

public class NamePacket extends Packet {

	private String name;

	public NamePacket() {
		super();
	}

	public NamePacket(int type) {
		super(type);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
