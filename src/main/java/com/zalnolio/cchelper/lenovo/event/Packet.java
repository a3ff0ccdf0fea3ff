/*
 * Base packet holding an integer type; the no-argument constructor leaves it 0.
 */
package com.zalnolio.cchelper.lenovo.event;

public class Packet {

	private int type;

	public Packet() {
		super();
	}

	public Packet(int type) {
		super();
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
