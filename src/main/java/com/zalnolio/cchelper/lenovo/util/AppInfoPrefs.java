/*
 * Reads and writes app settings in one private SharedPreferences file, with a getter and setter
 * per key: a company id, a server address string, and several integer modes and limits. Every
 * method opens the same file by name, so a value written by a setter is seen by the matching
 * getter across calls and restarts. A null context makes getters return their default and setters
 * do nothing. Defaults differ per key: 1 for graphic scale, login mode and remote IM, and 0 or an
 * empty string for the rest.
 */
package com.zalnolio.cchelper.lenovo.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppInfoPrefs {
	/**
	 * The id is stored as an int and cast back to short, so a stored value outside the short range
	 * wraps; for example, 70000 is read back as 4464.
	 */
	public static short getCompanyId(Context context) {
		short result = 0;

		if (context != null) {
			SharedPreferences prefsSetting = context.getSharedPreferences(
					"CloudCCApp_Info", Context.MODE_PRIVATE);
			if (prefsSetting != null) {
				// getInt throws ClassCastException if the key holds another type, so each key here
				// must be written only through its matching setter.
				result = (short) prefsSetting.getInt(
						"company_id", 0);
			}
		}

		return result;
	}

	public static int getGraphicScaleSupport(Context context) {
		int result = 1;

		if (context != null) {
			SharedPreferences prefsSetting = context.getSharedPreferences(
					"CloudCCApp_Info", Context.MODE_PRIVATE);
			if (prefsSetting != null) {
				result = prefsSetting.getInt(
						"graphic_scale_support", 1);
			}
		}

		return result;
	}

	public static int getLoginMode(Context context) {
		int result = 1;

		if (context != null) {
			SharedPreferences prefsSetting = context.getSharedPreferences(
					"CloudCCApp_Info", Context.MODE_PRIVATE);
			if (prefsSetting != null) {
				result = prefsSetting.getInt("login_mode", 1);
			}
		}

		return result;
	}

	public static int getProviderOsType(Context context) {
		int result = 0;

		if (context != null) {
			SharedPreferences prefsSetting = context.getSharedPreferences(
					"CloudCCApp_Info", Context.MODE_PRIVATE);
			if (prefsSetting != null) {
				result = prefsSetting.getInt("provider_os_type",
						0);
			}
		}

		return result;
	}

	public static int getRemoteImSupport(Context context) {
		int result = 1;

		if (context != null) {
			SharedPreferences prefsSetting = context.getSharedPreferences(
					"CloudCCApp_Info", Context.MODE_PRIVATE);
			if (prefsSetting != null) {
				result = prefsSetting.getInt(
						"remote_im_support", 1);
			}
		}

		return result;
	}

	public static int getRemoteVideoMaxSize(Context context) {
		// A missing key and a stored 0 both read as 0, so callers cannot tell an unset limit from
		// a zero one.
		int result = 0;

		if (context != null) {
			SharedPreferences prefsSetting = context.getSharedPreferences(
					"CloudCCApp_Info", Context.MODE_PRIVATE);
			if (prefsSetting != null) {
				result = prefsSetting.getInt(
						"remote_video_max_size", 0);
			}
		}

		return result;
	}

	public static int getScreenshotScheme(Context context) {
		int result = 0;

		if (context != null) {
			SharedPreferences prefsSetting = context.getSharedPreferences(
					"CloudCCApp_Info", Context.MODE_PRIVATE);
			if (prefsSetting != null) {
				result = prefsSetting.getInt(
						"screenshot_scheme", 0);
			}
		}

		return result;
	}

	/**
	 * Yields an empty string when the context is null or the key is absent.
	 */
	public static String getServerIp(Context context) {
		String result = "";

		if (context == null) {
			result = "";
		} else {
			SharedPreferences prefsSetting = context.getSharedPreferences(
					"CloudCCApp_Info", Context.MODE_PRIVATE);

			if (prefsSetting != null) {
				result = prefsSetting.getString("server_ip", "");
			}
		}

		return result;
	}

	/**
	 * The short widens to int for storage, so a negative id keeps its sign; for example, -2 is
	 * stored and read back as -2.
	 */
	public static void setCompanyId(Context context, short companyId) {
		if (context != null) {
			SharedPreferences prefsSetting = context.getSharedPreferences(
					"CloudCCApp_Info", Context.MODE_PRIVATE);
			if (prefsSetting != null) {
				// commit writes synchronously on the calling thread before returning, and every
				// setter below follows the same pattern.
				prefsSetting.edit()
						.putInt("company_id", companyId)
						.commit();
			}
		}
	}

	public static void setGraphicScaleSupport(Context context,
			int graphicScaleSupport) {
		if (context != null) {
			SharedPreferences prefsSetting = context.getSharedPreferences(
					"CloudCCApp_Info", Context.MODE_PRIVATE);
			if (prefsSetting != null) {
				prefsSetting
						.edit()
						.putInt("graphic_scale_support",
								graphicScaleSupport).commit();
			}
		}
	}

	public static void setLoginMode(Context context, int loginMode) {
		if (context != null) {
			SharedPreferences prefsSetting = context.getSharedPreferences(
					"CloudCCApp_Info", Context.MODE_PRIVATE);
			if (prefsSetting != null) {
				prefsSetting.edit()
						.putInt("login_mode", loginMode)
						.commit();
			}
		}
	}

	public static void setProviderOsType(Context context, int providerOsType) {
		if (context != null) {
			SharedPreferences prefsSetting = context.getSharedPreferences(
					"CloudCCApp_Info", Context.MODE_PRIVATE);
			if (prefsSetting != null) {
				prefsSetting.edit()
						.putInt("provider_os_type",
								providerOsType).commit();
			}
		}
	}

	public static void setRemoteImSupport(Context context, int remoteImSupport) {
		if (context != null) {
			SharedPreferences prefsSetting = context.getSharedPreferences(
					"CloudCCApp_Info", Context.MODE_PRIVATE);
			if (prefsSetting != null) {
				prefsSetting
						.edit()
						.putInt("remote_im_support",
								remoteImSupport).commit();
			}
		}
	}

	public static void setRemoteVideoMaxSize(Context context,
			int remoteVideoMaxSize) {
		if (context != null) {
			SharedPreferences prefsSetting = context.getSharedPreferences(
					"CloudCCApp_Info", Context.MODE_PRIVATE);
			if (prefsSetting != null) {
				prefsSetting
						.edit()
						.putInt("remote_video_max_size",
								remoteVideoMaxSize).commit();
			}
		}
	}

	public static void setScreenshotScheme(Context context,
			int screenshotScheme) {
		if (context != null) {
			SharedPreferences prefsSetting = context.getSharedPreferences(
					"CloudCCApp_Info", Context.MODE_PRIVATE);
			if (prefsSetting != null) {
				prefsSetting
						.edit()
						.putInt("screenshot_scheme",
								screenshotScheme).commit();
			}
		}
	}

	/**
	 * Stores the string as given, with no format check; passing null removes the key, so
	 * getServerIp then returns the empty string.
	 */
	public static void setServerIp(Context context, String serverIp) {
		if (context != null) {
			SharedPreferences prefsSetting = context.getSharedPreferences(
					"CloudCCApp_Info", Context.MODE_PRIVATE);
			if (prefsSetting != null) {
				prefsSetting.edit()
						.putString("server_ip", serverIp)
						.commit();
			}
		}
	}

}
