// Stand-in of the server API.
package org.bukkit.entity;

public interface HumanEntity {
	boolean hasPermission(String name);
}
