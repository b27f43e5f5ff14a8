// Stand-in of the server API.
package org.bukkit;

public enum Particle {
	LAVA, CAMPFIRE_COSY_SMOKE
}
