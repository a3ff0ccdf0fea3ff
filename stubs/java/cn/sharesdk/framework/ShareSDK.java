/* Stand-in for ShareSDK: the SDK entry point; there is nothing to set up. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
