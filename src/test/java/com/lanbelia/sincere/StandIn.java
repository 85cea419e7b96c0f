/*
 * Starts GameServer once, lazily and under a lock, and sends the JVM's plain HTTP through it as a
 * proxy, so requests to any host reach it. down() needs server() to have run first.
 */
package com.lanbelia.sincere;

import com.lanbelia.sincere.stub.GameServer;

import java.io.IOException;

/** Starts the stand-in game server once per test run and points the app's fixed hosts at it. */
public final class StandIn {
	private static GameServer server;

	public static synchronized GameServer server() throws IOException {
		if (server == null) {
			// Port 0 lets the system pick a free port.
			server = GameServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			// Empty, so that local addresses go through the proxy too.
			System.setProperty("http.nonProxyHosts", "");
		}
		return server;
	}

	/** While down, the app's requests find no server at all. */
	public static void down(boolean down) {
		// Port 1 has no proxy listening, so requests fail to connect.
		System.setProperty("http.proxyPort", down ? "1" : String.valueOf(server.port()));
	}

	private StandIn() {
	}
}
