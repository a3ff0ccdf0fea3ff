/*
 * Returns a random UUID as 32 lowercase hex characters, with the hyphens removed.
 */
package com.zalnolio.cchelper.lenovo.util;

import java.util.UUID;

public final class UuidUtils {
	public static String generateUuid() {
		return UUID.randomUUID().toString().trim().replaceAll("-", "");
	}

}
