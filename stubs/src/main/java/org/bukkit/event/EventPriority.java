// Stand-in of the server API.
package org.bukkit.event;

/**
 * Handlers run in this order.
 */
public enum EventPriority {
	NORMAL, HIGHEST
}
