package com.zalnolio.cchelper.lenovo;

import com.zalnolio.cchelper.lenovo.api.CChelperApi;
import com.zalnolio.cchelper.lenovo.controller.ServiceController;

/**
 * Makes the remote-assistance engine behind CChelperManager.
 */
public class OperationHandlerFactory {

	public static CChelperApi create() {
		return new ServiceController();
	}
}
