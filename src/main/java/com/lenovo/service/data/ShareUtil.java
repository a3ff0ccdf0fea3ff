/*
 * Opens the ShareSDK one-key share panel for a piece of content. It initializes the SDK, builds a
 * new OnekeyShare with the title, link and text shared by all platforms, and shows it. A
 * per-platform callback then changes the parameters just before each share goes out: QQ Zone gets
 * different text, and both QQ Zone and WeChat Moments get a fixed image path.
 */
package com.lenovo.service.data;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lenovo.service.R;

public class ShareUtil {
	/**
	 * Static, and replaced on every call to shareShowUI, so it holds only the most recently built
	 * panel.
	 */
	private static OnekeyShare oks;

	public static void shareShowUI(final Context context, String title,
			String contentUrl, String text, final String qqZoneContent) {

		// The SDK is initialized on every call, before the OnekeyShare is built.
		ShareSDK.initSDK(context);
		oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 通知栏
		oks.setNotification(R.drawable.icon_msg,
				context.getString(R.string.app_name));
		// 分享时Notification的图标和文字
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(title);
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(contentUrl);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(text);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(contentUrl);
		// The site name and site URL reuse the app name and the content link.
		oks.setSite(context.getString(R.string.app_name));
		oks.setSiteUrl(contentUrl);

		// Runs once for the platform the user picks, after the common fields are set, so values
		// set here override them for that platform only; any other platform keeps the common
		// fields unchanged.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// 设置分享内容
				if (QZone.NAME.equals(platform.getName())) {// 判断是否是QQ空间
					// QQ Zone gets qqZoneContent instead of the common text.
					paramsToShare.setText(qqZoneContent);
					paramsToShare
							.setImagePath("http://image.baidu.com/i?ct=503316480&z=&tn=baiduimagedetail&ipn=d&word=android%20%E5%88%86%E4%BA%AB%E5%9B%BE%E7%89%87&step_word=&ie=utf-8&in=9182&cl=2&lm=-1&st=&cs=3347175126,3297274690&os=1218668707,3893500290&pn=0&rn=1&di=109041095130&ln=1995&fr=&&fmq=1420011100746_R&ic=&s=&se=&sme=0&tab=&width=&height=&face=&is=&istype=&ist=&jit=&objurl=http%3A%2F%2Fww1.sinaimg.cn%2Flarge%2F7d80f677jw1dw5dcvkqr1j.jpg&adpicid=0");
				} else if (WechatMoments.NAME.equals(platform.getName())) {// 判断是否是朋友圈
					paramsToShare
							.setImagePath("http://image.baidu.com/i?ct=503316480&z=&tn=baiduimagedetail&ipn=d&word=android%20%E5%88%86%E4%BA%AB%E5%9B%BE%E7%89%87&step_word=&ie=utf-8&in=9182&cl=2&lm=-1&st=&cs=3347175126,3297274690&os=1218668707,3893500290&pn=0&rn=1&di=109041095130&ln=1995&fr=&&fmq=1420011100746_R&ic=&s=&se=&sme=0&tab=&width=&height=&face=&is=&istype=&ist=&jit=&objurl=http%3A%2F%2Fww1.sinaimg.cn%2Flarge%2F7d80f677jw1dw5dcvkqr1j.jpg&adpicid=0");
				}
			}
		});
		// 启动分享GUI
		oks.show(context);
	}
}
