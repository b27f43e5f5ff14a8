// Stand-in of the server API.
package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class FurnaceBurnEvent extends Event {
	private final Block block;
	private final ItemStack fuel;
	private boolean cancelled;

	/**
	 * This event carries no burn time, unlike Bukkit's FurnaceBurnEvent, which has one.
	 */
	public FurnaceBurnEvent(final Block block, final ItemStack fuel) {
		this.block = block;
		this.fuel = fuel;
	}

	public Block getBlock() {
		return block;
	}

	public ItemStack getFuel() {
		return fuel;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(final boolean cancel) {
		cancelled = cancel;
	}
}
