// Stand-in for Bukkit's World: one flat world, stone below Y 64 and air from there up.
package org.bukkit;

import org.bukkit.entity.Player;

public class World {
	// Hurts each player within 2 x power blocks by Minecraft's formula, with full exposure.
	public boolean createExplosion(Location location, float power) {
		System.out.println("[blast] at " + location + " strength " + power);
		for (Player player : Bukkit.server.online.values()) {
			double impact = 1 - player.getLocation().distance(location) / (2 * power);
			if (impact > 0) {
				player.damage((impact * impact + impact) / 2 * 7 * 2 * power + 1);
			}
		}
		return true;
	}
}
