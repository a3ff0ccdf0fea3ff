/*
 * Reads CPU facts from the kernel's sysfs and procfs text files. These are the minimum and maximum
 * frequency of cpu0, the Hardware entry of /proc/cpuinfo and the number of cpuN entries. Each
 * method opens its own file, parses what it needs and falls back to a default (0, null or 1) when
 * the file is missing or unreadable.
 */
package com.zalnolio.cchelper.lenovo.info;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

public class CpuInfo {

    /**
     * Parses the first line of cpu0's cpuinfo_max_freq, which the kernel reports in kHz, and
     * returns 0 if the file is missing or empty. A non-numeric line makes parseInt throw
     * NumberFormatException, which is not caught.
     */
    public static int readMaxCpuFreq() {
        int result = 0;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            br = new BufferedReader(fr);
            String text = br.readLine();
			if (text != null) {
				result = Integer.parseInt(text.trim());
			}
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
        	// Both readers are closed in finally, so the file is released even when reading fails.
        	if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        	if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        return result;
    }

    /**
     * Same as readMaxCpuFreq but for the minimum frequency; only cpu0 is read.
     */
    public static int readMinCpuFreq() {
        int result = 0;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
            br = new BufferedReader(fr);
            String text = br.readLine();
			if (text != null) {
				result = Integer.parseInt(text.trim());
			}
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
        	if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        	if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        return result;
    }
    
    /**
     * Returns the text after the colon and its following whitespace on the first line starting
     * with "Hardware"; for example, "Hardware\t: XYZ" gives "XYZ". Returns null when no such line
     * exists or the file cannot be read.
     */
    public static String readCpuHardware() {
    	String result = null;
    	String line;
    	FileReader fr = null;
    	BufferedReader br = null;
    	try {
			fr = new FileReader("/proc/cpuinfo");
			br = new BufferedReader(fr);
			while ((line = br.readLine()) != null) {
				if (line.startsWith("Hardware")) {
					// Limit 2 keeps any further colons in the value. pairs[1] exists only when the
					// line contains a colon followed by whitespace.
					String[] pairs = line.split(":\\s+", 2);
					result = pairs[1];
					break;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        	if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
		}
    	return result;
    }

    /**
     * Counts entries whose whole name is "cpu" followed by digits, so cpufreq and cpuidle are
     * excluded. For example, cpu0 to cpu7 plus cpufreq gives 8.
     */
    public static int getCpuCoreCount() {
        int cores = 1;
        try {
            class CpuCoreFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    // Matches "cpu" followed by one or more digits, e.g. cpu0 or cpu12.
                    if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuCoreFilter());
            // listFiles returns null when the directory cannot be read. The resulting exception is
            // caught and the default of 1 is returned.
            cores = files.length;
        } catch (Exception e) {
            // ignore
        }
        return cores;
    }
}
