/* Stand-in for the Baidu location SDK: one fix. locType is 0 without a fix, 1 from GPS, 2 from the
 * network provider; names stay null when unknown. */
package com.baidu.location;

public class BDLocation {
	double latitude;
	double longitude;
	int locType;
	String province;
	String city;
	String cityCode;
	String addrStr;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLocType() {
		return locType;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
