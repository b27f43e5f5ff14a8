/*
 * Turns nearby lava or fire into free furnace fuel, and can keep lava buckets in the fuel slot
 * from being used up. Two events start a check: a player clicking in a furnace inventory, or a
 * furnace finishing a smelt. Each check looks at the block below the furnace and then at its four
 * horizontal neighbours, comparing them against the lava material list and fire. The first enabled
 * rule that matches sets a 400-tick burn time and plays a particle animation. Blast furnaces use
 * their own flags in the click and burn handlers. All switches and the lava list are static fields
 * of GeoFurnace, filled in its onEnable, and scheduled work runs through GeoFurnace.plugin.
 */
package me.milalix.geofurnace;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Furnace;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.FurnaceBurnEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Constructing an instance registers it with the plugin manager, so a second instance would handle
 * each event twice.
 */
public class EventListener implements Listener {

	public EventListener(GeoFurnace plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}

	/**
	 * Handles clicks in any inventory whose holder is a Furnace state; blast furnaces count too,
	 * since the code casts them to Furnace before branching on the type name. Rules are tried in a
	 * fixed order: lava below, fire below, lava at a side, fire at a side. The first rule that
	 * succeeds sets activated, and every later rule checks it, so at most one refuel happens per
	 * click. A permission failure leaves activated false, so a player without geofurnace.use gets
	 * one message for each rule that matches.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	private final void onInvClick(final InventoryClickEvent event) {
		if ((event.getInventory() != null) && (event.getInventory().getType() != null)
				&& (event.getWhoClicked() instanceof Player)) {
			final Player p = (Player) event.getWhoClicked();
			Block b = null;
			// getClickedInventory is null when the click lands outside the window, so those clicks
			// never reach the furnace logic.
			if ((event.getClickedInventory() != null) && (event.getInventory().getHolder() instanceof Furnace)) {
				final Furnace f = (Furnace) event.getInventory().getHolder();
				b = f.getLocation().getBlock();
			}
			if (b != null) {
				// The material name is lower-cased before the substring test, so BLAST_FURNACE
				// selects the BF flags and FURNACE falls through to the else branch.
				if (b.getType().name().toLowerCase().contains("blast")) {
					// Material of the block directly beneath the furnace, shared by the lava-below
					// and fire-below rules.
					Material m = b.getRelative(BlockFace.DOWN).getType();
					boolean activated = false;
					if (GeoFurnace.useLavaBF && GeoFurnace.materialChecks.contains(m)) {
						if (p.hasPermission("geofurnace.use")) {
							final Furnace f = (Furnace) b.getState();
							// 400 ticks is 20 seconds at the normal 20 ticks per second. The value
							// replaces the burn time rather than adding to it, so clicking again
							// resets the timer to 400 instead of stacking.
							f.setBurnTime((short) 400);
							// Offsets half a block on each axis so the particles appear at the
							// centre of the furnace block.
							final Location loc = b.getLocation().add(.5, 0.5, 0.5);
							animate(loc);
							// The state from getState is a snapshot, and only update copies the
							// new burn time back to the block in the world.
							f.update();
							activated = true;
						} else {
							p.sendMessage(ChatColor.RED + "You do not have permission to use this type of furnace");
						}
					}
					if (GeoFurnace.useFireBF && !activated && m == Material.FIRE) {
						if (p.hasPermission("geofurnace.use")) {
							final Furnace f = (Furnace) b.getState();
							f.setBurnTime((short) 400);
							final Location loc = b.getLocation().add(.5, 0.5, 0.5);
							animate(loc);
							f.update();
							activated = true;
						} else {
							p.sendMessage(ChatColor.RED + "You do not have permission to use this type of furnace");
						}
					}
					// Neighbours are read only when a side rule is on, and a match on any one of
					// the four faces is enough.
					if (GeoFurnace.useSideLavaBF || GeoFurnace.useSideFireBF) {
						final Material n = b.getRelative(BlockFace.NORTH).getType();
						final Material s = b.getRelative(BlockFace.SOUTH).getType();
						final Material e = b.getRelative(BlockFace.EAST).getType();
						final Material w = b.getRelative(BlockFace.WEST).getType();
						if (GeoFurnace.useSideLavaBF && !activated
								&& (GeoFurnace.materialChecks.contains(n) || GeoFurnace.materialChecks.contains(s)
										|| GeoFurnace.materialChecks.contains(e) || GeoFurnace.materialChecks.contains(w))) {
							if (p.hasPermission("geofurnace.use")) {
								final Furnace f = (Furnace) b.getState();
								f.setBurnTime((short) 400);
								final Location loc = b.getLocation().add(.5, 0.5, 0.5);
								animate(loc);
								f.update();
								activated = true;
							} else {
								p.sendMessage(
										ChatColor.RED + "You do not have permission to use this type of furnace");
							}
						}
						if (GeoFurnace.useSideFireBF && !activated
								&& (n == Material.FIRE || s == Material.FIRE || e == Material.FIRE || w == Material.FIRE)) {
							if (p.hasPermission("geofurnace.use")) {
								final Furnace f = (Furnace) b.getState();
								f.setBurnTime((short) 400);
								final Location loc = b.getLocation().add(.5, 0.5, 0.5);
								animate(loc);
								f.update();
								activated = true;
							} else {
								p.sendMessage(
										ChatColor.RED + "You do not have permission to use this type of furnace");
							}
						}
					}
				} else {
					// Plain furnaces go through the same four steps in the same order, using the
					// non-BF flags.
					Material m = b.getRelative(BlockFace.DOWN).getType();
					boolean activated = false;
					if (GeoFurnace.useLava && GeoFurnace.materialChecks.contains(m)) {
						if (p.hasPermission("geofurnace.use")) {
							final Furnace f = (Furnace) b.getState();
							f.setBurnTime((short) 400);
							final Location loc = b.getLocation().add(.5, 0.5, 0.5);
							animate(loc);
							f.update();
							activated = true;
						} else {
							p.sendMessage(ChatColor.RED + "You do not have permission to use this type of furnace");
						}
					}
					if (GeoFurnace.useFire && !activated && m == Material.FIRE) {
						if (p.hasPermission("geofurnace.use")) {
							final Furnace f = (Furnace) b.getState();
							f.setBurnTime((short) 400);
							final Location loc = b.getLocation().add(.5, 0.5, 0.5);
							animate(loc);
							f.update();
							activated = true;
						} else {
							p.sendMessage(ChatColor.RED + "You do not have permission to use this type of furnace");
						}
					}
					if (GeoFurnace.useSideLava || GeoFurnace.useSideFire) {
						final Material n = b.getRelative(BlockFace.NORTH).getType();
						final Material s = b.getRelative(BlockFace.SOUTH).getType();
						final Material e = b.getRelative(BlockFace.EAST).getType();
						final Material w = b.getRelative(BlockFace.WEST).getType();
						if (GeoFurnace.useSideLava && !activated
								&& (GeoFurnace.materialChecks.contains(n) || GeoFurnace.materialChecks.contains(s)
										|| GeoFurnace.materialChecks.contains(e) || GeoFurnace.materialChecks.contains(w))) {
							if (p.hasPermission("geofurnace.use")) {
								final Furnace f = (Furnace) b.getState();
								f.setBurnTime((short) 400);
								final Location loc = b.getLocation().add(.5, 0.5, 0.5);
								animate(loc);
								f.update();
								activated = true;
							} else {
								p.sendMessage(
										ChatColor.RED + "You do not have permission to use this type of furnace");
							}
						}
						if (GeoFurnace.useSideFire && !activated
								&& (n == Material.FIRE || s == Material.FIRE || e == Material.FIRE || w == Material.FIRE)) {
							if (p.hasPermission("geofurnace.use")) {
								final Furnace f = (Furnace) b.getState();
								f.setBurnTime((short) 400);
								final Location loc = b.getLocation().add(.5, 0.5, 0.5);
								animate(loc);
								f.update();
								activated = true;
							} else {
								p.sendMessage(
										ChatColor.RED + "You do not have permission to use this type of furnace");
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Cancelling the burn keeps the lava bucket in the fuel slot, and a 20000-tick burn (about
	 * 16.7 minutes) is set instead. This happens only while a permitted player is viewing. Several
	 * permitted viewers repeat the same write with the same result. A block whose type name contains
	 * "blast" reads the blast furnace flag, as in the click handler.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	private final void onFurnaceBurn(FurnaceBurnEvent event) {
		// The ternary picks which flag applies to this block type; when that flag is false the
		// event goes ahead unchanged.
		if (event.getBlock().getType().name().toLowerCase().contains("blast") ? GeoFurnace.useInfiniteLavaBucketBF
				: GeoFurnace.useInfiniteLavaBucket) {
			final Furnace f = (Furnace) event.getBlock().getState();
			for (final HumanEntity p : f.getInventory().getViewers()) {
				// The fuel check sits inside the viewer loop, so fuel other than a lava bucket is
				// left alone whoever is watching.
				if ((p instanceof Player) && p.hasPermission("geofurnace.use")
						&& (event.getFuel().getType() == Material.LAVA_BUCKET)) {
					event.setCancelled(true);
					final Furnace furnace = (Furnace) event.getBlock().getState();
					furnace.setBurnTime((short) 20000);
					furnace.update();
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Runs on every completed smelt with no player or permission check, and reads only the
	 * plain-furnace flags whatever the block type. It keeps the click handler's rule order and
	 * activated gating, but defers each burn-time write through the scheduler: 5 ticks for fire
	 * below and 1 tick for the other three rules. The particle animation starts at once, before
	 * the write.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	private final void onFurnaceSmelt(FurnaceSmeltEvent event) {
		final Furnace f = (Furnace) event.getBlock().getState();
		final Block b = event.getBlock();
		Material m = b.getRelative(BlockFace.DOWN).getType();
		boolean activated = false;
		if (GeoFurnace.useLava && GeoFurnace.materialChecks.contains(m)) {
			final Location loc = b.getLocation().add(.5, 0.5, 0.5);
			animate(loc);
			GeoFurnace.plugin.getServer().getScheduler().scheduleSyncDelayedTask(GeoFurnace.plugin, new Runnable() {
				public void run() {
					// A new snapshot is taken inside the task, so the write works on the block as
					// it is when the task runs, not as it was during the event.
					final Furnace furnace = (Furnace) event.getBlock().getState();
					furnace.setBurnTime((short) 400);
					furnace.update();
				}
			}, 1);
			activated = true;
		}
		if (GeoFurnace.useFire && !activated && m == Material.FIRE) {
			final Location loc = b.getLocation().add(.5, 0.5, 0.5);
			animate(loc);
			GeoFurnace.plugin.getServer().getScheduler().scheduleSyncDelayedTask(GeoFurnace.plugin, new Runnable() {
				public void run() {
					final Furnace furnace = (Furnace) event.getBlock().getState();
					furnace.setBurnTime((short) 400);
					furnace.update();
				}
			}, 5);
			activated = true;
		}
		if (GeoFurnace.useSideLava || GeoFurnace.useSideFire) {
			final Material n = b.getRelative(BlockFace.NORTH).getType();
			final Material s = b.getRelative(BlockFace.SOUTH).getType();
			final Material e = b.getRelative(BlockFace.EAST).getType();
			final Material w = b.getRelative(BlockFace.WEST).getType();
			if (GeoFurnace.useSideLava && !activated
					&& (GeoFurnace.materialChecks.contains(n) || GeoFurnace.materialChecks.contains(s)
							|| GeoFurnace.materialChecks.contains(e) || GeoFurnace.materialChecks.contains(w))) {
				final Location loc = b.getLocation().add(.5, 0.5, 0.5);
				animate(loc);
				GeoFurnace.plugin.getServer().getScheduler().scheduleSyncDelayedTask(GeoFurnace.plugin, new Runnable() {
					public void run() {
						final Furnace furnace = (Furnace) event.getBlock().getState();
						furnace.setBurnTime((short) 400);
						furnace.update();
					}
				}, 1);
				activated = true;
			}
			if (GeoFurnace.useSideFire && !activated
					&& (n == Material.FIRE || s == Material.FIRE || e == Material.FIRE || w == Material.FIRE)) {
				final Location loc = b.getLocation().add(.5, 0.5, 0.5);
				animate(loc);
				GeoFurnace.plugin.getServer().getScheduler().scheduleSyncDelayedTask(GeoFurnace.plugin, new Runnable() {
					public void run() {
						final Furnace furnace = (Furnace) event.getBlock().getState();
						furnace.setBurnTime((short) 400);
						furnace.update();
					}
				}, 1);
				activated = true;
			}
		}
	}

	/**
	 * Plays three pops at once, then schedules eleven more at ticks 20 through 145, about 7.25
	 * seconds later at 20 ticks per second. That makes fourteen lavaPop calls per animation. Each
	 * call to this method schedules its own tasks, so repeated activations on the same furnace
	 * overlap their pops.
	 */
	void animate(final Location loc) {
		lavaPop(loc);
		lavaPop(loc);
		lavaPop(loc);
		GeoFurnace.plugin.getServer().getScheduler().scheduleSyncDelayedTask(GeoFurnace.plugin, new Runnable() {
			public void run() {
				lavaPop(loc);
			}
		}, 20);
		GeoFurnace.plugin.getServer().getScheduler().scheduleSyncDelayedTask(GeoFurnace.plugin, new Runnable() {
			public void run() {
				lavaPop(loc);
			}
		}, 45);
		GeoFurnace.plugin.getServer().getScheduler().scheduleSyncDelayedTask(GeoFurnace.plugin, new Runnable() {
			public void run() {
				lavaPop(loc);
			}
		}, 60);
		GeoFurnace.plugin.getServer().getScheduler().scheduleSyncDelayedTask(GeoFurnace.plugin, new Runnable() {
			public void run() {
				lavaPop(loc);
			}
		}, 68);
		GeoFurnace.plugin.getServer().getScheduler().scheduleSyncDelayedTask(GeoFurnace.plugin, new Runnable() {
			public void run() {
				lavaPop(loc);
			}
		}, 80);
		GeoFurnace.plugin.getServer().getScheduler().scheduleSyncDelayedTask(GeoFurnace.plugin, new Runnable() {
			public void run() {
				lavaPop(loc);
			}
		}, 88);
		GeoFurnace.plugin.getServer().getScheduler().scheduleSyncDelayedTask(GeoFurnace.plugin, new Runnable() {
			public void run() {
				lavaPop(loc);
			}
		}, 98);
		GeoFurnace.plugin.getServer().getScheduler().scheduleSyncDelayedTask(GeoFurnace.plugin, new Runnable() {
			public void run() {
				lavaPop(loc);
			}
		}, 100);
		GeoFurnace.plugin.getServer().getScheduler().scheduleSyncDelayedTask(GeoFurnace.plugin, new Runnable() {
			public void run() {
				lavaPop(loc);
			}
		}, 120);
		GeoFurnace.plugin.getServer().getScheduler().scheduleSyncDelayedTask(GeoFurnace.plugin, new Runnable() {
			public void run() {
				lavaPop(loc);
			}
		}, 140);
		GeoFurnace.plugin.getServer().getScheduler().scheduleSyncDelayedTask(GeoFurnace.plugin, new Runnable() {
			public void run() {
				lavaPop(loc);
			}
		}, 145);
	}

