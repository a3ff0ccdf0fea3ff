/*
 * Reports RAM in bytes: free memory from ActivityManager and total memory from the kernel's
 * /proc/meminfo. Both methods return 0 when the Context is null.
 */
package com.zalnolio.cchelper.lenovo.info;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemoryUtil {
	public static long getAvailableMemory(Context context) {
		if (context == null)
			return 0;
		long result = 0;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// availMem is already in bytes, so no conversion is needed.
		am.getMemoryInfo(mi);

		// 系统剩余内存(单位：B)
		result = mi.availMem;

		return result;

	}

	public static long getTotalMemory(Context context) {
		if (context == null)
			return 0;
		long result = 0;
		BufferedReader mem_reader = null;
		try {
			mem_reader = new BufferedReader(new FileReader("/proc/meminfo"),
					8192);
			// first line of /proc/meminfo is MemTotal in kB
			String memInfo = mem_reader.readLine();
			if (null != memInfo) {
				// Splits on runs of whitespace, so for "MemTotal:   3891232 kB" token 1 is
				// 3891232, and 3891232 * 1024 = 3984621568 bytes.
				String[] mem_info = memInfo.split("\\s+");
				result = Long.valueOf(mem_info[1]);

				result *= 1024;// B
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A failure to open or read the file yields 0.
			result = 0;
		} finally {
			// Closes the reader on both the success and the failure path.
			if (mem_reader != null) {
				try {
					mem_reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
