/*
 * Packet that adds a mutable checked flag, false until setChecked is called.
 */
package com.zalnolio.cchelper.lenovo.event;

public class CheckPacket extends Packet {

	private boolean checked = false;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public CheckPacket(int type) {
		super(type);
	}

	public CheckPacket() {
		super();
	}
}
