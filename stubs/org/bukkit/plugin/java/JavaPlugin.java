// Stand-in for Bukkit's JavaPlugin.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin, CommandExecutor {
	private String name;
	private File configFile;
	private FileConfiguration config;

	// The server calls this before onEnable.
	public void init(String name) {
		this.name = name;
		configFile = new File("plugins/" + name, "config.yml");
	}

	public abstract void onEnable();

	// config.yml of the data folder over the jar's.
	public FileConfiguration getConfig() {
		if (config == null) {
			config = new FileConfiguration(new Yaml().load(getClass().getResourceAsStream("/config.yml")), configFile);
		}
		return config;
	}

	/**
	 * A failed write throws here, while Bukkit's saveConfig catches the IOException and logs it.
	 */
	public void saveConfig() { getConfig().save(configFile); }

	public Command getCommand(String name) { return getServer().getPluginCommand(name); }

	public Logger getLogger() { return Logger.getLogger(name); }

	public JavaPlugin getDescription() { return this; } // stands in for plugin.yml's description too

	public String getName() { return name; }

	public Server getServer() { return Bukkit.getServer(); }
}
