package com.lenovo.service;

import stubs.backend.BackendServer;

/** Starts the backend stand-in once, on loopback port 80: the app's URLs carry no port. */
public final class Backend {
	private static BackendServer server;

	public static synchronized BackendServer start() throws Exception {
		if (server == null) {
			server = BackendServer.start(80);
		}
		return server;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
