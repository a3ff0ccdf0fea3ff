/*
 * Static helpers that read device identifiers, build properties, the app version, the locale and
 * facts about installed push packages. getDeviceId and getDeviceIdType both go through
 * loadDeviceConfig, which fills two shared static fields as a key/value pair. It tries, in order,
 * a config file in another package's data directory, the slot 0 device ID, the serial number on
 * matching manufacturers, and finally the Wi-Fi MAC. The cache is only refilled while cachedValue
 * is null, so the first successful lookup holds for the rest of the process.
 */
package com.lenovo.lsf.deviceinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * 设备&应用信息工具类
 */
public final class DeviceInfo {
    
    /**
     * Calls the hidden SystemProperties.get(key, default) through reflection with an empty
     * default. An empty result means the property is unset and becomes null. A failed reflective
     * call also returns null, because ReflectUtils returns null and the cast keeps it.
     */
    public static String getSerialNumberForPad() { 
        
        Object obj =  ReflectUtils.invokeStaticMethod("android.os.SystemProperties", "get",
                new Class<?>[] {String.class, String.class},
                new Object[] {"ro.lenovosn2", ""}); 
        Log.d("Device.getSerialNumberForPad", "ro.lenovosn2=[" + obj + "]");
        return "".equals(obj) ? null : (String)obj;
    }

    /**
     * 获取sim卡的IMSI号码
     * 
     * @param context
     *            上下文
     * @return imsi号码
     */
    public static String getSubscriberId2(Context context) {
        // Reads the IMSI only from the default TelephonyManager, unlike
        // MultiSimDeviceInfo.getSubscriberId, which can choose a slot.
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String ret = tm.getSubscriberId();
        return ret;
    }

