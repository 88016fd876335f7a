// Stand-in for Bukkit's Command and PluginCommand.
package org.bukkit.command;

public class Command {
	private final String name, usage;
	private CommandExecutor executor;

	public Command(String name, String usage, CommandExecutor executor) {
		this.name = name;
		this.usage = usage;
		this.executor = executor;
	}

	public String getName() { return name; }

	public String getUsage() { return usage; }

	public CommandExecutor getExecutor() { return executor; }

	/**
	 * Keeps null, where PluginCommand substitutes its owning plugin.
	 */
	public void setExecutor(CommandExecutor executor) { this.executor = executor; }
}
