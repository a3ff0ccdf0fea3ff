package com.zalnolio.cchelper.lenovo;

import android.content.Context;

import com.zalnolio.cchelper.lenovo.api.CChelperApi;

/**
 * Makes the remote-assistance engine behind CChelperManager. Until the engine package
 * (controller.ServiceController) is in the build, the engine it hands out does nothing.
 */
public class OperationHandlerFactory {

	public static CChelperApi create() {
		return new CChelperApi() {
			private boolean started;

			public void init(Context context) {
			}

			public void start() {
				started = true;
			}

			public void release() {
				started = false;
			}

			public void stop() {
				started = false;
			}

			public void setLoginMode(int mode) {
			}

			public void setOnCChelperListener(CChelperManager.CChelperListener listener) {
			}

			public void startDetection() {
			}

			public boolean isStart() {
				return started;
			}

			public void setDebug(boolean open) {
			}

			public String getVersion() {
				return "";
			}
		};
	}
}
