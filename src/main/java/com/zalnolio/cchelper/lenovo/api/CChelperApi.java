package com.zalnolio.cchelper.lenovo.api;

import android.content.Context;

import com.zalnolio.cchelper.lenovo.CChelperManager;

/**
 * 暴露给应用层的接口
 */
public interface CChelperApi {
	/**
	 * 初始化
	 */
	void init(Context context);
	
	/**
	 * 启动，开始进入登录环节
	 */
	void start();
	
	/**
	 * 释放
	 */
	void release();
	
	/**
	 * stop，用于开关使用的切换
	 */
	void stop();

	/**
	 * 设置辅助端登录模式
	 */
	void setLoginMode(int mode);
	
	/**
	 * 设置监听
	 */
	void setOnCChelperListener(CChelperManager.CChelperListener listener);

	/**
	 * 启动环境检测
	 */
	void startDetection();

	/**
	 * 是否启动了辅助端
	 */
	boolean isStart();

	/**
	 * 是否启动调试模式
	 */
	void setDebug(boolean open);

	/**
	 * 获取版本号
	 */
	String getVersion();
	
}