	/**
	 * Picks the effect by the version string stored in onEnable. Servers whose string lacks "MC:
	 * 1.8" get a lava particle, plus a smoke puff on 1.14 or 1.15 when that option is on. Servers
	 * whose string contains "MC: 1.8" use the spigot playEffect path instead.
	 */
	void lavaPop(final Location loc) {
		if (!GeoFurnace.version.contains("MC: 1.8")) {
			loc.getWorld().spawnParticle(Particle.LAVA, loc, 1);
		}
		if ((GeoFurnace.version.contains("1.14") || GeoFurnace.version.contains("1.15"))
				&& GeoFurnace.enableSmokeParticle) {
			// With a count of 0, the three numbers after the location act as a direction and speed
			// rather than a spread, so the smoke drifts straight upward.
			loc.getWorld().spawnParticle(Particle.CAMPFIRE_COSY_SMOKE, loc, 0, 0.0, 0.05, 0.0);
		}
		if (GeoFurnace.version.contains("MC: 1.8")) {
			// The constant is resolved by name at runtime; Enum.valueOf throws
			// IllegalArgumentException if the running API has no such constant.
			final Effect effect = Enum.valueOf(Effect.class, "LAVA_POP");
			loc.getWorld().spigot().playEffect(loc, effect);
		}
	}
}
