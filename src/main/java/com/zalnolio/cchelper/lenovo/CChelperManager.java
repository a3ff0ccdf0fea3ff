/*
 * Holds one process-wide manager that forwards every call unchanged to an engine obtained from
 * OperationHandlerFactory.create() when the instance is first built. It keeps no other state, so
 * any required call order is the engine's own.
 */
package com.zalnolio.cchelper.lenovo;

import android.content.Context;

import com.zalnolio.cchelper.lenovo.api.CChelperApi;

public class CChelperManager {
	public static final int LOGIN_MODE_SERVICE_CODE = 1;
	public static final int LOGIN_MODE_DIRECT = 2;
	private static CChelperManager instance;
	private CChelperApi engine;

	/**
	 * 获取管理器实例
	 * 
	 * @return 管理器实例
	 */
	public static CChelperManager getInstance() {
		// Creation happens under the class lock, so concurrent first calls still build one
		// instance and one engine.
		synchronized (CChelperManager.class) {
			if (instance == null) {
				instance = new CChelperManager();
			}
		}
		return instance;
	}

	/**
	 * Each construction asks the factory for a new engine; being protected, subclasses can also
	 * create instances.
	 */
	protected CChelperManager() {
		engine = OperationHandlerFactory.create();
	}

	public void init(Context context) {
		engine.init(context);
	}

	/**
	 * 启动CChelper服务
	 */
	public void start() {
		engine.start();
	}

	/**
	 * 停止服务
	 */
	public void stop() {
		engine.stop();
	}
	
	/**
	 * 获取当前版本号
	 * 
	 * @return 版本号
	 */
	public String getVersion() {
		return engine.getVersion();
	}

	public void release() {
		engine.release();
	}

	public void setLoginMode(int mode) {
		engine.setLoginMode(mode);
	}

	public void startDetection() {
		engine.startDetection();
	}

	public void setDebug(boolean debug) {
		engine.setDebug(debug);
	}

	public void setOnCChelperListener(CChelperListener listener) {
		engine.setOnCChelperListener(listener);
	}
	
	/**
	 * 获取服务启动状态
	 */
	public boolean isStart() {
		return engine.isStart();
	}

	/**
	 * Callback with a single connected flag, handed straight to the engine by
	 * setOnCChelperListener.
	 */
	public interface CChelperListener {
		public void onStartStatus(boolean connected);
	}

}
