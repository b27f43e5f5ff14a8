// Stand-in of the server API.
package org.bukkit.event.inventory;

public enum InventoryType {
	FURNACE, BLAST_FURNACE
}
