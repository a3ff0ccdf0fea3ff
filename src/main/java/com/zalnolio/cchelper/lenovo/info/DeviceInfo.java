/*
 * Builds a 338-byte binary record describing the device and hands it out wrapped in a second
 * header. readDeviceInfo gathers values from DeviceUtil, TelephonyUtil, CpuInfo, MemoryUtil,
 * StorageUtil and CameraUtils. It writes each value into a fixed slot and advances a running
 * offset, so the order and widths of the writes define the layout. getDeviceInfoBytes prefixes the
 * stored buffer with a type and length header and builds the buffer on first use. One shared
 * instance holds the buffer and the Context it was created with.
 */
package com.zalnolio.cchelper.lenovo.info;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import com.zalnolio.cchelper.lenovo.util.HelperUtils;

@SuppressLint("NewApi")
public class DeviceInfo {

	/**
	 * Process-wide singleton, created lazily under the class lock in getInstance.
	 */
	private static DeviceInfo instance = null;

	/**
	 * Last record built by readDeviceInfo: a 6-byte header plus 332 bytes of fields, or null until
	 * the first read.
	 */
	byte[] deviceInfo = null;
	private Context mContext = null;

	/**
	 * Returns the single shared instance; the Context passed on the first call is kept, and
	 * contexts passed on later calls are ignored.
	 */
	public static DeviceInfo getInstance(Context context) {
		synchronized (DeviceInfo.class) {
			if (instance == null) {
				instance = new DeviceInfo(context);
			}
			return instance;
		}
	}

	private DeviceInfo(Context context) {
		this.mContext = context;
	}

