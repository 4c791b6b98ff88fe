package com.soldelin.zalmevio;

import org.junit.rules.ExternalResource;

import stubserver.Library;
import stubserver.StandInServer;

/**
 * Starts the stand-in web service in-process on a free loopback port with fresh state and points
 * the JVM proxy (http.proxyHost/http.proxyPort) at it, so the app's *.example addresses reach it.
 * Clears the proxy and stops the server afterwards.
 */
public class ServerRule extends ExternalResource {

	private int port;

	@Override
	protected void before() throws Throwable {
		port = StandInServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	@Override
	protected void after() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		StandInServer.stop();
	}

	public int port() {
		return port;
	}

	/** the server's state: students, catalogue, bookings, reviews, messages */
	public Library library() {
		return StandInServer.library();
	}
}
