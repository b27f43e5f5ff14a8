// Stand-in of the game server, not the real one: it only does what the plug-in needs of a server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Furnace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.FurnaceBurnEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads one plug-in and runs console lines against one world, its players and a tick counter. The
 * lines are listed in the README.
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler {
	private final String version;
	private final File pluginsFolder;
	private final PrintStream out;
	private final Map<String, Material> blocks = new HashMap<>();
	private final Map<String, Short> burnTimes = new HashMap<>();
	private final Map<String, List<HumanEntity>> viewers = new HashMap<>();
	private final Map<String, StandInPlayer> players = new HashMap<>();
	private final List<Object[]> handlers = new ArrayList<>();
	private final Map<Long, List<Runnable>> tasks = new HashMap<>();
	private long tick;
	private int taskCount;
	private JavaPlugin plugin;
	private Map<String, Map<String, String>> commands;

	private final World world = new World() {
		public void spawnParticle(final Particle particle, final Location location, final int count) {
			out.println("particle " + particle + " " + at(location) + " " + count);
		}

		public void spawnParticle(final Particle particle, final Location location, final int count,
				final double offsetX, final double offsetY, final double offsetZ) {
			// The offsets are ignored and only one line is printed, unlike a real server, which
			// spreads the particles by these offsets.
			spawnParticle(particle, location, count);
		}

		public Spigot spigot() {
			return new Spigot() {
				public void playEffect(final Location location, final Effect effect) {
					out.println("effect " + effect + " " + at(location));
				}
			};
		}

		public Block getBlockAt(final int x, final int y, final int z) {
			return new StandInBlock(x, y, z);
		}
	};

	private final CommandSender console = new CommandSender() {
		public void sendMessage(final String message) {
			out.println(message);
		}

		public boolean isOp() {
			return true;
		}
	};

	public StandInServer(final String minecraftVersion, final File pluginsFolder, final PrintStream out) {
		this.version = minecraftVersion;
		this.pluginsFolder = pluginsFolder;
		this.out = out;
		Bukkit.setServer(this);
	}

	/**
	 * Arguments: the plug-in jar, then the Minecraft version (1.15.2 when left out).
	 */
	public static void main(final String[] args) throws Exception {
		final StandInServer server = new StandInServer(args.length > 1 ? args[1] : "1.15.2", new File("plugins"),
				System.out);
		server.load(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() },
				StandInServer.class.getClassLoader()));
		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		boolean running = true;
		while (running) {
			final String line = in.readLine();
			try {
				running = server.run(line == null ? "stop" : line);
			} catch (final RuntimeException e) {
				System.out.println(e);
			}
		}
	}

	/**
	 * Reads plugin.yml through the loader, creates the main class and enables it.
	 */
	@SuppressWarnings("unchecked")
	public void load(final ClassLoader loader) throws Exception {
		final Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		final String name = (String) description.get("name");
		commands = (Map<String, Map<String, String>>) description.get("commands");
		plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).newInstance();
		plugin.init(this, new File(pluginsFolder, name), loader);
		plugin.getLogger().setUseParentHandlers(false);
		plugin.getLogger().addHandler(new Handler() {
			public void publish(final LogRecord record) {
				out.println("[" + name + "] " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		plugin.onEnable();
	}

	/**
	 * Runs one console line; false once it was stop.
	 */
	public boolean run(final String line) {
		final String[] words = line.trim().split(" +");
		switch (words[0]) {
		case "setblock":
			blocks.put(block(words, 1).key, Material.valueOf(words[4]));
			burnTimes.remove(block(words, 1).key);
			break;
		case "op":
			player(words[1]).op = true;
			break;
		case "click":
			final StandInFurnace furnace = new StandInFurnace(block(words, 2));
			if (!furnace.getViewers().contains(player(words[1]))) {
				furnace.getViewers().add(player(words[1]));
			}
			callEvent(new InventoryClickEvent(furnace, player(words[1])));
			break;
		case "burn":
			final FurnaceBurnEvent burn = new FurnaceBurnEvent(block(words, 1), new ItemStack(Material.valueOf(words[4])));
			callEvent(burn);
			out.println("fuel " + words[4] + (burn.isCancelled() ? " kept" : " used"));
			break;
		case "smelt":
			callEvent(new FurnaceSmeltEvent(block(words, 1)));
			break;
		case "tick":
			for (int i = Integer.parseInt(words[1]); i > 0; i--) {
				final List<Runnable> due = tasks.remove(++tick);
				if (due != null) {
					due.forEach(Runnable::run);
				}
			}
			break;
		case "as":
			command(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
			break;
		case "stop":
			plugin.onDisable();
			return false;
		default:
			command(console, words);
		}
		return true;
	}

	private void command(final CommandSender sender, final String[] words) {
		final Map<String, String> command = commands.get(words[0]);
		if (command == null) {
			sender.sendMessage("Unknown command");
		} else if (!plugin.onCommand(sender, new Command(words[0]), words[0],
				Arrays.copyOfRange(words, 1, words.length))) {
			sender.sendMessage(command.get("usage").replace("<command>", words[0]));
		}
	}

	private StandInBlock block(final String[] words, final int from) {
		return new StandInBlock(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]),
				Integer.parseInt(words[from + 2]));
	}

	private StandInPlayer player(final String name) {
		return players.computeIfAbsent(name, StandInPlayer::new);
	}

	private static String at(final Location location) {
		return location.getX() + " " + location.getY() + " " + location.getZ();
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public BukkitScheduler getScheduler() {
		return this;
	}

	public String getVersion() {
		return "stand-in (MC: " + version + ")";
	}

	/**
	 * Finds the listener's @EventHandler methods, private ones too, and keeps them in priority order.
	 */
	public void registerEvents(final Listener listener, final Plugin plugin) {
		for (final Method method : listener.getClass().getDeclaredMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				method.setAccessible(true);
				handlers.add(new Object[] { method, listener });
			}
		}
		handlers.sort((a, b) -> ((Method) a[0]).getAnnotation(EventHandler.class).priority()
				.compareTo(((Method) b[0]).getAnnotation(EventHandler.class).priority()));
	}

	public void callEvent(final Event event) {
		for (final Object[] handler : handlers) {
			final Method method = (Method) handler[0];
			if (method.getParameterTypes()[0].isInstance(event)) {
				try {
					method.invoke(handler[1], event);
				} catch (final ReflectiveOperationException e) {
					// Any handler that throws stops the event and fails the console line, whereas
					// Bukkit logs the handler's exception and calls the remaining handlers.
					throw new IllegalStateException(e);
				}
			}
		}
	}

	public int scheduleSyncDelayedTask(final Plugin plugin, final Runnable task, final long delay) {
		tasks.computeIfAbsent(tick + delay, due -> new ArrayList<>()).add(task);
		return ++taskCount;
	}

	private class StandInPlayer implements Player {
		private final String name;
		private boolean op;

		StandInPlayer(final String name) {
			this.name = name;
		}

		/**
		 * The permission name is ignored and only op status is returned, unlike Bukkit, which
		 * checks each permission against its defaults and attachments.
		 */
		public boolean hasPermission(final String permission) {
			return op;
		}

		public boolean isOp() {
			return op;
		}

		public void sendMessage(final String message) {
			out.println("[" + name + "] " + message);
		}
	}

	private class StandInBlock implements Block {
		private final int x;
		private final int y;
		private final int z;
		private final String key;

		StandInBlock(final int x, final int y, final int z) {
			this.x = x;
			this.y = y;
			this.z = z;
			key = x + " " + y + " " + z;
		}

		public Material getType() {
			return blocks.getOrDefault(key, Material.AIR);
		}

		public Block getRelative(final BlockFace face) {
			return new StandInBlock(x + face.getModX(), y + face.getModY(), z + face.getModZ());
		}

		/**
		 * Every block, whatever its type, gives a furnace snapshot here, unlike Bukkit, where the
		 * state matches the block's type.
		 */
		public BlockState getState() {
			return new StandInFurnace(this);
		}

		public Location getLocation() {
			return new Location(world, x, y, z);
		}
	}

	/**
	 * A snapshot of a furnace block, which is its own inventory: only update() writes the burn time
	 * back to the world.
	 */
	private class StandInFurnace implements Furnace, FurnaceInventory {
		private final StandInBlock block;
		private short burnTime;

		StandInFurnace(final StandInBlock block) {
			this.block = block;
			burnTime = burnTimes.getOrDefault(block.key, (short) 0);
		}

		public Location getLocation() {
			return block.getLocation();
		}

		/**
		 * This always writes and returns true, whereas Bukkit's update() returns false and writes
		 * nothing if the block's type has changed since the snapshot.
		 */
		public boolean update() {
			burnTimes.put(block.key, getBurnTime());
			out.println("furnace " + block.key + " burn time " + burnTime);
			return true;
		}

		public void setBurnTime(final short burnTime) {
			this.burnTime = burnTime;
		}

		public short getBurnTime() {
			return burnTime;
		}

		public FurnaceInventory getInventory() {
			return this;
		}

		public InventoryType getType() {
			return block.getType() == Material.BLAST_FURNACE ? InventoryType.BLAST_FURNACE : InventoryType.FURNACE;
		}

		public InventoryHolder getHolder() {
			return this;
		}

		public List<HumanEntity> getViewers() {
			return viewers.computeIfAbsent(block.key, key -> new ArrayList<>());
		}
	}
}
