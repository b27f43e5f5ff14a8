// Stand-in of the server API.
package org.bukkit;

public enum Material {
	AIR, FURNACE, BLAST_FURNACE, LAVA, STATIONARY_LAVA, FIRE, LAVA_BUCKET, COAL;

	public static Material getMaterial(final String name) {
		for (final Material material : values()) {
			if (material.name().equals(name)) {
				return material;
			}
		}
		return null;
	}
}
