/*
 * Collects device software, hardware and storage readings through static helpers. Battery state
 * lives in one shared model object that a broadcast receiver overwrites; BATTERY_INFO registers
 * that receiver and unregister removes it, so the object holds values only after a battery
 * broadcast has arrived. CPU details come from /proc/cpuinfo and cpufreq files read through
 * Util.executeCommand, with fixed overrides for certain model strings, and usage is parsed from
 * one run of top. Storage figures are StatFs block counts multiplied by block size, and getSizes
 * joins several of them into one text report.
 */
package com.lenovo.service.data;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.util.Log;

import com.lenovo.service.model.ModelAppInfo;
import com.lenovo.service.model.ModelBatteryInfo;
import com.lenovo.service.model.ModelCpuInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 关于软件的“获取”方法
 */
public class SoftwareInfo {  

	/**
	 * getAppInfo checks this permission to mark non-system packages as starting at boot.
	 */
	private static final String BOOT_START_PERMISSION = "android.permission.RECEIVE_BOOT_COMPLETED";
	
	/**
	 * Every BATTERY_INFO call returns this same instance, and each battery broadcast overwrites
	 * its fields in place.
	 */
	public static final ModelBatteryInfo batteryInfo = new ModelBatteryInfo();
	/**
	 * Listens for ACTION_BATTERY_CHANGED. That broadcast is sticky, so the last battery state is
	 * normally delivered soon after registration.
	 */
	static BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra falls back to -1, and that value is stored as it is.
			int level = intent.getIntExtra("level", -1);
			batteryInfo.setCurrentLevel(level);
			String technology = intent.getStringExtra("technology");
			batteryInfo.setTechnology(technology);

