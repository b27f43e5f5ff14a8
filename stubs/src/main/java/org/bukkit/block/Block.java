// Stand-in of the server API.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
	Material getType();

	Block getRelative(BlockFace face);

	BlockState getState();

	Location getLocation();
}
