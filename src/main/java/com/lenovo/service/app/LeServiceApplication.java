package com.lenovo.service.app;

import com.pelsavex.framework.PelsavexApplication;

/**
 * The application. PelsavexApplication.onCreate keeps the application context, which the
 * inherited static getContext() hands to classes without a Context of their own.
 */
public class LeServiceApplication extends PelsavexApplication {
	private boolean updating;

	public void setUpdating(boolean updating) {
		this.updating = updating;
	}
}
