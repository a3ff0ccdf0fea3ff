package com.lenovo.service.data;

/**
 * Reads Android system properties. android.os.SystemProperties is not in the public SDK, so it is
 * reached by reflection; any failure gives the default.
 */
class SysPro {

	static String get(String key, String def) {
		try {
			return (String) Class.forName("android.os.SystemProperties")
					.getMethod("get", String.class, String.class).invoke(null, key, def);
		} catch (Exception e) {
			return def;
		}
	}
}