	/**
	 * Fills the buffer getDeviceInfoBytes reads. Each call rebuilds the buffer from current
	 * values.
	 */
	public void readDeviceInfo() {

		// Sum of every slot width written below, in the same order: 86 bytes of header and
		// identity strings, 8 screen size, 8 diagonal, 16 id, 48 CPU name, 10 CPU counts, 32
		// memory, 32 storage, 16 camera, 2 type bytes, 32 SIM name and number, 48 incremental
		// version, giving 338 in all. Changing any field's width means changing this sum too.
		int length = 2 + 4 + 32 + 32 + 16 + (4 + 4) + (8) + (16) + (48)
				+ (2 + 4 + 4) + (8 * 4) + (8 * 4) + (4 * 4) + (1 * 2) + (16 * 2)
				+ (48);
		deviceInfo = new byte[length];
		int offset = 0;
		// type
		byte[] typeBytes = HelperUtils.shortToBytes((short) 160);
		System.arraycopy(typeBytes, 0, deviceInfo, offset, 2);
		offset += 2;
		// length
		byte[] lengthBytes = HelperUtils.intToBytes(length - 6);
		System.arraycopy(lengthBytes, 0, deviceInfo, offset, 4);
		offset += 4;

		// device manufacturer
		byte[] manufacturerBytes = HelperUtils.toPaddedBytes(
				DeviceUtil.getManufacturer(), 32);
		// Text goes through toPaddedBytes with the slot width, and exactly that many bytes are
		// copied, so every following field keeps a fixed offset regardless of the text.
		System.arraycopy(manufacturerBytes, 0, deviceInfo, offset, 32);
		offset += 32;
		// device model
		byte[] deviceModelBytes = HelperUtils.toPaddedBytes(
				DeviceUtil.getModel(), 32);
		System.arraycopy(deviceModelBytes, 0, deviceInfo, offset, 32);
		offset += 32;
		// OS version
		byte[] osVersion = HelperUtils.toPaddedBytes(
				DeviceUtil.getOsVersion(), 16);
		System.arraycopy(osVersion, 0, deviceInfo, offset, 16);
		offset += 16;
		// screen width & height
		Point screenSize = DeviceUtil.getScreenSize(mContext);
		byte[] screenWidthBytes = HelperUtils.intToBytes(screenSize.x);
		System.arraycopy(screenWidthBytes, 0, deviceInfo, offset, 4);
		offset += 4;
		byte[] screenHeightBytes = HelperUtils.intToBytes(screenSize.y);
		System.arraycopy(screenHeightBytes, 0, deviceInfo, offset, 4);
		offset += 4;
		// screen diagonal inches
		double diagonlinches = DeviceUtil.getScreenDiagonalInches(mContext);
		// The diagonal is stored as an 8-byte double, already rounded to two decimals by
		// DeviceUtil.
		byte[] inchesBytes = HelperUtils.doubleToBytes(diagonlinches);
		System.arraycopy(inchesBytes, 0, deviceInfo, offset, 8);
		offset += 8;
		// device id
		byte[] idBytes = HelperUtils.toPaddedBytes(
				TelephonyUtil.getDeviceId(mContext), 16);
		System.arraycopy(idBytes, 0, deviceInfo, offset, 16);
		offset += 16;
		// cpu hardware
		byte[] cpuHardwareBytes = HelperUtils.toPaddedBytes(
				CpuInfo.readCpuHardware(), 48);
		System.arraycopy(cpuHardwareBytes, 0, deviceInfo, offset, 48);
		offset += 48;
		// cpu cores
		short cpuCores = (short) CpuInfo.getCpuCoreCount();
		byte[] countBytes = HelperUtils.shortToBytes(cpuCores);
		System.arraycopy(countBytes, 0, deviceInfo, offset, 2);
		offset += 2;
		// cpu freq
		int minFreq = CpuInfo.readMinCpuFreq();
		byte[] minFreqBytes = HelperUtils.intToBytes(minFreq);
		System.arraycopy(minFreqBytes, 0, deviceInfo, offset, 4);
		offset += 4;
		int maxFreq = CpuInfo.readMaxCpuFreq();
		byte[] maxFreqBytes = HelperUtils.intToBytes(maxFreq);
		System.arraycopy(maxFreqBytes, 0, deviceInfo, offset, 4);
		offset += 4;
		// memory
		long totalMemory = MemoryUtil.getTotalMemory(mContext);
		byte[] totalMemoryBytes = HelperUtils.longToBytes(totalMemory);
		System.arraycopy(totalMemoryBytes, 0, deviceInfo, offset, 8);
		offset += 8;
		long availableMemory = MemoryUtil.getAvailableMemory(mContext);
		byte[] availableMemoryBytes = HelperUtils.longToBytes(availableMemory);
		System.arraycopy(availableMemoryBytes, 0, deviceInfo, offset, 8);
		offset += 8;
		long internalAvailable = StorageUtil.getInternalAvailableSize(mContext);
		byte[] internalAvailableBytes = HelperUtils.longToBytes(internalAvailable);
		System.arraycopy(internalAvailableBytes, 0, deviceInfo, offset, 8);
		offset += 8;
		long dataAvailable = StorageUtil.getDataAvailableSize(mContext);
		byte[] dataAvailableBytes = HelperUtils.longToBytes(dataAvailable);
		System.arraycopy(dataAvailableBytes, 0, deviceInfo, offset, 8);
		offset += 8;
		// storage total size & available size
		// internal & external storage
		long[] storageSizes = StorageUtil.getStorageSizes(mContext);
		if (storageSizes != null && storageSizes.length > 0) {
			// length / 2 == 1 holds for lengths 2 and 3; with a single pair, the external slot is
			// filled with zeros.
			if (storageSizes.length / 2 == 1) {
				// only one storage volume
				byte[] internalTotalSizeBytes = HelperUtils
						.longToBytes(storageSizes[0]);
				System.arraycopy(internalTotalSizeBytes, 0, deviceInfo, offset,
						8);
				offset += 8;

				byte[] internalAvailableSizeBytes = HelperUtils
						.longToBytes(storageSizes[1]);
				System.arraycopy(internalAvailableSizeBytes, 0, deviceInfo,
						offset, 8);
				offset += 8;

				// external
				long tmptotal = 0;
				byte[] externalTotalSizeBytes = HelperUtils
						.longToBytes(tmptotal);
				System.arraycopy(externalTotalSizeBytes, 0, deviceInfo, offset,
						8);
				offset += 8;

				long tmpavailable = 0;
				byte[] externalAvailableSizeBytes = HelperUtils
						.longToBytes(tmpavailable);
				System.arraycopy(externalAvailableSizeBytes, 0, deviceInfo,
						offset, 8);
				offset += 8;
			} else {
				byte[] internalTotalSizeBytes = HelperUtils
						.longToBytes(storageSizes[0]);
				System.arraycopy(internalTotalSizeBytes, 0, deviceInfo, offset,
						8);
				offset += 8;

				byte[] internalAvailableSizeBytes = HelperUtils
						.longToBytes(storageSizes[1]);
				System.arraycopy(internalAvailableSizeBytes, 0, deviceInfo,
						offset, 8);
				offset += 8;

				byte[] externalTotalSizeBytes = HelperUtils
						.longToBytes(storageSizes[2]);
				System.arraycopy(externalTotalSizeBytes, 0, deviceInfo, offset,
						8);
				offset += 8;

				byte[] externalAvailableSizeBytes = HelperUtils
						.longToBytes(storageSizes[3]);
				System.arraycopy(externalAvailableSizeBytes, 0, deviceInfo,
						offset, 8);
				offset += 8;
			}
		} else {
			// no storage volume could be read
			long tmpvalue = 0;
			byte[] internalTotalSizeBytes = HelperUtils.longToBytes(tmpvalue);
			System.arraycopy(internalTotalSizeBytes, 0, deviceInfo, offset, 8);
			offset += 8;

			byte[] internalAvailableSizeBytes = HelperUtils
					.longToBytes(tmpvalue);
			System.arraycopy(internalAvailableSizeBytes, 0, deviceInfo, offset,
					8);
			offset += 8;

			byte[] externalTotalSizeBytes = HelperUtils.longToBytes(tmpvalue);
			System.arraycopy(externalTotalSizeBytes, 0, deviceInfo, offset, 8);
			offset += 8;

			byte[] externalAvailableSizeBytes = HelperUtils
					.longToBytes(tmpvalue);
			System.arraycopy(externalAvailableSizeBytes, 0, deviceInfo, offset,
					8);
			offset += 8;
		}

		
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) mContext
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
		// With a null admin, getCameraDisabled reports whether any active device admin has
		// disabled the camera; in that case both camera sizes are written as 0 x 0 and the cameras
		// are not queried.
		boolean disable = devicePolicyManager.getCameraDisabled(null);
		
