// Stand-in of the server API.
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory {
	InventoryType getType();

	InventoryHolder getHolder();

	List<HumanEntity> getViewers();
}
