// Stand-in for Bukkit's Bukkit class.
package org.bukkit;

import org.bukkit.command.CommandSender;

public final class Bukkit {
	static Server server;

	public static Server getServer() { return server; }

	public static int broadcastMessage(String message) { return server.broadcastMessage(message); }

	public static boolean dispatchCommand(CommandSender sender, String command) { return server.dispatchCommand(sender, command); }
}
