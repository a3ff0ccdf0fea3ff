/* Stand-in for the Baidu location SDK: the options of a LocationClient. */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType;
	String addrType;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** "all" asks for province, city and address. */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
