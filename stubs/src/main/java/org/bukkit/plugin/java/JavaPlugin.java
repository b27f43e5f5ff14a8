// Stand-in of the server API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
	/**
	 * A plain anonymous logger, unlike Bukkit's plug-in logger, which prefixes each message with
	 * the plug-in name.
	 */
	private final Logger logger = Logger.getAnonymousLogger();
	private Server server;
	private ClassLoader loader;
	private File configFile;
	private Map<String, Object> values;
	private FileConfiguration config;

	/**
	 * Called by the server before onEnable.
	 */
	public final void init(final Server server, final File dataFolder, final ClassLoader loader) {
		this.server = server;
		this.loader = loader;
		configFile = new File(dataFolder, "config.yml");
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {
		return false;
	}

	public Server getServer() {
		return server;
	}

	public Logger getLogger() {
		return logger;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void saveDefaultConfig() {
		if (!configFile.exists()) {
			configFile.getParentFile().mkdirs();
			try (InputStream in = loader.getResourceAsStream("config.yml")) {
				Files.copy(in, configFile.toPath());
			} catch (final IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public void reloadConfig() {
		try (InputStream in = loader.getResourceAsStream("config.yml")) {
			// Malformed YAML throws here, whereas Bukkit's config loading logs the error and
			// carries on with an empty config.
			values = configFile.exists() ? new Yaml().load(new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8)) : null;
			if (values == null) {
				values = new LinkedHashMap<String, Object>();
			}
			config = new FileConfiguration(values, new Yaml().<Map<String, Object>>load(in));
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig() {
		getConfig();
		final DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try {
			Files.write(configFile.toPath(), new Yaml(options).dump(values).getBytes(StandardCharsets.UTF_8));
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