    /**
     * 获取Mac地址
     * 
     * @param context
     *            上下文
     * @return mac地址
     */
    public static String getWifiMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ret = null;
        // getConnectionInfo can return null, and then this method returns null instead of
        // throwing.
        if (wifiInfo != null) {
            ret = wifiInfo.getMacAddress();
        }
        return ret;
    }

    /**
     * 获取设备序列号
     * 
     * @return 序列号
     */
    public static String getSerialNumber() {
        String ret = null;
        // Build.SERIAL was added in API level 9, so the SDK check guards older platforms. Trimming
        // keeps surrounding whitespace from changing the ID.
        if (Build.VERSION.SDK_INT > 8 && Build.SERIAL != null) {
            ret = Build.SERIAL.trim();
        }
        return ret;
    }

    /**
     * 获取设备ID类型
     * 
     * @param context
     *            上下文
     * @return 设备ID类型
     */
    public static String getDeviceIdType(Context context) {
    	// Type and value come from the same cached pair, so calling either method first fills
    	// both. For example, a config line "imei=ABC" gives type "imei" and ID "ABC".
    	loadDeviceConfig(context);
    	return cachedKey;
    }
    
    /**
     * 获取设备ID
     * 
     * @param context
     *            上下文
     * @return 设备ID
     */
    public static String getDeviceId(Context context) {
    	loadDeviceConfig(context);
        return cachedValue;
    }

    /**
     * 获取设备型号
     * 
     * @return 设备型号
     */
    public static String getModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取设备厂商
     * 
     * @return 设备厂商
     */
    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * 获取默认值
     * 
     * @return 默认值
     */
    public static String getDefaultValue() {
        return "unknown";
    }

    /**
     * 获取默认标识
     * 
     * @return 默认标识
     */
    public static String getDefaultIdentifier() {
        return getDefaultValue();
    }

    /**
     * 取得当前应用的版本信息
     * 
     * @return android:com.xxxx.yyyy-v1.0
     */
    public static String getAppVersionInfo(Context context) {
        String packageName = context.getPackageName();
        // If the package lookup throws, the version stays "unknown", giving
        // "android:<package>-unknown". A null versionName is appended as the text "null".
        String verName = "unknown";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            verName = packageInfo.versionName;
        } catch (Exception e) {
            // nothing
        }
        StringBuilder appVersionInfo = new StringBuilder();
        appVersionInfo.append("android:").append(packageName).append("-").append(verName);
        return appVersionInfo.toString();
    }

    /**
     * 取得当前语言信息
     * 
     * @return locale Language, country eg: en-US, zh-CN
     */
    public static String getLocale(Context context) {
        String locale = "";
        try {
            // Locale.toString joins language and country with an underscore, as in zh_CN, which
            // the replace turns into zh-CN. Any failure returns the empty string.
            locale = context.getResources().getConfiguration().locale.toString().replace('_', '-');
        } catch (Exception e) {
            Log.e("Device.getLanguage", e.toString());
        }
        return locale;
    }
    
    // 已知的LSF PUSH包名
    public static final String[] knownPackages = {
            "com.lenovo.lsf.device",
            "com.lenovo.lsf.device.gp"
    };

    /**
     * 取得当前有效的LSF PUSH的Package
     * 
     * @return 包名，或空串
     */
    public static String getInstalledLsfPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        // Probes the packages in array order and returns the first one the package manager knows.
        // NameNotFoundException just moves on to the next name, and if none is installed the
        // result is the empty string.
        for (String pkg : knownPackages) {
            try {
                pm.getPackageInfo(pkg, 0);
                return pkg;
            } catch (PackageManager.NameNotFoundException e) {
                // nothing
            }
        }
        return "";
    }
    
    /**
     * 取得第一个已安装的LSF PUSH包的版本名是否以g结尾
     * 
     * @return 版本名是否以g结尾
     */
    public static boolean hasGrayVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        // Uses the same order as getInstalledLsfPackage, so the version checked belongs to the
        // package that method would return. Once an earlier package is found, later ones are never
        // examined.
        for (String pkg : knownPackages) {
	        try {
	            PackageInfo pi = pm.getPackageInfo(pkg, 0);
	            // 只检查第一个已安装的包
	            return pi.versionName != null
	                    && pi.versionName.endsWith("g");
	        } catch (PackageManager.NameNotFoundException e) {
	            // nothing
	        }
        }
        return false;
    }
    
    /**
     * Shared cache filled by loadDeviceConfig. cachedValue null means the ID is not yet resolved,
     * and cachedKey names its source: the config key, imei, sn or mac.
     */
    private static String cachedValue = null;
    private static String cachedKey = null;
    
    private static void loadDeviceConfig(Context context) {

    	try {
	    	// The file is read only while nothing is cached, so it stops being opened once a
	    	// lookup succeeds.
	    	if (cachedValue == null) {
		        final String LSF_APP = "com.lenovo.lsf";
		    	
		    	PackageManager packageManager = context.getPackageManager();
		    	// A missing package throws NameNotFoundException, which is swallowed. The cache
		    	// stays empty and the fallbacks below run.
		    	ApplicationInfo applicationInfo = packageManager
		    			.getApplicationInfo(LSF_APP, PackageManager.GET_META_DATA);
		    	String FILE_PREFIX = applicationInfo.dataDir;
		        final String FILE_NAME = FILE_PREFIX + "/files/device.cfg";
		        BufferedReader reader;
	
		    	reader = new BufferedReader(new FileReader(FILE_NAME));
		        String deviceInfo = reader.readLine();
		        reader.close();
		        if (deviceInfo != null) {
		        	// Only the first line is used, split at '='. For example, "a=b=c" gives key
		        	// "a" and value "b". A line without '=' sets the key, then index 1 throws
		        	// ArrayIndexOutOfBoundsException, which is caught as a RuntimeException, so
		        	// cachedValue stays null.
		        	cachedKey = deviceInfo.split("=")[0];
		        	cachedValue = deviceInfo.split("=")[1];
		        }
	    	}
    	} catch (RuntimeException e0) {
    		// nothing
    	} catch (IOException e1) {
    		// nothing
		} catch (PackageManager.NameNotFoundException e2) {
			// nothing
		}
    	
    	// Fallback chain for when the file gave nothing. The MAC at the end may itself be null, so
    	// cachedValue can stay null and the whole chain is retried on the next call.
    	if (cachedValue == null) {
	    	String cachedDeviceTempId = MultiSimDeviceInfo.getInstance(context).getDeviceId(0);
	        if (cachedDeviceTempId != null) {
	        	cachedKey = "imei";
	            cachedDeviceTempId = cachedDeviceTempId.toUpperCase(Locale.getDefault()).trim();
	            cachedValue = cachedDeviceTempId;
	        } else {
	            // Lower-casing the manufacturer makes the substring test ignore case.
	            String manuf = android.os.Build.MANUFACTURER.toLowerCase(Locale.getDefault());
	            if (manuf != null && manuf.indexOf("lenovo") >= 0) {
	                String sn = getSerialNumber();
	                // A serial equal to "unknown", in any case, counts as absent and falls through
	                // to the MAC.
	                if (sn != null && !sn.equalsIgnoreCase("unknown")) {
	                	cachedKey = "sn";
	                	cachedValue = sn;
	                }
	            }
	            if (cachedValue == null) {
	            	cachedKey = "mac";
	                cachedValue = getWifiMacAddress(context);
	            }
	        }
    	}
    }

}
