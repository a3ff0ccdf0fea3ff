/* Stand-in for ShareSDK: the QQ Zone share target. */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
	public static final String NAME = "QZone";

	public String getName() {
		return NAME;
	}
}
