/* Stand-in for the Lenovo SUS (software update) SDK: the events it hands to its listener. */
package com.lenovo.lps.sus;

public enum EventType {
	SUS_QUERY_RESP, SUS_DOWNLOADSTART, SUS_DOWNLOADPROGRESS, SUS_DOWNLOADCOMPLETE
}
