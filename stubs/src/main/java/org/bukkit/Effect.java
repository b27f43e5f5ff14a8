// Stand-in of the server API.
package org.bukkit;

public enum Effect {
	LAVA_POP
}
