/*
 * Static helpers for device identity, byte encoding and hashing. The device id, model and
 * Bluetooth address are joined and MD5-hashed into a fingerprint, primitives are turned into byte
 * arrays and read back, and the package name and version are looked up. The byte converters are
 * big-endian except doubleToBytes, which writes the lowest byte first.
 */
package com.zalnolio.cchelper.lenovo.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalnolio.cchelper.lenovo.info.DeviceUtil;

import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HelperUtils {
	public static boolean isValidIpv4(String ip) {
		// Each octet allows one or two digits (so 0 and 07 pass), 100-199, 200-249 or 250-255; 256
		// or a five-part address fails. A null ip throws from matcher.
		String ipv4_regex = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$";
		Pattern ipv4_pattern = Pattern.compile(ipv4_regex);
		Matcher matcher = ipv4_pattern.matcher(ip);
		return matcher.matches();
	}

	/**
	 * Returns the text "null", not a null reference, when there is no context, no service or an
	 * empty id.
	 */
	public static String getDeviceId(Context context) {
		if (context == null) {
			return "null";
		} else {
			TelephonyManager telephoneManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephoneManager == null) {
				return "null";
			}
			if (TextUtils.isEmpty(telephoneManager.getDeviceId())) {
				return "null";
			}
			return telephoneManager.getDeviceId();
		}
	}

	/**
	 * Pads the string with '\0' until its bytes reach the given length.
	 */
	public static byte[] toPaddedBytes(String name, int length) {

		String paddedName = name == null ? "" : name;
		// Compares encoded byte length, not char count, so multibyte characters take more of the
		// width; a longer name is returned whole, not cut.
		while (paddedName.getBytes().length < length) {
			paddedName += "\0";
		}
		return paddedName.getBytes();
	}

	/**
	 * short转byte[]
	 * 
	 * @param s
	 * @return
	 */
	public static byte[] shortToBytes(short s) {
		byte[] b = new byte[2];
		for (int i = 0; i < b.length; i++) {
			// Big-endian: i = 0 takes bits 15-8, so 0x1234 gives {0x12, 0x34}.
			int offset = (b.length - 1 - i) * 8;
			b[i] = (byte) ((s >>> offset) & 0xFF);
		}
		return b;
	}

	public static byte[] intToBytes(int value) {
		byte[] b = new byte[4];
		// Fills from the last index, so 0x01020304 gives {1, 2, 3, 4}; the arithmetic shift does
		// no harm because only the low byte is kept each round.
		for (int i = b.length - 1; i >= 0; i--) {
			b[i] = (Integer.valueOf(value & 0xff)).byteValue();
			value >>= 8;
		}
		return b;
	}

	/*
	 * 將double轉換為byte
	 */
	public static byte[] doubleToBytes(double value) {
		byte[] b = new byte[8];
		long val = Double.doubleToLongBits(value);
		// The lowest byte goes to b[0], the reverse of longToBytes, so readLong on this output
		// does not give back doubleToLongBits(value).
		for (int i = 0; i < b.length; i++) {
			b[i] = (Long.valueOf(val)).byteValue();
			val >>= 8;
		}
		return b;
	}

	/*
	 * 將long 轉換為byte
	 */
	public static byte[] longToBytes(long value) {

		byte[] b = new byte[8];

		long temp = value;
		b[7] = (byte) (temp & 0xff);

		temp = value >> 8;
		b[6] = (byte) (temp & 0xff);

		temp = value >> 16;
		b[5] = (byte) (temp & 0xff);

		temp = value >> 24;
		b[4] = (byte) (temp & 0xff);

		temp = value >> 32;
		b[3] = (byte) (temp & 0xff);

		temp = value >> 40;
		b[2] = (byte) (temp & 0xff);

		temp = value >> 48;
		b[1] = (byte) (temp & 0xff);

		temp = value >> 56;
		b[0] = (byte) (temp & 0xff);
		return b;
	}

	public static short readShort(byte[] data, int offset) {
		// Masking with 0xff stops sign extension: bytes {0x01, 0xFF} give 0x01FF = 511, not -1;
		// offset + 1 must lie inside data.
		short left = (short) ((0xff & data[(offset + 0)]) << 8);
		short right = (short) (0xff & data[(offset + 1)]);
		return (short) (left | right);
	}

	public static int readInt(byte[] data, int offset) {
		byte[] b = new byte[4];
		// Copies data[offset..offset+3] into b in order; all four bytes must exist, or an
		// ArrayIndexOutOfBoundsException is thrown.
		for (int i = b.length - 1, j = (offset + b.length - 1); i >= 0; i--, j--)// 从b的尾部(即int值的最低位)开始copy数据
		{
			if (j >= offset)
				b[i] = data[j];
			else
				b[i] = 0;
		}

		// The shifted bytes do not overlap, so + acts as OR: {0, 0, 1, 2} gives 258.
		return ((b[0] & 0xFF) << (8 * 3)) + ((b[1] & 0xFF) << (8 * 2))
				+ ((b[2] & 0xFF) << (8 * 1)) + ((b[3]) & 0xFF);
	}

	/**
	 * 字节数组转换为long类型
	 * 
	 * @param b
	 * @return
	 */
	public static long readLong(final byte[] b) {
		// Reads b[0..7] big-endian, the inverse of longToBytes; b needs at least 8 bytes.
		return ((((long) b[0] & 0xff) << 56)
				| (((long) b[1] & 0xff) << 48)
				| (((long) b[2] & 0xff) << 40)
				| (((long) b[3] & 0xff) << 32)
				| (((long) b[4] & 0xff) << 24)
				| (((long) b[5] & 0xff) << 16)
				| (((long) b[6] & 0xff) << 8) | (((long) b[7] & 0xff) << 0));

	}

	/**
	 * 字段转未得到无符号数
	 * 
	 * @param s
	 * @return
	 */
	public static int toUnsignedShort(short s) {
		return s & 0xFFFF;
	}

	/**
	 * 返回版本名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		// Stays null when the context or package manager is missing or the package lookup fails.
		String versionName = null;
		if (context != null) {
			PackageManager manager = context.getPackageManager();
			if (manager != null) {
				PackageInfo packageinfo;
				try {
					packageinfo = manager.getPackageInfo(context.getPackageName(), 0);
					if (packageinfo == null) {
						return versionName;
					} else {
						versionName = packageinfo.versionName;
					}
				} catch (NameNotFoundException e) {
					e.printStackTrace();
					return versionName;
				}
			}
		}
		return versionName;
	}

	public final static String md5Hex(String string) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			byte[] btInput = string.getBytes();
			MessageDigest mdInst = MessageDigest
					.getInstance("MD5");
			mdInst.update(btInput);
			byte[] md = mdInst.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) { 
				byte byte0 = md[i]; 
				// byte0 is sign-extended to int, but masking after the shift keeps only its high
				// nibble: 0xAB gives 'A' then 'B', for 32 upper-case hex digits in all.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 得到设备指纹
	 * 
	 * @return
	 */
	public static String getDeviceFingerprint(Context context) {
		String imei = getDeviceId(context);

		String devmodel = DeviceUtil.getModel();
		String bluetoothAddress = DeviceUtil.getBluetoothAddress();
		Log.d("ooo", "deviceId->" + imei + "model->" + devmodel + "btmac->"
				+ bluetoothAddress);
		if (null != imei) {
			imei = imei.trim();
		}
		if (null != devmodel) {
			devmodel = devmodel.trim();
		}
		if (null != bluetoothAddress) {
			bluetoothAddress = bluetoothAddress.trim();
		}
		// String concatenation turns a null model or address into the text "null", so the hash
		// input is always defined.
		return md5Hex(imei + devmodel + bluetoothAddress);
	}

	/**
	 * 获取包名
	 * 
	 * @param context
	 * @return
	 */
	public static String getPackageName(Context context) {
		if (context != null) {
			return context.getPackageName();
		} else {
			return "null";
		}
	}
}
