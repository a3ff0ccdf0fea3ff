/*
 * Measures storage with StatFs: the free space of the data directory, and the total and free bytes
 * of each mounted, non-emulated storage volume. Volumes are listed through
 * StorageManager.getVolumeList and inspected through StorageVolume's getPath and isEmulated, all
 * called by reflection. When a lookup or call fails, each helper falls back to an empty array, ""
 * or false. getStorageSizes combines these helpers into the flat array of total/available pairs
 * that DeviceInfo reads.
 */
package com.zalnolio.cchelper.lenovo.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageUtil {
	@SuppressLint("NewApi")
	public static long getInternalAvailableSize(Context context) {
		File root = Environment.getDataDirectory();
		if (root == null || context == null)
			return 0;

		Log.d("StorageUtil","getInternalTotalSizeLong " + root.getPath());
		long result = 0;
		try {
			StatFs statFs = new StatFs(root.getPath());
			// Cast to long before multiplying, so large partitions don't overflow int: 4096-byte
			// blocks times 1,000,000 free blocks is 4,096,000,000, above Integer.MAX_VALUE.
			result = (long) statFs.getBlockSize()
					* statFs.getAvailableBlocks();
		} catch (Exception e) {
			Log.e("StorageUtil","getInternalTotalSizeLong error:" + e.getMessage());
			result = 0;
		}

		return result; // 内部可存储数据可用空间
	}

	/**
	 * 得到所有挂载的存储
	 */
	public static Object[] getStorageVolumes(Context context) {
		if (context == null)
			return new String[0];
		StorageManager sm = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);
		// The default is an empty String[] typed as Object[]; it is replaced only when
		// getVolumeList is found and invoked successfully.
		Object[] objs = new String[0];
		Method method = null;
		try {
			method = sm.getClass().getMethod("getVolumeList");
			if (method != null) {
				objs = (Object[]) method.invoke(sm);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return objs;
	}

	/**
	 * Looks up a public no-argument method of StorageVolume by name on every call; returns null if
	 * the class or the method is not found.
	 */
	public static Method getStorageVolumeMethod(String methodName) {
		Method method = null;
		try {
			Class<?> storageVolumeClazz = null;
			storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
			if(storageVolumeClazz != null){
				method = storageVolumeClazz.getMethod(methodName);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return method;
	}

	/**
	 * Returns "" when the volume is null or its path cannot be read by reflection.
	 */
	public static String getVolumePath(Object volume) {
		if (volume != null) {
			Method getPath = getStorageVolumeMethod("getPath");
			if (getPath != null) {
				try {
					return (String) getPath.invoke(volume);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	/**
	 * Returns false when the check cannot be made, so such a volume is treated as not emulated and
	 * is measured.
	 */
	public static boolean isVolumeEmulated(Object volume) {
		if (volume != null) {
			Method isEmulated = getStorageVolumeMethod("isEmulated");
			if (isEmulated != null) {
				try {
					return (Boolean) isEmulated.invoke(volume);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	/**
	 * 
	 * @return array[total,available,total,available], means long sizes
	 */
	public static long[] getStorageSizes(Context context) {
		Object[] storageVolumes = getStorageVolumes(context);
		if (storageVolumes != null && storageVolumes.length > 0) {
			String volumePath;

			List<Long> list = new ArrayList<Long>();
			for (Object volume : storageVolumes) {
				// Only non-null, non-emulated volumes are measured.
				if (volume != null && !isVolumeEmulated(volume)) {
					volumePath = getVolumePath(volume);
					Log.d("StorageUtil", "storage volume path is " + volumePath);

					long totalBlocks = 0, availableBlocks = 0;
					StatFs statFs = null;
					try {
						statFs = new StatFs(volumePath);
					} catch (Exception e) {
						Log.e("StorageUtil", "" + e.getMessage());
						// A path that StatFs cannot open skips only this volume.
						continue;
					}

					totalBlocks = statFs.getBlockCount();
					// Values are added in pairs or not at all, so the array length is even: entry
					// 2k is a total and 2k+1 is its available size. A volume reporting 0 blocks
					// adds nothing. The block counts are long, so both products are computed in
					// long.
					if (totalBlocks != 0) {
						list.add(totalBlocks * statFs.getBlockSize());
						availableBlocks = statFs.getAvailableBlocks();
						list.add(availableBlocks * statFs.getBlockSize());
					}

				}
			}

			// Unboxes the list into a long[]. With no measurable volume the result is empty, just
			// as it is when no volumes are listed.
			Long[] boxLongSizes = new Long[list.size()];
			list.toArray(boxLongSizes);
			long[] primitiveLongSizes = new long[boxLongSizes.length];
			int i = 0;
			for (long s : boxLongSizes) {
				primitiveLongSizes[i++] = s;
			}

			return primitiveLongSizes;

		} else {
			return new long[0];
		}
	}

	@SuppressLint("NewApi")
	public static long getDataAvailableSize(Context context) {
		File root = Environment.getDataDirectory();
		if (root == null || context == null)
			return 0;

		Log.d("StorageUtil","longsize data directory is " + root.getPath());

		long result = 0;
		try {
			StatFs statFs = new StatFs(root.getPath());
			result = (long) statFs.getBlockSize()
					* statFs.getAvailableBlocks();
		} catch (Exception e) {
			Log.e("StorageUtil","get data direcotory long size error:" + e.getMessage());
			result = 0;
		}
		return result; // 内部可存储数据可用空间
	}
}
