// Stand-in of the server API.
package org.bukkit.block;

import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.InventoryHolder;

public interface Furnace extends BlockState, InventoryHolder {
	void setBurnTime(short burnTime);

	short getBurnTime();

	FurnaceInventory getInventory();
}
