/* Stand-in for the Lenovo SUS (software update) SDK: its listener. */
package com.lenovo.lps.sus;

public interface SUSListener {
	/**
	 * SUS_QUERY_RESP carries the query answer in errorMsg (empty: no newer version);
	 * SUS_DOWNLOADPROGRESS carries a Bundle with rate (int), filesize and downloadsize (long).
	 */
	void onUpdateNotification(EventType eventType, String errorMsg, Object reserveParam);
}
