// Stand-in for Bukkit's BukkitRunnable.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
	private int taskId;

	public void runTaskTimer(Plugin plugin, long delay, long period) { taskId = Bukkit.getServer().scheduleSyncRepeatingTask(plugin, this, delay, period); }

	/**
	 * Unscheduled, this cancels task 0; Bukkit throws IllegalStateException.
	 */
	public void cancel() { Bukkit.getServer().cancelTask(taskId); }
}
