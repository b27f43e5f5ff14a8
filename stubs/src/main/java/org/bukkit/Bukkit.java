// Stand-in of the server API.
package org.bukkit;

public final class Bukkit {
	private static Server server;

	public static String getVersion() {
		return server.getVersion();
	}

	public static void setServer(final Server server) {
		Bukkit.server = server;
	}
}
