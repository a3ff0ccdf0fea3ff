package com.lenovo.service.livechat;

/**
 * 程序使用的核心常量定义
 * 
 */
public final class GlobalConst {
	// 服务模块对应的appId
	public static final String APPID = "LIVECHAT";
}
