// Stand-in of the server API.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/**
 * A click by whoClicked inside the open inventory.
 */
public class InventoryClickEvent extends Event {
	private final Inventory inventory;
	private final HumanEntity whoClicked;

	public InventoryClickEvent(final Inventory inventory, final HumanEntity whoClicked) {
		this.inventory = inventory;
		this.whoClicked = whoClicked;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public Inventory getClickedInventory() {
		return inventory;
	}

	public HumanEntity getWhoClicked() {
		return whoClicked;
	}
}
