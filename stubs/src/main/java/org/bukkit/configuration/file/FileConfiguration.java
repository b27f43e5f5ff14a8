// Stand-in of the server API.
package org.bukkit.configuration.file;

import java.util.Map;

/**
 * The settings read from the data folder's config.yml, falling back to the bundled config.yml.
 */
public class FileConfiguration {
	private final Map<String, Object> values;
	private final Map<String, Object> defaults;

	public FileConfiguration(final Map<String, Object> values, final Map<String, Object> defaults) {
		this.values = values;
		this.defaults = defaults;
	}

	public boolean getBoolean(final String path) {
		return Boolean.TRUE.equals(values.containsKey(path) ? values.get(path) : defaults.get(path));
	}
}
