// Stand-in for Bukkit's FileConfiguration: a YAML file's keys over defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> values = new LinkedHashMap<>(), defaults;
	private boolean copyDefaults;

	public FileConfiguration(Map<String, Object> defaults, File file) {
		this.defaults = defaults;
		try {
			if (file.exists()) {
				values.putAll(new Yaml().load(Files.readString(file.toPath())));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public FileConfiguration options() { return this; }

	public void copyDefaults(boolean copyDefaults) { this.copyDefaults = copyDefaults; }

	/**
	 * Keys are flat here; Bukkit reads a dotted key as a path through nested sections.
	 */
	public Object get(String key) { return values.containsKey(key) ? values.get(key) : defaults.get(key); }

	public void set(String key, Object value) { values.put(key, value); }

	public String getString(String key) { return Objects.toString(get(key), null); }

	// As in Bukkit, a value of another type reads as the default.
	public boolean getBoolean(String key) { return get(key) instanceof Boolean value ? value : defaults.get(key) instanceof Boolean fallback && fallback; }

	public double getDouble(String key) { return get(key) instanceof Number value ? value.doubleValue() : defaults.get(key) instanceof Number fallback ? fallback.doubleValue() : 0; }

	public void save(File file) {
		if (copyDefaults) {
			defaults.forEach(values::putIfAbsent);
		}
		file.getParentFile().mkdirs();
		try {
			Files.writeString(file.toPath(), new Yaml().dumpAsMap(values));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