			// A health code not listed here has no final else, so the previous health text stays
			// unchanged.
			int health = intent.getIntExtra("health", -1);
			if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
				batteryInfo.setHealthStatus("良好");
			} else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
				batteryInfo.setHealthStatus("过热");
			} else if (health == BatteryManager.BATTERY_HEALTH_UNKNOWN) {
				batteryInfo.setHealthStatus("未知");
			} else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
				batteryInfo.setHealthStatus("电压过高");
			} else if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
				batteryInfo.setHealthStatus("损坏");
			} else  if (health == BatteryManager.BATTERY_HEALTH_COLD) {
				batteryInfo.setHealthStatus("过冷");
			} else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
				batteryInfo.setHealthStatus("检测失败");
			}

			// Any value other than AC or USB, including the -1 default, is reported as not plugged
			// in.
			int plugged = intent.getIntExtra("plugged", -1);
			if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
				batteryInfo.setPlugStatus("充电器");
			} else if(plugged == BatteryManager.BATTERY_PLUGGED_USB){
				batteryInfo.setPlugStatus("USB");
			} else {
				batteryInfo.setPlugStatus("未接入");
			}

			// The text is reset before the checks, so every state other than charging or full
			// reads as not charging.
			int chargeStatus = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING);
			batteryInfo.setChargeStatus("未在充电");
			if (chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
				batteryInfo.setChargeStatus("正在充电");
			} else if (chargeStatus == BatteryManager.BATTERY_STATUS_FULL) {
				batteryInfo.setChargeStatus("电量已满");
			}

			// battery scale
			int nScale = intent.getIntExtra("scale", 0);
			// The scale is the maximum level value with "%" appended, e.g. 100 gives "100%". A
			// missing extra gives "0%".
			batteryInfo.setScale(String.valueOf(nScale) + "%");

			// battery voltage
			int voltage = intent.getIntExtra("voltage", -1);
			// Voltage is in millivolts; a missing extra gives "-1mV".
			batteryInfo.setVoltage(String.valueOf(voltage) + "mV");

			// quick charger
			if (Util.hasQuickCharger()) {
				// The flag is updated only when Util.hasQuickCharger is true; otherwise it keeps
				// its previous value.
				boolean isQuickCharger = intent.getBooleanExtra("quick_charger", false);
				batteryInfo.setQuickCharger(isQuickCharger);
			}


		}

	};

	/**
	 * Counts every installed package, system packages included.
	 */
	public static int APP_NUMBER(Context context) {
		List<PackageInfo> packageInfos = context.getPackageManager()
				.getInstalledPackages(0);
		return packageInfos.size();
	}

	/**
	 * elapsedRealtime is milliseconds since boot including deep sleep, formatted by
	 * TimeValueLong2Str.
	 */
	public static String AWAKE_TIME() {
		return TimeValueLong2Str(SystemClock.elapsedRealtime());
	}


	/**
	 * 未注册时注册电量广播接收器，返回电池信息
	 * 
	 * @param context
	 * @param isRegistered 接收器是否已注册
	 * @return 电池信息
	 */
	public static ModelBatteryInfo BATTERY_INFO(Context context,
			boolean isRegistered) {
		// The caller tracks registration. When isRegistered is true nothing is registered, and the
		// shared object is returned as last filled; on a first call it may still be empty because
		// onReceive runs later.
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		if(!isRegistered){
			context.registerReceiver(batteryReceiver, filter);
		}
		return batteryInfo;
	}



	
	/**
	 * Works only after a BATTERY_INFO registration on the same context; Android throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	public static void unregister(Context context){
		context.unregisterReceiver(batteryReceiver);
	}

	/**
	 * 获取屏幕分辨率
	 * 
	 * @param context
	 * @return [0]-ScreenX; [1]-ScreenY
	 */
	public static int[] getResolution(Context context) {
		// Both values are pixel sizes from the application context's display metrics.
		@SuppressWarnings("deprecation")
		int[] resolution = { context.getApplicationContext().getResources()
				.getDisplayMetrics().widthPixels,
				context.getApplicationContext().getResources()
						.getDisplayMetrics().heightPixels };
		return resolution;
	}

	
	/**
	 * Formats milliseconds as [h:]mm:ss with unpadded hours, e.g. 3,725,000 ms gives 1 hour, 2
	 * minutes, 5 seconds, which is "1:02:05". Below an hour the hours part is omitted, e.g. 65,000
	 * ms gives "01:05".
	 */
	private static String TimeValueLong2Str(long value) {
		String str = "";
		long hours = value / 1000 / 60 / 60;
		long minutes = (value / 1000 / 60) % 60;
		long secondes = (value / 1000) % 60;
		if (hours > 0) {
			str = hours + ":";
		}

		if (minutes > 0) {
			if (minutes < 10) {
				str += "0" + minutes + ":";
			} else {
				str += minutes + ":";
			}
		} else {
			str += "00:";
		}

		if (secondes > 0) {
			if (secondes < 10) {
				str += "0" + secondes;
			} else {
				str += secondes;
			}
		} else {
			str += "00";
		}
		return str;
	}



	// 获取cpu的使用率
	public static int getCpuUsage() {
		int result = 0;
		Process p = null;
		BufferedReader br = null;
		try {
			// Runs a single iteration of top and reads its standard output.
			p = Runtime.getRuntime().exec("top -n 1");
			br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = null;

			// only the first non-empty line containing "User" is parsed
			while ((line = br.readLine()) != null) {
				// Expects a line such as "User 5%, System 3%, IOW 0%". The text before the first
				// "%" after "User" gives 5, the text after "System" up to its "%" gives 3, and the
				// result is 8.
				if (line.trim().length() < 1 || !line.contains("User")) {
					continue;
				}
				Log.e("cpu usage", line);
				result = Integer.parseInt(line.split("%")[0].split("User")[1].trim());
				if (line.contains("System")) {
					result += Integer.parseInt(line.split("System")[1].split("%")[0].trim());
				}
				break;
			}
		} catch (Exception e) {
			// A failed exec or parse returns 0. If the User part parsed but the System part
			// failed, the User value alone is returned.
			Log.e("**cpu info exception**", e.getLocalizedMessage());
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
			// The top process is destroyed whether or not parsing succeeded.
			if (p != null) {
				p.destroy();
			}
		}

		return result;
	}
	
	public static long getAvailRAM(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(outInfo);
		// availMem is in bytes.
		return outInfo.availMem;
	}
	@SuppressWarnings("resource")
	public static long getTotalRAM(Context context) {
		long result=0;
		// From API 16 the Util helper is used. Older versions read the first line of
		// /proc/meminfo, e.g. "MemTotal: 1024000 kB" gives 1024000 × 1024 bytes. Only IOException
		// is caught, which leaves 0.
		if(Util.GET_ANDROID_VERSION_VALUE()>=16){
			result=Util.getRAMInfoByApi16(context);
		}else{
			String path="/proc/meminfo";
			String firstLine=null;
			try{
				FileReader fileReader=new FileReader(path);
				BufferedReader bufferedReader=new BufferedReader(fileReader,8192);
				firstLine=bufferedReader.readLine().split(":")[1].trim().split(" ")[0].toString();
				bufferedReader.close();
				result=Math.abs(Long.parseLong(firstLine)*1024L);
			}catch(IOException e){}
		}
		return result;
	}
	
	/**
	 * 获取设备的cpu参数,Processor，Hardware，Serial,MaxFreq,CoreNumber
	 */
	
	public static ModelCpuInfo getCpuInfo() {
		ModelCpuInfo result = new ModelCpuInfo();
		String command = "/system/bin/cat /proc/cpuinfo";
		String info = Util.executeCommand(command);
		// Each line is split on ":" into key and value, and keys are compared after trimming.
		String[] cpuInfo = info.split("\n");
		for(int i=0;i<cpuInfo.length;i++){
			String[] temp = cpuInfo[i].split(":");
			if(temp[0].trim().equals("Processor")){
				result.setProcessor(temp[1].trim());
			}else if(temp[0].trim().toUpperCase().equals("BOGOMIPS")){
				if("".equals(result.getBogoMIPS()) || result.getBogoMIPS() == null){
					result.setBogoMIPS(temp[1].trim());
				}
			}else if(temp[0].trim().equals("Hardware")){
				result.setHardware(temp[1].trim());
			}else if(temp[0].trim().equals("Serial")){
				result.setSerials(temp[1].trim());
			}
			// These model checks run on every line, so for those models the fixed values overwrite
			// any Hardware line read earlier.
			if(Util.GET_PHONE_MODEL().equals("Lenovo K900") && temp[0].trim().equals("model name")){
				result.setHardware(temp[1].trim());
			}
			//如果型号是K910，则cpu信息为8674
			if(Util.GET_PHONE_MODEL().equals("Lenovo K910") || Util.GET_PHONE_MODEL().equals("Lenovo K910e")){
				result.setHardware("Qualcomm MSM 8674");
			}
			if(Util.GET_PHONE_MODEL().equals("Lenovo S810t")){
				result.setHardware("Qualcomm Snapdragon MSM8926");
			}
		}
		int freq = 0;
		String cpufreqCommand = "/system/bin/cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq";
		String cpufreqInfo = Util.executeCommand(cpufreqCommand);
		// An empty scaling_max_freq result falls back to cpuinfo_max_freq.
		if(cpufreqInfo.equals("")){
			cpufreqInfo = Util.executeCommand("/system/bin/cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
		}
		//如果型号为Lenovo K860i，则使用命令获取最大主频只返回第一核心的最大频率
		if (Util.GET_PHONE_MODEL().toUpperCase().equals("LENOVO K860I")) {
			cpufreqInfo = Util.executeCommand(
					"/system/bin/cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
		}
		// The value is in kHz. A parse failure leaves freq at 0, which formats as ".00MHz".
		try {
			freq = Integer.parseInt(cpufreqInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DecimalFormat decimalFormat = new DecimalFormat("###.00");
		
		// Integer division picks the unit, e.g. 1500000 kHz gives "1.50GHz" and 800000 kHz gives
		// "800.00MHz".
		if((freq/1000/1000) > 0){
			result.setMaxFreq(decimalFormat.format(((double)freq)/1000.0/1000.0)+"GHz");
		}else{
			result.setMaxFreq(decimalFormat.format((double)freq/1000.0)+"MHz");
		}
		
		// Core count comes from the sysfs directory listing, and the model check below can replace
		// it.
		result.setCoreNumber(getNumCores());
		//K900 (Intel凌动Z2580): 固定核心数、处理器和硬件信息
		if(Util.GET_PHONE_MODEL().equals("Lenovo K900")){
			result.setCoreNumber(2); 
			result.setProcessor("x86");
			result.setHardware("Intel Atom Z2580");
		}
		return result;
	}

	
	/**
	 * Counts entries named cpu followed by exactly one digit, so at most ten match. Any exception,
	 * including a null listing, returns 1.
	 */
	private static int getNumCores() {
	    try {
	        //Get directory containing CPU info
	        File dir = new File("/sys/devices/system/cpu/");
	        //Filter to only list the devices we care about
	        File[] files = dir.listFiles(new FileFilter() {
	            @Override
	            public boolean accept(File pathname) {                    
	                //Check if filename is "cpu", followed by a single digit number
	                if(Pattern.matches("cpu[0-9]", pathname.getName())) {
	                    return true;
	                }
	                return false;
	            }      
	       
	        });
	        //Return the number of cores (virtual CPU devices)
	        return files.length;
	    } catch(Exception e) {
	        //Default to return 1 core
	        return 1;
	    }
	}


	/**
	 * Get all apps which set for BOOT_COMPLETED
	 * 
	 * @param context
	 * @return all receivers found for BOOT_COMPLETED
	 */
	public static List<ResolveInfo> getAllBootReceivers(Context context) {
		// Merges three kinds of queries for BOOT_COMPLETED receivers without removing duplicates,
		// so one receiver can appear several times.
		Intent intent = new Intent(Intent.ACTION_BOOT_COMPLETED);
		List<ResolveInfo> list_by_null = context.getPackageManager().queryBroadcastReceivers(intent, 0);
		List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(intent, PackageManager.MATCH_DEFAULT_ONLY);
		String[] INTENT_CATEGORIES = { Intent.CATEGORY_ALTERNATIVE,
			Intent.CATEGORY_BROWSABLE, Intent.CATEGORY_DEFAULT,
			Intent.CATEGORY_DEVELOPMENT_PREFERENCE, Intent.CATEGORY_EMBED,
			Intent.CATEGORY_FRAMEWORK_INSTRUMENTATION_TEST,
			Intent.CATEGORY_HOME, Intent.CATEGORY_INFO,
			Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_MONKEY,
			Intent.CATEGORY_OPENABLE, Intent.CATEGORY_PREFERENCE,
			Intent.CATEGORY_SAMPLE_CODE, Intent.CATEGORY_SELECTED_ALTERNATIVE,
			Intent.CATEGORY_TAB, Intent.CATEGORY_TEST,
			Intent.CATEGORY_UNIT_TEST };
		List<ResolveInfo> list_by_category = new ArrayList<ResolveInfo>();
		// Each category is added, queried and removed again, so each query carries exactly one
		// category.
		for (String category : INTENT_CATEGORIES) {
			intent.addCategory(category);
			List<ResolveInfo> list_tmp = context.getPackageManager().queryBroadcastReceivers(intent, 0);
			intent.removeCategory(category);
			list_by_category.addAll(list_tmp);
		}
		List<ResolveInfo> rets = new ArrayList<ResolveInfo>();
		if (list_by_null.size() > 0) {
			rets.addAll(list_by_null);
		}
		if (list.size() > 0) {
			rets.addAll(list);
		}
		if (list_by_category.size() > 0) {
			rets.addAll(list_by_category);
		}
		return rets;
	}
		/**
	 * All applications get messages.
	 * @param context
	 * @return the list of ModelAppInfo which all APP information.
	 */
	public static List<ModelAppInfo> getAppInfo(Context context) {
		// Builds one ModelAppInfo per installed package, in the package manager's order.
		List<ModelAppInfo> lists = new ArrayList<ModelAppInfo>();
		List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packageInfos.size(); i++) {
			PackageInfo packageInfo = packageInfos.get(i);
			ModelAppInfo tmpInfo = new ModelAppInfo();
			tmpInfo.setAppName(packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
			tmpInfo.setPackageName(packageInfo.packageName);
			tmpInfo.setVersionName(packageInfo.versionName);
			tmpInfo.setVersionCode(packageInfo.versionCode + "");
			tmpInfo.setAppInfo(packageInfo.applicationInfo);
			// The app is marked as a system app when the FLAG_SYSTEM bit is set in its application
			// flags.
			if ((packageInfo.applicationInfo.flags & packageInfo.applicationInfo.FLAG_SYSTEM) == 0) {
				tmpInfo.setSys(false);
			} else {
				tmpInfo.setSys(true);
			}
			// Boot is true only for non-system packages granted RECEIVE_BOOT_COMPLETED. The
			// com.lenovo.service package is then forced back to false.
			tmpInfo.setBoot(false);
			if (context.getPackageManager().checkPermission(BOOT_START_PERMISSION, tmpInfo.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				if (!(tmpInfo.isSys())) {
					tmpInfo.setBoot(true);
				}
			}
			if(tmpInfo.getPackageName().equals("com.lenovo.service")){
				tmpInfo.setBoot(false);
			}
			lists.add(tmpInfo);
		}
		return lists;
	}

	// 存储
	// 获取SDCARD的大小=========================================
	public static long[] getSDCardSize() {
		// [0] is total bytes and [1] is available bytes. Both stay 0 when external storage is not
		// mounted or neither fixed path can be opened.
		long[] sizes;
		sizes = new long[2];
        String sdcard=Environment.MEDIA_MOUNTED;
        String state = Environment.getExternalStorageState();
        if (sdcard.equals(state)) {
            Environment.getExternalStorageDirectory();
			StatFs sf = null;

			
			try {
				// /storage/sdcard1 is tried first, then /mnt/sdcard1.
				sf = new StatFs(File.separator + "storage" + File.separator + "sdcard1");
			} catch (Exception e) {
				
				try {
					sf = new StatFs(File.separator + "mnt" + File.separator + "sdcard1");
				} catch (Exception e1) {
					
				}
				
			}
			
			
			if(sf==null){
			    
				sizes[0] = 0L;
				sizes[1] = 0L;
				
				
			}else{
				long sdcardSize, availSize;
				long blockSize = sf.getBlockSize();
				long blockCount = sf.getBlockCount();
				long availCount = sf.getAvailableBlocks();

				// Block counts times block size, computed in long.
				sdcardSize = blockCount * blockSize;// 总空间
				availSize = availCount * blockSize;// 可用空间
				sizes[0] = sdcardSize;
				sizes[1] = availSize;
			}
			
		}

		return sizes;
	}

	// 获取ROM的大小=========================================
	public static long[] getROMSize() {
		// Same layout as getSDCardSize, [0] total and [1] available, for the data directory.
		long[] sizes;
		sizes = new long[2];
		File path = Environment.getDataDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getBlockCount();
		long availCount = sf.getAvailableBlocks();
		sizes[0] = blockSize * blockCount;// 总空间
		sizes[1] = blockSize * availCount;// 可用空间
		return sizes;
	}

	// 获取系统存储
	// ================================================================
	// 获取系统存储总空间
	public static long getSysStorageSize() {

		// Returns total bytes only; free space is not read.
		File path = Environment.getRootDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getBlockCount();

		return blockSize * blockCount;// 总空间
	}

	// 获取应用程序存储总空间
	public static long getAppStorageSize() {

		File path = Environment.getDataDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getBlockCount();

		return blockSize * blockCount;// 总空间
	}

	// Download cache directory total size
	public static long getDownloadCacheSize() {

		File path = Environment.getDownloadCacheDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getBlockCount();

		return blockSize * blockCount;// 总空间
	}
	
	// External storage directory total size
	public static long getExternalStorageSize() {

		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getBlockCount();

		return blockSize * blockCount;// 总空间
	}
	
	// /sys total size
	public static long getSysfsSize() {

		File path = new File("/sys");
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getBlockCount();

		return blockSize * blockCount;// 总空间
	}
	/**
	 * One labelled line per location, each size made human-readable by Formatter.
	 */
	public static String getSizes(Context context) {

		String str = "";
		str += "getSys:"
				+ Formatter.formatFileSize(context,
						SoftwareInfo.getSysfsSize())
				+ "\n";
		str += "getRootDirectory:" + Environment.getRootDirectory().getPath()
				+ " "
				+ Formatter.formatFileSize(context,
						SoftwareInfo.getSysStorageSize())
				+ "\n";
		str += "getDataDirectory:" + Environment.getDataDirectory().getPath()
				+ " "
				+ Formatter.formatFileSize(context,
						SoftwareInfo.getAppStorageSize())
				+ "\n"; // /data
		str += "getDownloadCacheDirectory:"
				+ Environment.getDownloadCacheDirectory().getPath()
				+ " "
				+ Formatter.formatFileSize(context,
						SoftwareInfo.getDownloadCacheSize()) + "\n";
		str+="getExternalStorageDirectory:"+Environment.getExternalStorageDirectory().getPath()+" "+Formatter.formatFileSize(context, SoftwareInfo.getExternalStorageSize())+"\n";
		
		return str;
	}
}
