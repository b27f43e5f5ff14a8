// Stand-in of the server API.
package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class FurnaceSmeltEvent extends Event {
	private final Block block;

	/**
	 * Unlike Bukkit's event, this one holds no source or result item.
	 */
	public FurnaceSmeltEvent(final Block block) {
		this.block = block;
	}

	public Block getBlock() {
		return block;
	}
}
