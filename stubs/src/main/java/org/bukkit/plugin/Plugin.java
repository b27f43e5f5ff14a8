// Stand-in of the server API.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {
	Server getServer();
}
