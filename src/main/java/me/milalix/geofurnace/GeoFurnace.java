/*
 * Plugin entry point that loads the furnace settings into static fields read by EventListener and
 * offers an operator-only reload command. onEnable registers the listener, stores the plugin
 * reference used for scheduling, writes the default config if missing, records the server version
 * and builds the lava material list, then reads eleven boolean flags. The reload command re-reads
 * the same eleven flags but leaves the version and the material list as they were.
 */
package me.milalix.geofurnace;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class GeoFurnace extends JavaPlugin {

	/**
	 * Assigned in onEnable and used by EventListener for every scheduler call.
	 */
	static Plugin plugin;
	/**
	 * These starting values hold only until onEnable replaces them with values from the config.
	 */
	static boolean useFire = false;
	static boolean useLava = true;
	static boolean useSideLava = true;
	static boolean useSideFire = true;
	static boolean useInfiniteLavaBucket = true;
	static boolean useFireBF = false;
	static boolean useLavaBF = true;
	static boolean useSideLavaBF = true;
	static boolean useSideFireBF = true;
	static boolean useInfiniteLavaBucketBF = true;
	static boolean enableSmokeParticle = true;
	/**
	 * Materials treated as lava by both side and below checks; filled in onEnable and left
	 * unchanged by the reload command.
	 */
	static List<Material> materialChecks = new ArrayList<Material>();
	/**
	 * Text from Bukkit.getVersion, tested by substring both here and in EventListener.lavaPop.
	 */
	static String version = "";

	/**
	 * Called on enable
	 */
	@Override
	public void onEnable() {
		new EventListener(this);
		plugin = this;
		saveDefaultConfig();
		version = Bukkit.getVersion();
		materialChecks.add(Material.LAVA);
		// Older versions also have the legacy STATIONARY_LAVA material
		if (version.contains("1.13") || version.contains("1.14") || version.contains("1.15")) {
		} else {
			// getMaterial looks the name up at runtime, so this line does not depend on the
			// constant existing in the API the plugin is compiled against.
			materialChecks.add(Material.getMaterial("STATIONARY_LAVA"));
		}
		getLogger().info("GeoFurnace has been enabled");
		// Each config key maps to one static flag, and the reload command repeats the same list,
		// so a new key has to be added in both places.
		useFire = getConfig().getBoolean("enableFireForFurnaces");
		useLava = getConfig().getBoolean("enableLavaForFurnaces");
		useSideLava = getConfig().getBoolean("enableSideLavaForFurnaces");
		useSideFire = getConfig().getBoolean("enableSideFireForFurnaces");
		useInfiniteLavaBucket = getConfig().getBoolean("enableInfiniteLavaBucket");
		useFireBF = getConfig().getBoolean("enableFireForBlastFurnaces");
		useLavaBF = getConfig().getBoolean("enableLavaForBlastFurnaces");
		useSideLavaBF = getConfig().getBoolean("enableSideLavaForBlastFurnaces");
		useSideFireBF = getConfig().getBoolean("enableSideFireForBlastFurnaces");
		useInfiniteLavaBucketBF = getConfig().getBoolean("enableInfiniteLavaBucketBlastFurnace");
		enableSmokeParticle = getConfig().getBoolean("enableSmokeParticle");
	}

	/**
	 * Called on disable
	 */
	@Override
	public void onDisable() {
		getLogger().info("GeoFurnace has been disabled");
	}

	/**
	 * Command handler
	 */
	@Override
	public boolean onCommand(final CommandSender sender, final Command cmd, final String label, final String[] args) {
		// Handles only operators giving exactly one argument; returning false otherwise makes
		// Bukkit send the usage text for the command.
		if (cmd.getName().equalsIgnoreCase("geofurnace") && args.length == 1 && sender.isOp()) {
			if (args[0].equalsIgnoreCase("reload")) {
				// The config is read from disk first, then saveConfig writes the loaded values
				// back before the flags are refreshed.
				this.reloadConfig();
				saveConfig();
				useFire = getConfig().getBoolean("enableFireForFurnaces");
				useLava = getConfig().getBoolean("enableLavaForFurnaces");
				useSideLava = getConfig().getBoolean("enableSideLavaForFurnaces");
				useSideFire = getConfig().getBoolean("enableSideFireForFurnaces");
				useInfiniteLavaBucket = getConfig().getBoolean("enableInfiniteLavaBucket");
				useFireBF = getConfig().getBoolean("enableFireForBlastFurnaces");
				useLavaBF = getConfig().getBoolean("enableLavaForBlastFurnaces");
				useSideLavaBF = getConfig().getBoolean("enableSideLavaForBlastFurnaces");
				useSideFireBF = getConfig().getBoolean("enableSideFireForBlastFurnaces");
				useInfiniteLavaBucketBF = getConfig().getBoolean("enableInfiniteLavaBucketBlastFurnace");
				enableSmokeParticle = getConfig().getBoolean("enableSmokeParticle");
				sender.sendMessage(ChatColor.GREEN + "GeoFurance has been reloaded");
				return true;
			}
			// Any other single argument gets this usage hint.
			sender.sendMessage(ChatColor.GOLD + "/geofurnace reload");
			return true;
		}
		return false;
	}
}