		// front camera
        int[] size;
        if(disable){
        	size = new int[2];
        }else{
        	size = CameraUtils.getFrontCameraMaxPictureSize();
        }
		
		
		// Each camera contributes a width and then a height, 4 bytes each.
		byte[] frontCameraMaxWidthBytes = HelperUtils.intToBytes(size[0]);
		System.arraycopy(frontCameraMaxWidthBytes, 0, deviceInfo, offset, 4);
		offset += 4;
		byte[] frontCameraMaxHeightBytes = HelperUtils.intToBytes(size[1]);
		System.arraycopy(frontCameraMaxHeightBytes, 0, deviceInfo, offset, 4);
		offset += 4;
		// back camera
		int[] backsize;
        if(disable){
        	backsize = new int[2];
        }else{
        	backsize = CameraUtils.getBackCameraMaxPictureSize();
        }
		
		byte[] backWidthBytes = HelperUtils.intToBytes(backsize[0]);
		System.arraycopy(backWidthBytes, 0, deviceInfo, offset, 4);
		offset += 4;
		byte[] backHeightBytes = HelperUtils.intToBytes(backsize[1]);
		System.arraycopy(backHeightBytes, 0, deviceInfo, offset, 4);
		offset += 4;
		
		Log.e("MobileActivity", "back-camera "+backsize[0]+backsize[1]);

		// phone type, such as gsm cdma sip
		int phoneType = TelephonyUtil.getPhoneType(mContext);
		// Phone type and network type are each cut to their low byte; TelephonyUtil's network
		// codes run from 0 to 5.
		byte[] phoneTypeBytes = new byte[] { (byte) phoneType };
		System.arraycopy(phoneTypeBytes, 0, deviceInfo, offset, 1);
		offset += 1;

		// network type
		int networkType = TelephonyUtil.getNetworkType(mContext);
		byte[] networkTypeBytes = new byte[] { (byte) networkType };
		System.arraycopy(networkTypeBytes, 0, deviceInfo, offset, 1);
		offset += 1;

		String simOperatorName;
		// Any exception while reading or encoding the SIM operator name leaves 16 zero bytes. The
		// finally block advances the offset either way, so later fields stay aligned.
		try{
			simOperatorName = TelephonyUtil.getSimOperatorName(mContext);
			byte[] simOperatorNameBytes = HelperUtils.toPaddedBytes(
					simOperatorName, 16);
			System.arraycopy(simOperatorNameBytes, 0, deviceInfo, offset, 16);
		}catch (Exception e) {
			byte[] simOperatorNameBytes = new byte[16];
			System.arraycopy(simOperatorNameBytes, 0, deviceInfo, offset, 16);
		}finally{
			offset += 16;
		}

		
		String phoneNumber;
		try{
			// Same fallback for the line number, which TelephonyUtil can return as null.
			phoneNumber = TelephonyUtil.getLine1Number(mContext);
			byte[] phoneNumberBytes = HelperUtils.toPaddedBytes(phoneNumber, 16);
			System.arraycopy(phoneNumberBytes, 0, deviceInfo, offset, 16);
		}catch (Exception e) {
			byte[] phoneNumberBytes = new byte[16];
			System.arraycopy(phoneNumberBytes, 0, deviceInfo, offset, 16);
		}finally{
			offset += 16;
		}
		

		// OS incremental version
		byte[] osIncrementalVersionBytes = HelperUtils.toPaddedBytes(
				DeviceUtil.getOsIncrementalVersion(), 48);
		// The incremental build string fills the last 48 bytes, from offset 290 to 338.
		System.arraycopy(osIncrementalVersionBytes, 0, deviceInfo, offset, 48);
		offset += osIncrementalVersionBytes.length;
		Log.v("devinfo", "read dev info done:" + length);
	}

	/**
	 * Wraps the record in a second 6-byte header with type 0x30 and the record length, giving 6 +
	 * 338 = 344 bytes. Reads the record first if readDeviceInfo has not run.
	 */
	public byte[] getDeviceInfoBytes() {
		if (deviceInfo == null) {
			readDeviceInfo();
		}
		// Builds a new array on each call, so every caller gets its own array holding the header
		// and the record.
		byte[] result = new byte[6 + deviceInfo.length];
		int offset = 0;
		// type
		byte[] typeBytes = HelperUtils.shortToBytes((short) 0x30);
		System.arraycopy(typeBytes, 0, result, offset, 2);
		offset += 2;
		// length
		byte[] lengthBytes = HelperUtils.intToBytes(deviceInfo.length);
		System.arraycopy(lengthBytes, 0, result, offset, 4);
		offset += 4;

		System.arraycopy(deviceInfo, 0, result, offset, deviceInfo.length);
		return result;

	}

}
