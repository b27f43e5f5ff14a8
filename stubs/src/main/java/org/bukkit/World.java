// Stand-in of the server API.
package org.bukkit;

import org.bukkit.block.Block;

public interface World {
	void spawnParticle(Particle particle, Location location, int count);

	void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ);

	Spigot spigot();

	Block getBlockAt(int x, int y, int z);

	/**
	 * Abstract here, unlike Spigot's World.Spigot, a class whose methods throw
	 * UnsupportedOperationException.
	 */
	abstract class Spigot {
		public abstract void playEffect(Location location, Effect effect);
	}
}
