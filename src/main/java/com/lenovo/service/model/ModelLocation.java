/*
 * Keeps city, province and a success flag in static fields, so one location is shared across the
 * whole process. The private constructor prevents instances, and isSuccess reads false until
 * setSuccess is called.
 */
package com.lenovo.service.model;

public class ModelLocation {

	private static String city;
	private static String province;
	private static boolean isSuccess = false;
	private static ModelLocation location;
	private ModelLocation(){};
	
	public static String getCity() {
		return city;
	}
	public static void setCity(String city) {
		ModelLocation.city = city;
	}
	public static String getProvince() {
		return province;
	}
	public static void setProvince(String province) {
		ModelLocation.province = province;
	}
	public static boolean getisSuccess() {
		return isSuccess;
	}
	public static void setSuccess(boolean issuccess) {
		ModelLocation.isSuccess = issuccess;
	}

}
